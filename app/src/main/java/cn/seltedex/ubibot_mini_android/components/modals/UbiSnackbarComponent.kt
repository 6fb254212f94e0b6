/*
 * Shows snackbars driven by a shared flow: callers suspend in show or hide to emit an event, and
 * Compose collects those events to drive a SnackbarHost. Each shown snackbar runs in its own job,
 * which the next event cancels. A timeout of the snackbar's duration ends it. The latest event's
 * type also picks the background colour.
 */
package cn.seltedex.ubibot_mini_android.components.modals

import androidx.compose.material.MaterialTheme
import androidx.compose.material.SnackbarDefaults
import androidx.compose.material.SnackbarDuration
import androidx.compose.material.SnackbarHost
import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope

import cn.seltedex.ubibot_mini_android.base.UbiSnackbar
import cn.seltedex.ubibot_mini_android.base.UbiSnackbar.Companion.UbiSnackbarType
import cn.seltedex.ubibot_mini_android.components.UbiSnackbarUi

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.withTimeout

class UbiSnackbarComponent {
    /**
     * With no replay, an event emitted while Compose is not collecting is dropped, and emit
     * suspends until active collectors take it.
     */
    private val flow = MutableSharedFlow<UbiSnackbar>()

    suspend fun show(definition: UbiSnackbar) = flow.emit(definition)

    suspend fun hide() = flow.emit(UbiSnackbar.None)

    @Composable
    fun Compose(hostState: SnackbarHostState) {
        val scope = rememberCoroutineScope()
        // Starts as None, so the default background colour applies until the first event arrives.
        val state by flow.collectAsState(UbiSnackbar.None)

        LaunchedEffect(Unit) {
            var lastSnackJob: Job? = null
            flow.onEach { snackbar ->
                // Each new event replaces the snackbar currently shown; None only dismisses it
                lastSnackJob?.cancel()
                lastSnackJob = if (snackbar != UbiSnackbar.None)
                    scope.async(Dispatchers.IO) {
                        withTimeout(snackbar.duration) {
                            // Indefinite duration leaves the surrounding withTimeout as the only
                            // thing that ends the snackbar, apart from a later event cancelling
                            // the job.
                            hostState.showSnackbar(snackbar.message, duration = SnackbarDuration.Indefinite)
                        }
                    }
                else null
            }.collect()
        }

        SnackbarHost(hostState) {
            UbiSnackbarUi(
                data = it,
                backgroundColor = when (state.type) {
                    UbiSnackbarType.Error -> MaterialTheme.colors.error
                    else -> SnackbarDefaults.backgroundColor
                },
            )
        }
    }
}
