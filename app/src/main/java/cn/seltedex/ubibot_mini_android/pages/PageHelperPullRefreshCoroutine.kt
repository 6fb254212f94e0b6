package cn.seltedex.ubibot_mini_android.pages

import androidx.compose.runtime.MutableState
import cn.seltedex.ubibot_mini_android.services.utils.UbiDialog
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Plain holder for the values shared by the pull-refresh wrapper and the coroutine it starts.
 */
internal class PageHelperPullRefreshCoroutine(private val scope: CoroutineScope,
                                              private val delayMillis: Long,
                                              private val onRefresh: suspend () -> Unit,
                                              private val refreshing: MutableState<Boolean>) {
    // Shows the refresh indicator, waits, runs the refresh, then hides the indicator again on the main thread.
    suspend fun refresh() {
        scope.launch(Dispatchers.Main) { refreshing.value = true }
        // Waits delayMillis before onRefresh starts, so the indicator can show first.
        delay(delayMillis)
        try {
            onRefresh()
        } catch (e: Exception) {
            // A failed refresh is shown, not thrown; cancellation ends the coroutine as usual.
            if (e is CancellationException) throw e
            UbiDialog.showError(e)
        } finally {
            // Launched rather than awaited, so refresh can return before the indicator is
            // cleared.
            scope.launch(Dispatchers.Main) { refreshing.value = false }
        }
    }

}
