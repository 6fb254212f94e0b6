/*
 * Provides shared Compose building blocks for pages: an animated bottom-sheet dialog, a
 * pull-to-refresh container, bordered info-list sections with rows, dividers and spacers, a plain
 * empty view and a lifecycle observer hook. The bottom sheet keeps one Boolean state that drives
 * both its backdrop fade and its slide. Back press, an outside tap, Cancel, OK and the dismiss
 * lambda handed to the sheet's content all set that state false, wait the exit duration, then call
 * the caller's callback followed by onFinish. The lifecycle hook registers an observer on the
 * current lifecycle owner and removes it when disposed.
 */
package cn.seltedex.ubibot_mini_android.pages

import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Divider
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.contentColorFor
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.SecureFlagPolicy
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import cn.seltedex.ubibot_mini_android.R
import cn.seltedex.ubibot_mini_android.ui.theme.UbiAppStyle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object PageHelper {

    /**
     * Shows a full-screen dialog whose sheet slides up from the bottom over a dimmed backdrop. A
     * null title omits the header row. A null onClickOk still lets OK close the sheet and run
     * onFinish.
     */
    @Composable
    fun BuildBottomSheet(
        title: String?,
        content: @Composable (() -> Unit) -> Unit,
        dismissOnClickOutside: Boolean = true,
        onClickOk: (() -> Unit)?,
        onClickDismiss: () -> Unit,
        onFinish: () -> Unit,
    ) {
        // Starts false so the first frame draws the sheet hidden and the backdrop transparent; the
        // LaunchedEffect then flips it true after composition, which starts the enter animations.
        // Starting it true would show the sheet with no slide-in.
        val animateTrigger = remember { mutableStateOf(false) }
        // One duration serves the enter animations, the exit animations and the exit delay, so
        // callbacks run just as the 300 ms slide-out ends.
        val exitAnimDuration = 300L

        LaunchedEffect(Unit) {
            animateTrigger.value = true
        }

        val coroutineScope = rememberCoroutineScope()

        val backgroundAnimSpec = tween<Float>(durationMillis = exitAnimDuration.toInt(), easing = FastOutLinearInEasing)
        val slideInAnimSpec = tween<Float>(durationMillis = exitAnimDuration.toInt(), easing = FastOutLinearInEasing)

        // Used by both the Dialog's dismiss request (back press, and outside taps when enabled)
        // and the backdrop column's click, so every system-driven close takes the same animated
        // path.
        val onDismissRequest = {
            onClickDismissWithAnim(coroutineScope, onClickDismiss, onFinish, animateTrigger, exitAnimDuration)
            Unit
        }

        // usePlatformDefaultWidth = false lets the dialog window span the full screen width, so
        // the backdrop column covers the whole screen.
        Dialog(
            onDismissRequest = onDismissRequest,
            properties = DialogProperties(
                dismissOnBackPress = true,
                dismissOnClickOutside = dismissOnClickOutside,
                usePlatformDefaultWidth = false,
                securePolicy = SecureFlagPolicy.Inherit,
            )
        ) {
            // Backdrop alpha animates from 0 to 0.4 on open and back to 0 when the trigger goes
            // false.
            val backgroundOpacityAnimator: Float by animateFloatAsState(
                targetValue = if (animateTrigger.value) 0.4f else 0.0f,
                label = "backgroundOpacityAnimator",
                animationSpec = backgroundAnimSpec
            )

            // A fraction of how far the sheet is shown: 0 is fully hidden, 1 is fully in place.
            val slideInOffsetAnimator: Float by animateFloatAsState(
                targetValue = if (animateTrigger.value) 1f else 0f,
                label = "slideInOffsetAnimator",
                animationSpec = slideInAnimSpec
            )

            // The column fills the whole dialog window, so a tap anywhere outside the sheet lands
            // here and runs the animated dismiss, unless dismissOnClickOutside is false.
            Column(
                modifier = Modifier
                    .clickable(
                        enabled = dismissOnClickOutside,
                        onClick = onDismissRequest,
                        indication = null,
                        interactionSource = remember { MutableInteractionSource() }

                    )
                    .background(Color.Black.copy(alpha = backgroundOpacityAnimator))
                    .fillMaxSize(),
                verticalArrangement = Arrangement.Bottom
            ) {
                // The empty clickable consumes taps on the sheet itself, so they never reach the
                // backdrop's clickable and close the dialog.
                Column(
                    modifier = Modifier
                        .clickable(
                            onClick = {},
                            indication = null,
                            interactionSource = remember { MutableInteractionSource() }
                        )
                        .graphicsLayer {
                            // Shifts the drawn sheet down by the hidden fraction of its own
                            // height: with a height of 400 px, a fraction of 0 gives 400 px (off
                            // the bottom edge), 0.5 gives 200 px, and 1 gives 0. graphicsLayer
                            // moves only the drawing, so layout does not change while it animates.
                            this.translationY = (1 - slideInOffsetAnimator) * size.height
                        }
                        .shadow(4.dp)
                        .clip(RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp))
                        .fillMaxWidth()
                        .background(MaterialTheme.colors.background)
                        .padding(bottom = 32.dp, start = 16.dp, end = 16.dp, top = 8.dp)
                ) {
                    if (title != null) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            modifier = Modifier
                                .padding(horizontal = 8.dp, vertical = 4.dp)
                        ) {
                            Text(
                                text = title,
                                style = TextStyle(
                                    color = MaterialTheme.colors.primary,
                                    fontSize = 16.sp,
                                    fontWeight = FontWeight.Bold
                                )
                            )
                        }
                    }

                    // Content scrolls vertically within the sheet.
                    val state = rememberScrollState()
                    Column(
                        modifier = Modifier
                            .verticalScroll(state)
                            .fillMaxWidth()
                            .padding(vertical = 8.dp)
                    ) {
                        // The content receives a lambda that runs the same animated dismiss as
                        // Cancel, so it can close the sheet itself; onClickDismiss then onFinish
                        // run after the exit delay.
                        content {
                            onClickDismissWithAnim(
                                coroutineScope,
                                onClickDismiss,
                                onFinish,
                                animateTrigger,
                                exitAnimDuration
                            )
                        }
                    }

                    Row(
                        modifier = Modifier
                            .padding(vertical = 8.dp)
                            .fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceAround
                    ) {
                        // Cancel takes the dismiss path: onClickDismiss, then onFinish.
                        Button(
                            onClick = {
                                onClickDismissWithAnim(
                                    coroutineScope,
                                    onClickDismiss,
                                    onFinish,
                                    animateTrigger,
                                    exitAnimDuration
                                )
                            },
                            colors = ButtonDefaults.buttonColors(
                                backgroundColor = Color.Transparent,
                                contentColor = MaterialTheme.colors.error
                            )
                        ) {
                            Text("Cancel")
                        }
                        // OK takes its own path: onClickOk if present, then onFinish;
                        // onClickDismiss is not called.
                        Button(
                            onClick = {
                                onClickOkWithAnim(
                                    coroutineScope,
                                    onClickOk,
                                    onFinish,
                                    animateTrigger,
                                    exitAnimDuration
                                )
                            }
                        ) {
                            Text("OK")
                        }
                    }
                }
            }
        }

    }

    /**
     * Setting the trigger false retargets both animators toward hidden; the delay suspends for the
     * same duration, so the caller resumes once the sheet has slid out.
     */
    internal suspend fun animCloseDialog(
        animateTrigger: MutableState<Boolean>,
        exitAnimDuration: Long
    ) {
        animateTrigger.value = false
        delay(exitAnimDuration)
    }

    internal fun onClickDismissWithAnim(
        scope: CoroutineScope,
        onClickDismiss: () -> Unit,
        onFinish: () -> Unit,
        animateTrigger: MutableState<Boolean>,
        exitAnimDuration: Long,
    ) {
        // The scope comes from rememberCoroutineScope. If this composable leaves composition
        // before the delay ends, the coroutine is cancelled and neither callback runs. A sheet
        // already closing ignores further taps: the trigger goes false before the first suspension.
        if (!animateTrigger.value) return
        scope.async(start = CoroutineStart.UNDISPATCHED) {
            animCloseDialog(animateTrigger, exitAnimDuration)
            // Both callbacks run only after the exit animation, in this order: the caller's
            // dismiss handler first, then onFinish.
            onClickDismiss()
            onFinish()
        }
    }

    internal fun onClickOkWithAnim(
        scope: CoroutineScope,
        onClickOk: (() -> Unit)?,
        onFinish: () -> Unit,
        animateTrigger: MutableState<Boolean>,
        exitAnimDuration: Long,
    ) {
        // A sheet that is already closing ignores OK just as it ignores dismiss, so one close
        // cannot run both the OK and the dismiss callbacks.
        if (!animateTrigger.value) return
        // UNDISPATCHED runs animCloseDialog up to its delay inside this click handler, so the
        // trigger is already false when this function returns and a second tap hits the guard
        // above.
        scope.async(start = CoroutineStart.UNDISPATCHED) {
            animCloseDialog(animateTrigger, exitAnimDuration)
            // A null onClickOk is skipped; onFinish still runs.
            onClickOk?.invoke()
            onFinish()
        }
    }

    /**
     * Wraps content in a pull-to-refresh container. The refreshing flag is held here and passed,
     * with the scope, the minimum delay and onRefresh, to PageHelperPullRefreshLambda; both the
     * pull state and the indicator read the same flag.
     */
    @OptIn(ExperimentalMaterialApi::class)
    @Composable
    fun BuildPullRefreshBox(
        modifier: Modifier = Modifier,
        delay: Long = 500L,
        onRefresh: suspend () -> Unit,
        content: @Composable () -> Unit
    ) {
        val coroutineScope = rememberCoroutineScope()
        val refreshing = remember { mutableStateOf(false) }

        // The refresh runs off the main thread (PageHelperPullRefreshLambda); the indicator stays
        // visible for at least `delay` ms even when onRefresh returns at once.
        val state = rememberPullRefreshState(
            refreshing.value,
            onRefresh = PageHelperPullRefreshLambda(coroutineScope, delay, onRefresh, refreshing)
        )
        // Content is composed first and the indicator last, so the indicator draws on top,
        // centered at the top edge.
        Box(modifier.pullRefresh(state)) {
            content()
            PullRefreshIndicator(refreshing.value, state, Modifier.align(Alignment.TopCenter))
        }
    }

    /**
     * A full-width block with an optional caption above a bordered, rounded container for rows.
     * The caption uses the background's content color at half opacity.
     */
    @Composable
    fun BuildInfoListSection(
        modifier: Modifier = Modifier,
        caption: String? = null,
        content: @Composable () -> Unit
    ) {
        val cornerShape = RoundedCornerShape(8.dp)

        Column(
            modifier = modifier
                .fillMaxWidth()
        ) {
            if (caption != null) {
                Row(
                    modifier = Modifier
                        .padding(vertical = 4.dp)
                        .fillMaxWidth()
                ) {
                    Text(
                        text = caption,
                        style = TextStyle(
                            color = MaterialTheme.colors.contentColorFor(MaterialTheme.colors.background)
                                .copy(alpha = 0.5f),
                            fontSize = 16.sp,
                        )
                    )
                }
            }

            // The border and clip share cornerShape, so children, including row click ripples, are
            // cut to the same rounded outline the border traces.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .border(
                        BorderStroke(1.dp, UbiAppStyle.styleSheet.primaryBorderColor),
                        cornerShape
                    )
                    .clip(shape = cornerShape)
                    .padding(0.dp),
            ) {
                content()
            }
        }
    }

    /**
     * A label on the left and a value pushed to the right by the weighted spacer. A null value
     * shows "-", while the default empty string shows nothing. Passing onNavigate makes the row
     * clickable and adds a trailing chevron; without it the row ignores taps.
     */
    @Composable
    fun BuildInfoListRow(
        label: String,
        value: String? = "",
        labelStyle: TextStyle = LocalTextStyle.current,
        valueStyle: TextStyle = LocalTextStyle.current,
        onNavigate: (() -> Unit)? = null,
    ) {
        // clickable comes before padding, so the whole row, including its 12 dp padding, is the
        // tap target.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(enabled = onNavigate != null, onClick = onNavigate ?: {})
                .padding(12.dp),
        ) {
            Text(
                text = label,
                style = labelStyle,
            )
            Spacer(modifier = Modifier.weight(1.0f))
            Text(
                text = value ?: "-",
                style = valueStyle
            )
            if (onNavigate != null) {
                Icon(
                    painter = painterResource(id = R.drawable.ic_chevron_right_24),
                    contentDescription = "Logo",
                    tint = MaterialTheme.colors.contentColorFor(MaterialTheme.colors.background)
                )
            }
        }
    }

    @Composable
    fun BuildInfoListSpacer() {
        // Gives a fixed 32 dp gap in both directions, for use between sections.
        Spacer(modifier = Modifier.size(32.dp))
    }

    @Composable
    fun BuildInfoListDivider() {
        // Inset 12 dp on each side, matching the row padding, so the line aligns with row text.
        Divider(
            modifier = Modifier
                .padding(horizontal = 12.dp)
        )
    }

    @Composable
    fun BuildEmptyView() {
        // Shows a fixed "Empty View" text with no styling or sizing.
        Box(
            modifier = Modifier
        ) {
            Text(text = "Empty View")
        }
    }

    @Composable
    fun BuildLifecycleHandler(onEvent: (LifecycleOwner, Lifecycle.Event) -> Unit) {
        // rememberUpdatedState lets the observer always call the latest onEvent without
        // re-registering when the caller recomposes with a new lambda.
        val eventHandler = rememberUpdatedState(onEvent)
        val lifecycleOwner = rememberUpdatedState(LocalLifecycleOwner.current)
        // Keyed on the owner, so a change of lifecycle owner removes the old observer and
        // registers a new one on the new lifecycle.
        DisposableEffect(lifecycleOwner.value) {
            val lifecycle = lifecycleOwner.value.lifecycle
            val observer = LifecycleEventObserver { owner, event ->
                eventHandler.value(owner, event)
            }

            // A newly added observer is brought up to the lifecycle's current state, so onEvent
            // may receive events such as ON_CREATE, ON_START and ON_RESUME at once.
            lifecycle.addObserver(observer)
            // Runs when this composable leaves composition or the owner changes, so onEvent is not
            // called for a lifecycle this handler no longer follows.
            onDispose {
                lifecycle.removeObserver(observer)
            }
        }
    }

}
