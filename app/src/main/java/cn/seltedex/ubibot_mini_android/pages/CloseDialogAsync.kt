/*
 * Wraps the dialog-close sequence as a no-argument function object, so each call starts the close
 * animation and then the finish callback.
 */
package cn.seltedex.ubibot_mini_android.pages

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal class CloseDialogAsync(
    private val animateScope: CoroutineScope,
    private val onFinish: () -> Unit,
    private val animateTrigger: MutableState<Boolean>,
    private val exitAnimDuration: Long,
) : (() -> Unit) {
    override fun invoke() {
        // Each invoke starts a separate coroutine on animateScope; the Deferred it returns is
        // discarded.
        animateScope.async {
            PageHelper.animCloseDialog(animateTrigger, exitAnimDuration)
            // Runs only after animCloseDialog has returned in this coroutine.
            onFinish()
        }
    }

}
