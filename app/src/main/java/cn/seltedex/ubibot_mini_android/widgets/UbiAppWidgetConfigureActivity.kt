/*
 * Lets the user pick a channel for a newly placed home-screen widget and stores it in that
 * widget's Glance preference state. onCreate reads the widget id from the launching intent, sets a
 * canceled result by default and shows the Compose UI. The UI's submit callback runs the suspend
 * onSubmit in a coroutine. onSubmit writes the channel, returns RESULT_OK with the widget id,
 * triggers a widget refresh and finishes.
 */
package cn.seltedex.ubibot_mini_android.widgets

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.addCallback
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.glance.state.PreferencesGlanceStateDefinition
import androidx.lifecycle.viewmodel.compose.viewModel
import cn.seltedex.ubibot_mini_android.R
import cn.seltedex.ubibot_mini_android.services.UbiWidgetService
import cn.seltedex.ubibot_mini_android.ui.theme.UbiBotConnectTheme
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.launch

class UbiAppWidgetConfigureActivity : ComponentActivity() {

    /**
     * Starts invalid and stays so unless the launching intent carries the extra; onSubmit uses it
     * as a real widget id.
     */
    private var appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Canceled is set first, so any exit before a successful submit (back press, early finish)
        // reports the widget as not configured.
        setResult(RESULT_CANCELED)
        // Back re-asserts canceled and closes, so leaving by back never confirms the widget.
        onBackPressedDispatcher.addCallback(this) {
            setResult(RESULT_CANCELED)
            finish()
        }
        intent.extras?.also {
            appWidgetId = it.getInt(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID
            )
        }
        // With no id from the intent there is no widget to configure, so the activity closes with
        // the canceled result already set.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish()
            return
        }
        setContent {
            val coroutineScope = rememberCoroutineScope()
            UbiBotConnectTheme {
                Surface(
                    modifier = Modifier.fillMaxSize(), color = MaterialTheme.colors.background
                ) {
                    // This scope is tied to the composition, so a submit still running is
                    // cancelled when the content is disposed. A failed submit shows its error.
                    val model: UbiAppWidgetConfigureUiViewModel = viewModel()
                    UbiAppWidgetConfigureUi(
                        context = applicationContext,
                        appWidgetId = appWidgetId,
                        onSubmit = { channelId ->
                            coroutineScope.launch {
                                try {
                                    onSubmit(channelId)
                                } catch (e: Exception) {
                                    // Cancellation is rethrown so that disposal of the composition
                                    // is not shown to the user as an error; every other exception
                                    // goes to model.showError.
                                    if (e is CancellationException) throw e
                                    model.showError(e)
                                }
                            }
                        },
                        model = model,
                    )
                }
            }
        }
    }

    private suspend fun onSubmit(channelId: String) {
        val manager = GlanceAppWidgetManager(this)
        // The platform id is mapped to a GlanceId, and that GlanceId is mapped back to the id
        // placed in the result intent.
        val glanceId = manager.getGlanceIdBy(appWidgetId)
        val resultAppWidgetId = manager.getAppWidgetId(glanceId)
        // Any exception here propagates before setResult(RESULT_OK), so the result stays canceled
        // and the caller shows the error.
        updateAppWidgetState(
            context = this,
            definition = PreferencesGlanceStateDefinition,
            glanceId = glanceId,
            updateState = { preferences ->
                preferences.toMutablePreferences().apply {
                    // Existing preferences are copied and only this one key is overwritten, so
                    // other stored values are kept.
                    this[stringPreferencesKey(UbiAppWidget.UBI_WIDGET_PREFS_KEY_EXPECT_CHANNEL_ID)] = channelId
                }
            }
        )
        // Report the configured widget back to the launcher, refresh widgets, then finish.
        val resultValue = Intent()
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, resultAppWidgetId)
        setResult(RESULT_OK, resultValue)

        // The refresh runs after the state write has completed.
        UbiWidgetService.notifyWidgetsUpdate(this)

        Toast.makeText(
            this
            , getString(R.string.widgetConfigureUi_label_widgetAdded)
            , Toast.LENGTH_SHORT
        ).show()
        finish()
    }
}
