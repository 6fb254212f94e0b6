/*
 * Function object for a confirm action: each invoke passes the captured scope, OK and finish
 * callbacks, trigger state and exit duration unchanged to PageHelper.onClickOkWithAnim.
 */
package cn.seltedex.ubibot_mini_android.pages

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class OkWithAnimReference(
    private val animateScope: CoroutineScope,
    private val onClickOk: () -> Unit,
    private val onFinish: () -> Unit,
    private val animateTrigger: MutableState<Boolean>,
    private val exitAnimDuration: Long,
) : (() -> Unit) {
    override fun invoke() {
        PageHelper.onClickOkWithAnim(
            animateScope,
            onClickOk,
            onFinish,
            animateTrigger,
            exitAnimDuration
        )
    }

}
