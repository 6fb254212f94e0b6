/*
 * Holds the login screen's state in a private StateFlow and runs login and server selection as
 * coroutines on viewModelScope. Text edits replace the whole LoginUiState through copy. login
 * reads the latest username and password from that state, so field updates must happen before
 * login is called. Both login and determineServer fetch the application Context from
 * UbiInjectService's dictionary to label the loading dialog. changeRegion shows a sheet that is
 * given this model.
 */
package cn.seltedex.ubibot_mini_android.pages.login

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.seltedex.ubibot_mini_android.R
import cn.seltedex.ubibot_mini_android.base.UbiServer
import cn.seltedex.ubibot_mini_android.base.errors.UbiError
import cn.seltedex.ubibot_mini_android.services.UbiConfigService
import cn.seltedex.ubibot_mini_android.services.UbiConstantService
import cn.seltedex.ubibot_mini_android.services.UbiInjectService
import cn.seltedex.ubibot_mini_android.services.domain.UbiAuthService
import cn.seltedex.ubibot_mini_android.services.utils.UbiDialog
import cn.seltedex.ubibot_mini_android.services.utils.UbiLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class LoginUiViewModel : ViewModel() {
    /**
     * Only this class can write the state; screens read it through uiState.
     */
    private val _uiState: MutableStateFlow<LoginUiState> = MutableStateFlow(LoginUiState())
    private val uiStateFlow: StateFlow<LoginUiState> = _uiState.asStateFlow()

    init {
        reset()
    }

    private fun reset() {

    }

    @Composable
    fun uiState(): State<LoginUiState> {
        // collectAsState has to run inside composition, so this function is @Composable. The
        // returned State triggers recomposition on each new LoginUiState.
        return uiStateFlow.collectAsState()
    }

    override fun onCleared() {
        super.onCleared()
    }

    fun login() {
        viewModelScope.async(Dispatchers.IO) {
            val username = _uiState.value.username
            val password = _uiState.value.password
            // If either field is empty, the AuthInfoEmpty error is shown and the coroutine returns
            // before any loading label or call to UbiAuthService.
            if ((username == "") || (password == "")) {
                UbiDialog.showError(
                    ubiError = UbiError(
                        type = UbiError.Type.AuthInfoEmpty
                    )
                )
                UbiDialog.hideLoading()
                return@async
            }
            // The `as Context` cast throws if no entry exists under this key.
            val applicationContext = UbiInjectService.dict[Pair("applicationContext", Context::class)] as Context
            UbiDialog.showLoading(label = applicationContext.getString(R.string.login_label_authenticating))
            delay(250)
            try {
                // Any Exception thrown here becomes an InvalidAuthentication dialog carrying its
                // message, or an empty detail when the message is null. The finally block hides
                // the loading dialog on both paths.
                UbiAuthService.login(username, password)
            } catch (ex: java.lang.Exception) {
                UbiDialog.showError(
                    ubiError = UbiError(
                        type = UbiError.Type.InvalidAuthentication,
                        detail = ex.message ?: "",
                    )
                )
            } finally {
                UbiDialog.hideLoading()
            }
        }
    }

    fun updateUsername(username: String) {
        val newUsername = username.filter {
            it.isLetterOrDigit() || (it == '@') || (it == '.') || (it == '_') || (it == '-')
        }
        _uiState.value = _uiState.value.copy(username = newUsername)
    }

    fun updatePassword(password: String) {
        // The password is stored as typed, with no filtering.
        _uiState.value = _uiState.value.copy(password = password)
    }

    fun switchServer(server: UbiServer) {
        // The update runs on viewModelScope, so it is cancelled if this model is cleared before it
        // finishes.
        viewModelScope.launch {
            UbiConstantService.updateByServer(server)
        }
    }

    /**
     * Opens the select sheet of all servers; the pick goes to switchServer.
     */
    suspend fun changeRegion(context: Context) {
        LoginUiRegionSheet(context, this).show()
    }

    fun determineServer() {
        viewModelScope.async(Dispatchers.IO) {
            UbiLog.i("Determining server...")
            val applicationContext = UbiInjectService.dict[Pair("applicationContext", Context::class)] as Context
            UbiDialog.showLoading(label = applicationContext.getString(R.string.login_label_determiningServer))
            val server = UbiConfigService.determineServer()
            // The detected server is applied the same way switchServer applies a picked one.
            UbiConstantService.updateByServer(server = server)
            UbiDialog.hideLoading()
            UbiLog.i("Determining server...Done")
        }
    }
}
