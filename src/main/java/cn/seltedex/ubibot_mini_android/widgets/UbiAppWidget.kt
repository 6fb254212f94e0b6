package cn.seltedex.ubibot_mini_android.widgets

import android.content.Context

import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.appWidgetBackground
import androidx.glance.appwidget.provideContent
import androidx.glance.layout.fillMaxSize
import androidx.glance.state.GlanceStateDefinition
import androidx.glance.state.PreferencesGlanceStateDefinition

/**
 * State defaults to Preferences storage; the companion keys name entries in that store.
 */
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
        /**
         * Each value equals its name. Changing a value orphans anything already stored under the
         * old key.
         */
        const val UBI_WIDGET_PREFS_KEY_EXPECT_CHANNEL_ID = "UBI_WIDGET_PREFS_KEY_EXPECT_CHANNEL_ID"
        const val UBI_WIDGET_PREFS_KEY_PAYLOAD           = "UBI_WIDGET_PREFS_KEY_PAYLOAD"
    }
}
