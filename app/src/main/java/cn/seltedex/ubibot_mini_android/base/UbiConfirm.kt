/*
 * Confirm-dialog data with a suspending OK action and a no-op cancel default.
 */
package cn.seltedex.ubibot_mini_android.base

data class UbiConfirm(
    val title: String? = null,
    val message: String,
    val okButtonText: String = "OK",
    val onClickOk: suspend () -> Unit,
    val onClickCancel: () -> Unit = {},
)
