package cn.seltedex.ubibot_mini_android.widgets

import android.content.Context
import androidx.datastore.preferences.core.stringKey
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.glance.state.PreferencesGlanceStateDefinition

import cn.seltedex.ubibot_mini_android.services.utils.UbiLog

suspend fun updateGlanceAppWidget(
    context: Context,
    glanceAppWidgetManager: GlanceAppWidgetManager,
    glanceAppWidgetId: GlanceId,
    widgetPayload: UbiAppWidgetPayload,
) {
    val widgetId = glanceAppWidgetManager.getAppWidgetId(glanceAppWidgetId)
    UbiLog.i("Calling updateGlanceAppWidget[id=$widgetId]...")
    // The payload is written into the widget's Glance state before the update call below, so the
    // redraw reads the new JSON. Swapping the two steps would redraw with the old payload.
    updateAppWidgetState(context, PreferencesGlanceStateDefinition, glanceAppWidgetId) { prefs ->
        prefs.toMutablePreferences().also { mutablePrefs ->
            mutablePrefs[stringKey("UBI_WIDGET_PREFS_KEY_PAYLOAD")] = widgetPayload.toJSON().toString()
        }
    }
    UbiAppWidget().update(context, glanceAppWidgetId)
    UbiLog.i("Calling updateGlanceAppWidget[id=$widgetId] done")
}
