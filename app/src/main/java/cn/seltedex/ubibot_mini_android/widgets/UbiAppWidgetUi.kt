/*
 * Draws a Glance home-screen widget from a payload string kept in the widget's Preferences state.
 * UbiAppWidgetUi parses that string and picks one of two screens. The error screen shows when the
 * payload is missing or carries an error message; the channel view shows otherwise. Both screens
 * use the same frame: a 48dp top band drawn with one drawable over a weighted body drawn with
 * another. Taps run Glance callbacks that open the app, refresh the widget, or open a channel's
 * detail with its id.
 */
package cn.seltedex.ubibot_mini_android.widgets

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.glance.GlanceModifier
import androidx.glance.ImageProvider
import androidx.glance.action.actionParametersOf
import androidx.glance.action.clickable
import androidx.glance.appwidget.action.actionRunCallback
import androidx.glance.background
import androidx.glance.currentState
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.Column
import androidx.glance.layout.ContentScale
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxHeight
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.layout.size
import androidx.glance.layout.width
import androidx.glance.text.Text
import cn.seltedex.ubibot_mini_android.R
import cn.seltedex.ubibot_mini_android.base.errors.UbiError
import cn.seltedex.ubibot_mini_android.ui.theme.UbiAppWidgetStyle
import cn.seltedex.ubibot_mini_android.widgets.UbiAppWidgetPayload.Companion.DataKey
import cn.seltedex.ubibot_mini_android.widgets.components.UbiAppWidgetUiChannelField
import org.json.JSONArray
import org.json.JSONObject
import kotlin.math.min

/**
 * Entry composable for the widget, which branches on the parsed payload.
 */
@Composable
fun UbiAppWidgetUi(context: Context, modifier: GlanceModifier = GlanceModifier) {
    // Reads this widget instance's Glance state. The payload string must already be stored under
    // UBI_WIDGET_PREFS_KEY_PAYLOAD, or the error branch is shown.
    val prefs = currentState<Preferences>()
    // A missing key skips the let and leaves payload null.
    val payload = prefs[stringPreferencesKey(UbiAppWidget.UBI_WIDGET_PREFS_KEY_PAYLOAD)]?.let { UbiAppWidgetPayload.fromString(it) }

    Box(
        modifier = modifier.background(Color.Transparent),
        contentAlignment = Alignment.Center
    ) {
        // With no payload there is no channel to show, so it is reported as an InvalidChannel
        // error.
        if (payload == null) {
            UbiAppWidgetUiError(context = context, error = UbiError(UbiError.Type.InvalidChannel))
        } else if (payload.errorMessage != null) {
            // An error message takes precedence over any channel data that is also in the payload.
            // The message text is wrapped as an ErrorMessageOnly error.
            UbiAppWidgetUiError(
                context = context,
                error = UbiError(UbiError.Type.ErrorMessageOnly, "${payload.errorMessage}")
            )
        } else {
            // Reached only when a payload exists and its errorMessage is null.
            UbiAppWidgetUiAuthed(context = context, payload = payload)
        }
    }
}

/**
 * Error screen. The whole area opens the app, and a try-again label requests a refresh.
 */
@Composable
fun UbiAppWidgetUiError(context: Context, error: UbiError, modifier: GlanceModifier = GlanceModifier) {
    Box(
        modifier = modifier.fillMaxSize()
    ) {
        // The clickable on this column covers the full widget area and runs
        // OnClickWidgetOpenAppAction with no parameters.
        Column(
            modifier = modifier
                .fillMaxSize()
                .clickable(actionRunCallback<OnClickWidgetOpenAppAction>(actionParametersOf())),
            verticalAlignment = Alignment.CenterVertically,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The empty band keeps the same 48dp top strip as the channel view, so both screens
            // share one frame.
            Box(
                modifier = GlanceModifier
                    .fillMaxWidth()
                    .height(48.dp)
                    .background(
                        imageProvider = ImageProvider(R.drawable.ubibot_widget_background_top),
                        contentScale = ContentScale.FillBounds
                    )
            ) {

            }
            // defaultWeight gives this body all the height left below the 48dp band. Padding comes
            // before background, so the bottom drawable is inset by 32dp on every side.
            Column(
                modifier = GlanceModifier
                    .padding(32.dp)
                    .fillMaxWidth()
                    .defaultWeight()
                    .background(
                        imageProvider = ImageProvider(R.drawable.ubibot_widget_background_bottom),
                        contentScale = ContentScale.FillBounds
                    ),
                verticalAlignment = Alignment.CenterVertically,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The error's text comes from UbiError's toString.
                Text(error.toString(), style = UbiAppWidgetStyle.body1)
                Spacer(modifier = GlanceModifier.size(10.dp))
                // This label carries its own click, which runs OnClickWidgetRefreshAction rather
                // than the open-app action of the enclosing column.
                Text(
                    text = context.getString(R.string.widgetUi_btn_tryAgain),
                    modifier = GlanceModifier
                        .padding(6.dp)
                        .clickable(actionRunCallback<OnClickWidgetRefreshAction>(actionParametersOf())),
                    style = UbiAppWidgetStyle.clickable
                )
            }
        }
    }
}

/**
 * Channel screen. It has a header with the avatar, name, status and last entry date, above a grid
 * of up to nine fields.
 */
