/*
 * Suspend function object that sets the shared refreshing flag to false, undoing PullRefreshStart,
 * so composables reading it recompose.
 */
package cn.seltedex.ubibot_mini_android.pages

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

private class PullRefreshStop(
    private val refreshing: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(
        scope: CoroutineScope
    ) {
        refreshing.value = false
    }
}
