/*
 * Lets the user pick a server region in a bottom sheet: each entry of UbiServer.allServers is
 * listed by its label, and the chosen server goes to the view model's switchServer.
 */
package cn.seltedex.ubibot_mini_android.pages.login

import android.content.Context

import cn.seltedex.ubibot_mini_android.R
import cn.seltedex.ubibot_mini_android.base.UbiServer
import cn.seltedex.ubibot_mini_android.services.utils.UbiDialog

class LoginUiRegionSheet(
    private val context: Context,
    private val loginUiViewModel: LoginUiViewModel
) {
    private val dialog = UbiDialog
    suspend fun show() {
        dialog.showBottomSheetForSelect(
            context.getString(R.string.change_region_title),
            UbiServer.allServers,
            { it.label },
            { loginUiViewModel.switchServer(it) }
        )
    }
}
