/*
 * Describes what a loading indicator shows: a type plus an optional title and message, with the
 * shared none value standing for no indicator.
 */
package cn.seltedex.ubibot_mini_android.base

data class UbiLoading(
    val type: UbiLoadingType                = UbiLoadingType.Default,

    val title: String?                      = null,
    val message: String?                    = null
) {
    companion object {
        enum class UbiLoadingType {
            Default,
            None
        }

        val none = UbiLoading(type = UbiLoadingType.None)
    }
}
