/*
 * Holds the account screen's state and its actions. A StateFlow of MeUiState starts with a null
 * account and is filled by a fetch that starts at construction and again on reload. The sign-out,
 * privacy and delete-account actions each run on the IO dispatcher in viewModelScope. Each one
 * passes a confirm dialog or a web-view bottom sheet to UbiDialog, and load errors are shown
 * through UbiDialog as well.
 */
package cn.seltedex.ubibot_mini_android.pages.account

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.seltedex.ubibot_mini_android.R
import cn.seltedex.ubibot_mini_android.base.UbiConfirm
import cn.seltedex.ubibot_mini_android.services.UbiConstantService
import cn.seltedex.ubibot_mini_android.services.UbiInjectService
import cn.seltedex.ubibot_mini_android.services.domain.UbiAccountService
import cn.seltedex.ubibot_mini_android.services.domain.UbiAuthService
import cn.seltedex.ubibot_mini_android.services.utils.UbiDialog
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class MeUiViewModel : ViewModel() {
    private val _uiState = MutableStateFlow(MeUiState(null))
    val uiState: StateFlow<MeUiState> = _uiState.asStateFlow()

    init {
        reload()
    }

    suspend fun loadDataSync() {
        try {
            val account = UbiAccountService.getAccount()

            // copy keeps the other fields of the current state and replaces only account.
            _uiState.value = _uiState.value.copy(
                account = account,
            )
        } catch (e: Exception) {
            // Cancellation is rethrown so that clearing the ViewModel stops the coroutine instead
            // of showing it as an error dialog.
            if (e is CancellationException) throw e
            UbiDialog.showError(e)
        }
    }

    fun reload() {
        viewModelScope.async(Dispatchers.IO) {
            loadDataSync()
        }
    }

    fun signout(): Job = viewModelScope.launch(Dispatchers.IO) {
        // The cast throws if nothing is registered under this key or if the value is not a
        // Context.
        val applicationContext = UbiInjectService.dict[Pair("applicationContext", Context::class)] as Context

        val message = applicationContext.getString(R.string.meUi_label_confirmSignOut)
        val confirmText = applicationContext.getString(R.string.meUi_btn_okSignOut)
        // logout runs only when the user taps the ok button.
        val confirm = UbiConfirm(
            message = message,
            okButtonText = confirmText,
            onClickOk = { UbiAuthService.logout() },
        )

        UbiDialog.showConfirm(confirm)
    }

    fun onClickPrivacy(): Job = viewModelScope.launch(Dispatchers.IO) {
        val url = UbiConstantService.server.value.webPrivacy

        UbiDialog.showBottomSheetForWebView(
            url = url,
            onDismiss = {}
        )
    }

    fun onClickDeleteAccount(): Job = viewModelScope.launch(Dispatchers.IO) {
        val token = UbiAuthService.getToken()

        // Without a token, no sheet opens and the tap does nothing.
        if (token != null) {
            val url = UbiConstantService.server.value.makeDeleteAccountUrl(token)

            UbiDialog.showBottomSheetForWebView(
                url = url,
                onDismiss = {}
            )
        }
    }
}
