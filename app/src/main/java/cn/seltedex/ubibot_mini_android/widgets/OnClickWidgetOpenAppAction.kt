/*
 * Click callback for the Glance widget that opens MainActivity. It wraps a new-task intent in an
 * immutable PendingIntent with request code 0 and sends it at once.
 */
package cn.seltedex.ubibot_mini_android.widgets

import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback

import cn.seltedex.ubibot_mini_android.MainActivity
import cn.seltedex.ubibot_mini_android.services.utils.UbiLog

class OnClickWidgetOpenAppAction : ActionCallback {
    /**
     * glanceId and parameters are ignored; the app is opened on its start screen.
     */
    override suspend fun onAction(
        context: Context,
        glanceId: GlanceId,
        parameters: ActionParameters,
    ) {
        UbiLog.i("Widget requires open app")

        val intent = Intent(context, MainActivity::class.java).apply {
            // The callback's context need not be an activity, so starting one from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        val pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)
        pendingIntent.send()
    }
}
