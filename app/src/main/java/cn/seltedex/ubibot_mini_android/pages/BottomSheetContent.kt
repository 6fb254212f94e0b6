/*
 * Renders a bottom sheet inside a dialog by pinning the dialog window to the screen bottom and
 * reserving a full-width column 80% of the screen high. The sheet body shows only while
 * animateTrigger is true, so flipping that state runs the enter or exit animation. The body is
 * built by AnimatedBottomSheetContent from the caller's callbacks.
 */
package cn.seltedex.ubibot_mini_android.pages

import android.view.Gravity
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.TweenSpec
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogWindowProvider
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun BottomSheetContent(
    animateTrigger: MutableState<Boolean>,
    enterAnimationSpec: TweenSpec<IntOffset>,
    enterAnimDuration: Long,
    exitAnimationSpec: TweenSpec<IntOffset>,
    exitAnimDuration: Long,
    content: @Composable (() -> Unit) -> Unit,
    onClickOk: () -> Unit,
    title: String,
    animateScope: CoroutineScope,
    onClickDismiss: () -> Unit,
    onFinish: () -> Unit
) {
    // This only works when composed inside a Dialog, where the view's parent is a
    // DialogWindowProvider; anywhere else the cast throws ClassCastException.
    val dialogProvider = LocalView.current.parent as DialogWindowProvider
    dialogProvider.window.setGravity(Gravity.BOTTOM)
    val screenWidthDp = LocalConfiguration.current.screenWidthDp
    val screenHeightDp = LocalConfiguration.current.screenHeightDp
    // Arrangement.Bottom keeps a body shorter than the column against the screen bottom.
    Column(
        // The sheet occupies 80% of the screen height
        modifier = Modifier
            .fillMaxWidth()
            .height((screenHeightDp * 0.8).toInt().dp),
        verticalArrangement = Arrangement.Bottom,
        horizontalAlignment = Alignment.Start
    ) {
        // The enter slide starts at offset 0, so entry is a fade lasting enterAnimDuration plus
        // 500 ms (300 gives 800 ms). On exit the body slides 1500 px down while it fades over
        // exitAnimDuration.
        AnimatedVisibility(
            visible = animateTrigger.value,
            enter = slideInVertically(
                enterAnimationSpec,
                initialOffsetY = {
                    0
                }
            ) + fadeIn(
                animationSpec = tween(enterAnimDuration.toInt() + 500)
            ),
            exit = slideOutVertically(
                exitAnimationSpec,
                targetOffsetY = {
                    1500
                }
            ) + fadeOut(
                animationSpec = tween((exitAnimDuration).toInt())
            )
        ) {
            // Builds the body from the caller's callbacks and renders it through invoke, handing
            // it the same animateTrigger and exitAnimDuration that drive this animation.
            with(AnimatedBottomSheetContent(
                content,
                onClickOk,
                title,
                animateScope,
                onClickDismiss,
                onFinish,
                animateTrigger,
                exitAnimDuration
            )) { invoke() }
        }
    }
}
