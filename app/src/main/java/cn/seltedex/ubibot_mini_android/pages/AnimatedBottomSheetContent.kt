/*
 * Draws a bottom sheet panel: a header bar on the primary color holding buttons and an optional
 * title, with a caller-supplied body below it. The class stores callbacks and shared animation
 * state at construction, and invoke, an extension on AnimatedVisibilityScope, hands them to the
 * click handlers it builds. Whether onClickOk is null picks the header layout: with no ok callback
 * there is a single close button on the right, otherwise cancel sits on the left and ok on the
 * right. Every closing path receives the same animateScope, animateTrigger, exitAnimDuration and
 * onFinish, so the header buttons and the body share one animation state.
 */
package cn.seltedex.ubibot_mini_android.pages

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import cn.seltedex.ubibot_mini_android.R
import cn.seltedex.ubibot_mini_android.ui.theme.UbiAppStyle

import kotlinx.coroutines.CoroutineScope

/**
 * animateTrigger is a MutableState, so the handlers built in invoke can change it and Compose will
 * recompose whatever reads it. onClickOk being nullable is what switches the header between its
 * two layouts.
 */
class AnimatedBottomSheetContent(
    private val content: @Composable (callback: () -> Unit) -> Unit,
    private val onClickOk: (() -> Unit)?,
    private val title: String?,
    private val animateScope: CoroutineScope,
    private val onClickDismiss: () -> Unit,
    private val onFinish: () -> Unit,
    private val animateTrigger: MutableState<Boolean>,
    private val exitAnimDuration: Long,
) {
    /**
     * Extension on AnimatedVisibilityScope, so it has to be invoked inside an AnimatedVisibility
     * content lambda. The body gets only CloseDialogAsync, so closing from the body never runs
     * onClickDismiss or onClickOk.
     */
    @Composable
    operator fun AnimatedVisibilityScope.invoke() {
        // The Column fills the whole sheet and places the header row first, so the body always
        // renders beneath it.
        Column(modifier = Modifier.fillMaxSize()) {
            Row(
                modifier = Modifier.fillMaxWidth().background(MaterialTheme.colors.primary).padding(8.dp)
            ) {
                // contentColorFor returns the foreground color that pairs with the primary
                // background, and every header text uses it so the labels stay readable on the
                // bar.
                val contentColor = MaterialTheme.colors.contentColorFor(MaterialTheme.colors.primary)

                // The close layout hands onClickDismiss to DismissWithAnimFromPanel, while the
                // cancel button in the other layout hands it to DismissWithAnimReference.
                if (this@AnimatedBottomSheetContent.onClickOk == null) {
                    // title
                    if (this@AnimatedBottomSheetContent.title != null) {
                        // The fixed 80dp on the left balances the close button on the right, and
                        // the two weight(1f) spacers split the remaining width equally. For
                        // example, if the close label were exactly 80dp wide, the title would sit
                        // at the true center of the bar.
                        Spacer(Modifier.width(80.dp))
                        Spacer(Modifier.weight(1f))
                        Text(
                            text = this@AnimatedBottomSheetContent.title,
                            color = contentColor,
                            overflow = TextOverflow.Ellipsis,
                            softWrap = false,
                            maxLines = 1,
                            style = UbiAppStyle.styleSheet.textStyle_BottomSheet_Title
                        )
                    }
                    // This spacer sits outside the title check, so when there is no title it still
                    // pushes the close button to the right edge.
                    Spacer(Modifier.weight(1f))
                    // close
                    Text(
                        text = stringResource(R.string.bottomSheet_btn_close),
                        modifier = Modifier.clickable(
                            onClick = DismissWithAnimFromPanel(
                                this@AnimatedBottomSheetContent.animateScope,
                                this@AnimatedBottomSheetContent.onClickDismiss,
                                this@AnimatedBottomSheetContent.onFinish,
                                this@AnimatedBottomSheetContent.animateTrigger,
                                this@AnimatedBottomSheetContent.exitAnimDuration,
                            )
                        ),
                        color = contentColor,
                        style = UbiAppStyle.styleSheet.textStyle_BottomSheet_Title
                    )
                } else {
                    // cancel
                    Text(
                        text = stringResource(R.string.bottomSheet_btn_cancel),
                        modifier = Modifier.clickable(
                            onClick = DismissWithAnimReference(
                                this@AnimatedBottomSheetContent.animateScope,
                                this@AnimatedBottomSheetContent.onClickDismiss,
                                this@AnimatedBottomSheetContent.onFinish,
                                this@AnimatedBottomSheetContent.animateTrigger,
                                this@AnimatedBottomSheetContent.exitAnimDuration,
                            )
                        ),
                        color = contentColor,
                        style = UbiAppStyle.styleSheet.textStyle_BottomSheet_Title
                    )
                    // title
                    if (this@AnimatedBottomSheetContent.title != null) {
                        // Here the title is centered between the cancel and ok labels only when
                        // those two labels have the same width, because there is no fixed offset
                        // like the 80dp used in the close layout.
                        Spacer(Modifier.weight(1f))
                        // softWrap false together with maxLines 1 and Ellipsis keeps a long title
                        // on a single line and cuts it with an ellipsis instead of growing the
                        // header's height.
                        Text(
                            text = this@AnimatedBottomSheetContent.title,
                            color = contentColor,
                            overflow = TextOverflow.Ellipsis,
                            softWrap = false,
                            maxLines = 1,
                            style = UbiAppStyle.styleSheet.textStyle_BottomSheet_Title
                        )
                    }
                    // When the title is null, this spacer alone fills the gap, leaving cancel at
                    // the left edge and ok at the right edge.
                    Spacer(Modifier.weight(1f))

                    // ok
                    Text(
                        text = stringResource(R.string.bottomSheet_btn_ok), modifier = Modifier.clickable(
                            onClick = OkWithAnimReference(
                                this@AnimatedBottomSheetContent.animateScope,
                                this@AnimatedBottomSheetContent.onClickOk,
                                this@AnimatedBottomSheetContent.onFinish,
                                this@AnimatedBottomSheetContent.animateTrigger,
                                this@AnimatedBottomSheetContent.exitAnimDuration,
                            )
                        ), color = contentColor, style = UbiAppStyle.styleSheet.textStyle_BottomSheet_Title
                    )
                }

            }

            // body
            content(
                CloseDialogAsync(
                    this@AnimatedBottomSheetContent.animateScope,
                    this@AnimatedBottomSheetContent.onFinish,
                    this@AnimatedBottomSheetContent.animateTrigger,
                    this@AnimatedBottomSheetContent.exitAnimDuration,
                )
            )
        }
    }
}
