package cn.seltedex.ubibot_mini_android.pages.login

/**
 * The text typed into the login fields; a data class, so the view model updates it with copy().
 */
data class LoginUiState(
    val username: String = "",
    val password: String = ""
)
