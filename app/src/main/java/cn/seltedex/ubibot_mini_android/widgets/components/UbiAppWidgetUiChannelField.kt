/*
 * Renders one sensor channel field of a Glance app widget from a JSON object as a tinted icon, the
 * value in large text and an optional smaller gray unit. The icon resource id, value and unit are
 * read from the object by FieldDataKey entries through tryGet. Nested rows give the icon a fixed
 * slot and let the value and unit share the remaining width.
 */
package cn.seltedex.ubibot_mini_android.widgets.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.ColorFilter
import androidx.glance.GlanceModifier
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.Column
import androidx.glance.layout.ContentScale
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxHeight
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.layout.size
import androidx.glance.layout.width
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextAlign
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider

import cn.seltedex.ubibot_mini_android.extensions.tryGet
import cn.seltedex.ubibot_mini_android.ui.theme.UbiAppWidgetStyle
import cn.seltedex.ubibot_mini_android.widgets.UbiAppWidgetPayload.Companion.FieldDataKey

import org.json.JSONObject

@Composable
fun UbiAppWidgetUiChannelField(field: JSONObject, modifier: GlanceModifier = GlanceModifier) {
    // The icon entry must be a String holding a decimal integer resource id, such as "2131165300".
    // A missing entry or a non-String value hits the !! and throws, and a non-numeric string makes
    // toInt throw, so the payload must always supply this entry.
    val iconResId = (field.tryGet(FieldDataKey.FieldIconImage) as? String)?.toInt()!!

    val fieldName = field.tryGet(FieldDataKey.FieldName) as? String
    // A missing or non-String value or unit falls back to an empty string, so the Text shows
    // nothing instead of failing.
    val fieldValue: String = field.tryGet(FieldDataKey.FieldValue) as? String ?: ""
    val fieldUnit: String = field.tryGet(FieldDataKey.FieldUnit) as? String ?: ""

    // The caller's modifier is extended here, so any width or weight it sets is kept, with 2 dp
    // horizontal padding and full height added.
    Box(
        modifier = modifier
            .padding(horizontal = 2.dp)
            .fillMaxHeight(),
    ) {
        Row(
            modifier = GlanceModifier.fillMaxSize(),
            horizontalAlignment = Alignment.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The fixed 20 by 16 dp slot makes every field's text start at the same offset
            // whatever the icon's shape.
            Box(modifier = GlanceModifier.width(20.dp).height(16.dp)) {
                Image(
                    provider = ImageProvider(iconResId),
                    contentDescription = "Field sensor icon",
                    modifier = GlanceModifier.fillMaxSize(), // Image fills the Box
                    contentScale = ContentScale.Fit, // Ensure the icon fits within the box without distortion
                    colorFilter = ColorFilter.tint(colorProvider = ColorProvider(UbiAppWidgetStyle.sensorIconColor))
                )
            }

            Spacer(modifier = GlanceModifier.size(6.dp))

            // defaultWeight gives this inner row all the width left after the 20 dp icon slot and
            // the 6 dp spacer.
            Row (
                modifier = GlanceModifier.defaultWeight(),
                horizontalAlignment = Alignment.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = fieldValue,
                    style = UbiAppWidgetStyle.body2.copy(
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Normal,
                        textAlign = TextAlign.Start, // Left-align text
                    ),
                    maxLines = 1,
                )

                // The unit column is added only for a non-empty unit, so a field without a unit
                // gets no trailing padding or weighted space.
                if (fieldUnit != "") {
                    // The 20 dp column with bottom alignment pushes the 10 sp unit down beside the
                    // lower part of the 18 sp value.
                    Column(
                        modifier = GlanceModifier
                            .padding(start = 4.dp)
                            .height(height = 20.dp)
                            .defaultWeight(),
                        verticalAlignment = Alignment.Bottom,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Text(
                            text = fieldUnit,
                            style = TextStyle(fontSize = 10.sp, color = ColorProvider(color = Color.Gray), textAlign = TextAlign.Start),
                            maxLines = 1,
                        )
                    }
                }
            }
        }
    }
}