@Composable
fun UbiAppWidgetUiAuthed(context: Context, modifier: GlanceModifier = GlanceModifier, payload: UbiAppWidgetPayload) {
    // A missing id becomes "N/A", and that string is still passed as the channel id parameter of
    // the detail action.
    val channelId = payload.get(DataKey.CHANNEL_ID) ?: "N/A"
    val channelName = payload.get(DataKey.CHANNEL_NAME) ?: "N/A"
    // A missing online flag is displayed as offline.
    val channelOnline = payload.getBoolean(DataKey.CHANNEL_ONLINE) ?: false
    val channelAvatar = payload.get(DataKey.CHANNEL_AVATAR)
    val channelLastEntryDate = payload.get(DataKey.CHANNEL_LAST_ENTRY_DATE)
    val lastUpdated = payload.get(DataKey.LAST_UPDATED)

    Box(
        modifier = modifier.fillMaxSize()
    ) {
        Column(
            modifier = GlanceModifier.fillMaxSize(),
            horizontalAlignment = Alignment.Start
        ) {
            // Tapping anywhere in the header runs OnClickWidgetDetailAction, with
            // ParamKeyChannelId set to channelId.
            Box(
                modifier = GlanceModifier
                    .fillMaxWidth()
                    .height(48.dp)
                    .background(
                        imageProvider = ImageProvider(R.drawable.ubibot_widget_background_top),
                        contentScale = ContentScale.FillBounds
                    )
                    .clickable(
                        actionRunCallback<OnClickWidgetDetailAction>(
                            actionParametersOf(
                                OnClickWidgetDetailAction.ParamKeyChannelId to channelId
                            )
                        )
                    )
            ) {
                Row(
                    modifier = GlanceModifier
                        .padding(10.dp, 0.dp)
                        .fillMaxSize(),
                    horizontalAlignment = Alignment.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The avatar is held in a fixed 36dp square. channelAvatar may be null here.
                    Box(modifier = GlanceModifier.size(36.dp)) {
                        UbiAppWidgetUiChannelAvatar(
                            avatarFile = channelAvatar
                        )
                    }
                    Spacer(GlanceModifier.size(12.dp))
                    // The weight lets the text column take the width left after the 36dp avatar,
                    // the 12dp spacer and the trailing 40dp box.
                    Column(
                        modifier = GlanceModifier.defaultWeight()
                    ) {
                        Text(
                            text = channelName,
                            modifier = GlanceModifier.fillMaxWidth(),
                            style = UbiAppWidgetStyle.title1,
                            maxLines = 1
                        )
                        Row(modifier = GlanceModifier.defaultWeight()) {
                            // The label text and its style (next) are both chosen from the same
                            // flag, so the wording and the colour always agree.
                            val statusStr = if (channelOnline) {
                                context.getString(R.string.widgetUi_label_online)
                            } else {
                                context.getString(R.string.widgetUi_label_offline)
                            }
                            val statusStyle = if (channelOnline) {
                                UbiAppWidgetStyle.onlineLabel
                            } else {
                                UbiAppWidgetStyle.offlineLabel
                            }
                            Text(
                                text = "[",
                                style = UbiAppWidgetStyle.title2,
                            )
                            // The status keeps the colour of the online or offline style but takes
                            // title2's font size, so it lines up with the bracket texts around it.
                            Text(
                                text = statusStr,
                                modifier = GlanceModifier.fillMaxHeight(),
                                style = statusStyle.copy(fontSize = UbiAppWidgetStyle.title2.fontSize),
                                maxLines = 1
                            )
                            Text(
                                text = "]",
                                style = UbiAppWidgetStyle.title2,
                            )
                            Spacer(modifier = GlanceModifier.size(6.dp))
                            Text(
                                text = "$channelLastEntryDate",
                                modifier = GlanceModifier.defaultWeight(),
                                style = UbiAppWidgetStyle.title2,
                                maxLines = 1
                            )
                        }
                    }
                    // This empty 40dp box reserves space at the header's right edge.
                    Box(
                        modifier = GlanceModifier
                            .fillMaxHeight()
                            .padding(6.dp)
                            .width(40.dp),
                    ) {
                    }
                }
            }
            Column(
                modifier = GlanceModifier
                    .padding(horizontal = 10.dp, vertical = 6.dp)
                    .fillMaxWidth()
                    .defaultWeight()
                    .background(
                        imageProvider = ImageProvider(R.drawable.ubibot_widget_background_bottom),
                        contentScale = ContentScale.FillBounds
                    )
            ) {
                // Any value that is not a JSONArray, including a missing one, becomes an empty
                // array. Every cell of the grid then becomes a spacer.
                val channelFields = payload.getObject(DataKey.CHANNEL_FIELDS) as? JSONArray ?: JSONArray()
                // The grid holds row × column = 9 cells. Fields at index 9 and above are never
                // drawn.
                val row = 3
                val column = 3
                // Lay the fields out in a fixed grid; cells without a field are filled with spacers
                repeat(row) { rowIdx ->
                    Row(
                        modifier = GlanceModifier
                            .fillMaxWidth()
                            .defaultWeight()
                    ) {
                        // Row r shows indices 3r up to min(3r+3, n). For example, with n = 4, row
                        // 0 shows fields 0–2, row 1 shows field 3, and row 2's range (6 until 4)
                        // is empty. Each element is cast to JSONObject, so an element of any other
                        // type throws a ClassCastException.
                        for (colIndex in (rowIdx * column) until min(column * (rowIdx + 1), channelFields.length())) {
                            UbiAppWidgetUiChannelField(
                                field = channelFields[colIndex] as JSONObject,
                                modifier = GlanceModifier.defaultWeight()
                            )
                        }
                        // Spacers run from min(3r+3, n) up to 3r+3. With n = 4, row 0 gets none,
                        // row 1 gets 2 (indices 4 and 5), and row 2 gets 5 (indices 4 to 8). Every
                        // spacer has the same weight as a field cell.
                        for (colIndex in min(column * (rowIdx + 1), channelFields.length()) until (column * (rowIdx + 1))) {
                            Spacer(modifier = GlanceModifier.defaultWeight())
                        }
                    }
                }
            }
        }
    }
}
