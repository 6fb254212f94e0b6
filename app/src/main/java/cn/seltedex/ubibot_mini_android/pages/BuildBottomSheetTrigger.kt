/*
 * Sets the given animation trigger to true from a coroutine launched on the receiver scope.
 */
package cn.seltedex.ubibot_mini_android.pages

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun CoroutineScope.launchAnimateTrigger(animateTrigger: MutableState<Boolean>) {
    // The returned Job is not kept.
    launch {
        animateTrigger.value = true
    }
}
