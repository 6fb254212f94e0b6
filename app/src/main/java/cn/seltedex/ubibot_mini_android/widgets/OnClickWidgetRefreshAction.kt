/*
 * Handles a widget's refresh tap by asking UbiWidgetService to update widgets. Because glanceId
 * and parameters are ignored, any widget's tap triggers the same refresh.
 */
package cn.seltedex.ubibot_mini_android.widgets

import android.content.Context

import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback

import cn.seltedex.ubibot_mini_android.services.UbiWidgetService

class OnClickWidgetRefreshAction : ActionCallback {
    override suspend fun onAction(context: Context, glanceId: GlanceId, parameters: ActionParameters) {
        UbiWidgetService.notifyWidgetsUpdate(context)
    }
}
