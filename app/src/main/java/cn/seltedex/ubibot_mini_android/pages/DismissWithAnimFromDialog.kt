/*
 * Function object for dismissing from a dialog: each invoke hands its five captured values,
 * unchanged and in constructor order, to PageHelper.onClickDismissWithAnim, which decides how the
 * dismiss callback, animation and finish callback are run.
 */
package cn.seltedex.ubibot_mini_android.pages

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class DismissWithAnimFromDialog(
    private val animateScope: CoroutineScope,
    private val onClickDismiss: () -> Unit,
    private val onFinish: () -> Unit,
    private val animateTrigger: MutableState<Boolean>,
    private val exitAnimDuration: Long,
) : () -> Unit {
    override fun invoke() {
        PageHelper.onClickDismissWithAnim(
            animateScope,
            onClickDismiss,
            onFinish,
            animateTrigger,
            exitAnimDuration
        )
    }

}
