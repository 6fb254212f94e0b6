/*
 * Alert data with a required message, optional title and a no-op OK default.
 */
package cn.seltedex.ubibot_mini_android.base

data class UbiAlert(
    val title: String? = null,
    val message: String,
    val onClickOk: () -> Unit = {}
)
