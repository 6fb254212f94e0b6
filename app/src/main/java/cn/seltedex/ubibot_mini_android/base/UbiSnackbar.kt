/*
 * Describes a snackbar to show: its type, its text, and a duration that defaults to 2500, with the
 * shared None value standing for no snackbar.
 */
package cn.seltedex.ubibot_mini_android.base

data class UbiSnackbar (
    val type: UbiSnackbarType   = UbiSnackbarType.Default,
    val message: String         = "",
    val duration: Long          = 2500
) {
    companion object {
        enum class UbiSnackbarType {
            Default,
            Error,
            None
        }

        val None = UbiSnackbar(type = UbiSnackbarType.None)
    }
}
