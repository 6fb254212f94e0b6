package cn.seltedex.ubibot_mini_android.services.utils

object UbiUtils {
    /**
     * Turns a resource path such as avatar_base or c_icon_base into its image CDN URL (the account
     * "avatar" field shows the same path on static-oss.cdn.example), asking for the given size. A
     * null base gives null.
     */
    fun resourceUrl(base: String?, size: Int): String? {
        return base?.let { "https://static-oss.cdn.example/$it?size=$size" }
    }
}
