/*
 * Wraps the pull-refresh flow as a plain no-argument callback: each call launches a coroutine on
 * the IO dispatcher that builds a new PageHelperPullRefreshCoroutine and runs its refresh.
 */
package cn.seltedex.ubibot_mini_android.pages

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class PageHelperPullRefreshLambda(private val scope: CoroutineScope,
                                           private val delayMillis: Long,
                                           private val onRefresh: suspend () -> Unit,
                                           private val refreshing: MutableState<Boolean>):Function0<Unit> {

    override fun invoke() {
        // The wait and refresh run on IO, while the indicator updates inside refresh still switch
        // to Main through this same scope.
        scope.launch(Dispatchers.IO) { PageHelperPullRefreshCoroutine(scope, delayMillis, onRefresh, refreshing).refresh() }
    }
}
