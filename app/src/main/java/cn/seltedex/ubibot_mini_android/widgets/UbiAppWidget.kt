/*
 * Defines the Glance home-screen widget and the function that updates one instance of it. The
 * widget keeps its state in Preferences-backed Glance state. updateGlanceAppWidget stores the
 * payload as JSON text under the payload key for one glance id, then asks that instance to redraw.
 * That redraw goes through provideGlance, which shows UbiAppWidgetUi filling the widget.
 */
package cn.seltedex.ubibot_mini_android.widgets

import android.content.Context

import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.appWidgetBackground
import androidx.glance.appwidget.provideContent
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.glance.layout.fillMaxSize
import androidx.glance.state.GlanceStateDefinition
import androidx.glance.state.PreferencesGlanceStateDefinition

import cn.seltedex.ubibot_mini_android.services.utils.UbiLog

class UbiAppWidget(
    override var stateDefinition: GlanceStateDefinition<*> = PreferencesGlanceStateDefinition
) : GlanceAppWidget() {

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        provideContent {
            UbiAppWidgetUi(
                context,
                modifier = GlanceModifier.fillMaxSize().appWidgetBackground()
            )
        }
    }

    companion object {
        const val UBI_WIDGET_PREFS_KEY_EXPECT_CHANNEL_ID = "UBI_WIDGET_PREFS_KEY_EXPECT_CHANNEL_ID"
        const val UBI_WIDGET_PREFS_KEY_PAYLOAD           = "UBI_WIDGET_PREFS_KEY_PAYLOAD"
    }
}

suspend fun updateGlanceAppWidget(
    context: Context,
    glanceAppWidgetManager: GlanceAppWidgetManager,
    glanceAppWidgetId: GlanceId,
    widgetPayload: UbiAppWidgetPayload,
) {
    // The numeric widget id is used only in the log lines.
    val widgetId = glanceAppWidgetManager.getAppWidgetId(glanceAppWidgetId)
    UbiLog.i("Calling updateGlanceAppWidget[id=$widgetId]...")
    // The state write finishes before update is called, so the redraw reads the new payload.
    updateAppWidgetState(context, PreferencesGlanceStateDefinition, glanceAppWidgetId) { prefs ->
        prefs.toMutablePreferences().also { mutablePrefs ->
            mutablePrefs[stringPreferencesKey(UbiAppWidget.UBI_WIDGET_PREFS_KEY_PAYLOAD)] = widgetPayload.toJSON().toString()
        }
    }
    // update targets the widget by glance id, so a fresh instance with the default state
    // definition is enough.
    UbiAppWidget().update(context, glanceAppWidgetId)
    UbiLog.i("Calling updateGlanceAppWidget[id=$widgetId] done")
}
