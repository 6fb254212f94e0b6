package cn.seltedex.ubibot_mini_android.pages.login

import cn.seltedex.ubibot_mini_android.services.UbiConstantService
import cn.seltedex.ubibot_mini_android.services.utils.UbiDialog

class LoginUiForgotSheet {
    private val dialog = UbiDialog
    suspend fun show() {
        // The reset page follows the server selected when show() runs.
        dialog.showBottomSheetForWebView(UbiConstantService.server.value.webForgot, LoginUiNoOp)
    }

}
