/*
 * Bottom-sheet data whose content lambda receives a callback; the OK action is optional and
 * outside-tap dismissal is on by default.
 */
package cn.seltedex.ubibot_mini_android.base

import androidx.compose.runtime.Composable

data class UbiBottomSheet(
    val title: String? = null,
    val content: @Composable (() -> Unit) -> Unit,
    val dismissOnClickOutside: Boolean = true,
    val onClickOk: (() -> Unit)? = null,
    val onClickDismiss: () -> Unit,
)
