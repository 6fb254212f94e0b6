/*
 * Collects string tags that name UI elements such as the login fields, the navigation tabs and the
 * screens, grouped by area. Each value equals its constant's name, so two tags clash only if two
 * names do.
 */
package cn.seltedex.ubibot_mini_android.base

object UbiTags {
    // cmn
    const val Ok = "Ok"
    const val Cancel = "Cancel"

    const val Loading = "Loading"
    const val AuthedUi = "AuthedUi"
    /**
     * A child element's tag joins its parent's tag and its own name with an underscore.
     */
    const val AuthedUi_AuthedUiBottomBar = "AuthedUi_AuthedUiBottomBar"

    // login
    const val LoginUi_username = "LoginUi_username"
    const val LoginUi_password = "LoginUi_password"
    const val LoginUi_btn_login = "LoginUi_btn_login"

    // tabs
    const val UbiNavTabs_Me = "UbiNavTabs_Me"
    const val UbiNavTabs_Channels = "UbiNavTabs_Channels"
    const val UbiNavTabs_Discover = "UbiNavTabs_Discover"
    const val UbiNavTabs_Inbox = "UbiNavTabs_Inbox"

    // Group me
    const val MeUi = "MeUi"

    // Channels page
    const val ChannelsListUi = "ChannelsListUi"

}
