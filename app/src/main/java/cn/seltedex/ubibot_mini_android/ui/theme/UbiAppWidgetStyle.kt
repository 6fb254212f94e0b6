/*
 * Defines fixed Glance text styles and one icon color for the app widget. Each is built once, with
 * no dark variant, unlike the theme-switching style sheet in UbiAppStyle.
 */
package cn.seltedex.ubibot_mini_android.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import androidx.glance.text.FontStyle
import androidx.glance.text.FontWeight
import androidx.glance.text.TextAlign
import androidx.glance.text.TextDecoration
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider

object UbiAppWidgetStyle {
    /**
     * Uses larger, bold white text than title2, which is 12sp light gray, for a primary title.
     */
    val title1 = TextStyle(
        color = ColorProvider(Color.White),
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold,
        fontStyle = FontStyle.Normal,
    )

    val title2 = TextStyle(
        color = ColorProvider(Color(0xFFD3D3D3)),
        fontSize = 12.sp,
        fontWeight = FontWeight.Normal,
        fontStyle = FontStyle.Normal,
    )

    /**
     * Is the same as body2 except that it is centered; body2 keeps Glance's default alignment.
     */
    val body1 = TextStyle(
        color = ColorProvider(Color(0xFF444444)),
        fontSize = 16.sp,
        fontWeight = FontWeight.Normal,
        fontStyle = FontStyle.Normal,
        textAlign = TextAlign.Center,
    )

    val body2 = TextStyle(
        color = ColorProvider(Color(0xFF444444)),
        fontSize = 16.sp,
        fontWeight = FontWeight.Normal,
        fontStyle = FontStyle.Normal,
    )

    /**
     * Link-like style in blue, bold and underlined; it sets no fontStyle, so the default applies.
     */
    val clickable = TextStyle(
        color = ColorProvider(Color(0xFF3880FF)),
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold,
        textDecoration = TextDecoration.Underline
    )

    /**
     * Shares the green of onlineLabel but uses normal weight, so surrounding characters look
     * lighter than the label itself.
     */
    val onlineStateBraces = TextStyle(
        color = ColorProvider(Color(0xFF00C51A)),
        fontSize = 16.sp,
        fontWeight = FontWeight.Normal,
        fontStyle = FontStyle.Normal,
    )

    val onlineLabel = TextStyle(
        color = ColorProvider(Color(0xFF00C51A)),
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold,
        fontStyle = FontStyle.Normal,
    )

    /**
     * Uses the same size and weight as onlineLabel in red, so swapping between them changes only
     * the color.
     */
    val offlineLabel = TextStyle(
        color = ColorProvider(Color(0xFFEF5350)),
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold,
        fontStyle = FontStyle.Normal,
    )

    /**
     * Is a plain Color rather than a ColorProvider, unlike the text styles above.
     */
    val sensorIconColor = Color(0xFF2B66B1)
}
