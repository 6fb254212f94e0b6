/*
 * Suspend function object that sets the shared refreshing flag to true; PullRefreshStop sets it
 * back to false.
 */
package cn.seltedex.ubibot_mini_android.pages

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

private class PullRefreshStart(
    private val refreshing: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(
        scope: CoroutineScope
    ) {
        refreshing.value = true
    }
}
