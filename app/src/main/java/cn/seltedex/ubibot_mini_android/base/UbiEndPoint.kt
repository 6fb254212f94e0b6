/*
 * Constant URLs for the web API, the account-deletion page and the privacy, register and
 * forgot-password pages, split into a China set and an international set.
 */
package cn.seltedex.ubibot_mini_android.base

@Suppress("SpellCheckingInspection")
internal object UbiEndPoint {
    const val WebEndPointCN = "https://webapi.cn.sensorhub.example"
    const val WebEndPointCOM = "https://webapi.sensorhub.example"

    /**
     * The URL ends inside the hash route's query string, so a caller adds the token with '&' and
     * not '?'.
     */
    const val WebDeleteAccountCN = "https://console.cn.sensorhub.example/?mode=simplify&login_type=token&login_force=true#/settings?type=safety"
    const val WebDeleteAccountCOM = "https://console.sensorhub.example/?mode=simplify&login_type=token&login_force=true#/settings?type=safety"

    const val WebPrivacyCOM = "https://www.sensorhub.example/privacy/"
    const val WebRegisterCOM = "https://console.sensorhub.example/register/"
    const val WebForgotCOM = "https://console.sensorhub.example/register/forget-password.html"
}
