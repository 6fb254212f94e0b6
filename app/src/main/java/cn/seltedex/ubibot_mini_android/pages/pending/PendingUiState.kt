/*
 * Immutable snapshot of the pending page's state, carried by PendingUiViewModel's flow.
 */
package cn.seltedex.ubibot_mini_android.pages.pending

data class PendingUiState(
    val foo: String
)
