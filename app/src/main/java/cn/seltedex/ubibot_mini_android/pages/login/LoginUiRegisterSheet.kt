package cn.seltedex.ubibot_mini_android.pages.login

import cn.seltedex.ubibot_mini_android.services.UbiConstantService
import cn.seltedex.ubibot_mini_android.services.utils.UbiDialog

class LoginUiRegisterSheet {
    private val dialog = UbiDialog
    suspend fun show() {
        // The register page follows the server selected when show() runs.
        dialog.showBottomSheetForWebView(UbiConstantService.server.value.webRegister, LoginUiNoOp)
    }

}
