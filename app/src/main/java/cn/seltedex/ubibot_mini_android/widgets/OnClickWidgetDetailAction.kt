/*
 * Opens the main activity at the channel-info route when a widget is clicked. The widget passes
 * the channel id under ParamKeyChannelId, and it becomes the intent's data URI so the activity can
 * navigate there.
 */
package cn.seltedex.ubibot_mini_android.widgets

import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback

import cn.seltedex.ubibot_mini_android.MainActivity
import cn.seltedex.ubibot_mini_android.pages.main.UbiNavRoute
import cn.seltedex.ubibot_mini_android.services.utils.UbiLog

class OnClickWidgetDetailAction : ActionCallback {
    override suspend fun onAction(
        context: Context,
        glanceId: GlanceId,
        parameters: ActionParameters,
    ) {
        // Is null if the click action did not set this key; it is passed on unchanged.
        val channelId = parameters[ParamKeyChannelId]
        UbiLog.i("Widget requires open channel: $channelId")

        val intent = Intent(context, MainActivity::class.java).apply {
            // The callback's context need not be an Activity, so a new-task flag is needed to
            // start one from it.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            data = UbiNavRoute.channelInfo.uri(channelId)
        }
        // Is sent immediately, so the launch happens here.
        val pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)
        pendingIntent.send()
    }

    companion object {
        val ParamKeyChannelId = ActionParameters.Key<String>("channelId")
    }
}
