/*
 * Loads the auth token and channel list for a widget configuration screen and exposes them as
 * Compose state, along with loading and error flags. Creating the model starts the load from init.
 * The network work runs on the IO dispatcher in viewModelScope, and each state write is posted
 * back to the main dispatcher. The screen reads channels and records the chosen channel through
 * updateExpectChannelId, while showError and hideError set and clear the message.
 */
package cn.seltedex.ubibot_mini_android.widgets

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.seltedex.ubibot_mini_android.base.errors.UbiError
import cn.seltedex.ubibot_mini_android.domains.UbiChannel
import cn.seltedex.ubibot_mini_android.services.domain.UbiAuthService
import cn.seltedex.ubibot_mini_android.services.domain.UbiChannelService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class UbiAppWidgetConfigureUiViewModel : ViewModel() {
    private val _uiState = MutableStateFlow(UbiAppWidgetConfigureUiState())
    val uiState = _uiState.asStateFlow()

    var loading by mutableStateOf(false)
    var errorMessage: String? by mutableStateOf(null)
    var channels: List<UbiChannel> by mutableStateOf(listOf())
        private set
    var token: String? by mutableStateOf(null)
    var expectChannelId: String? by mutableStateOf(null)
        private set

    fun showError(error: Exception) {
        // A missing localized message falls back to fixed text, so the error stays non-null and
        // visible.
        errorMessage = error.localizedMessage ?: "Unknown error"
    }

    fun hideError() {
        errorMessage = null
    }

    fun updateExpectChannelId(expectChannelId: String?) {
        this.expectChannelId = expectChannelId
    }

    /**
     * Returns the Job at once; the body runs later on IO, so callers do not wait for the data.
     */
    private suspend fun loadData() = viewModelScope.launch(Dispatchers.IO) {
        viewModelScope.launch(Dispatchers.Main) { loading = true }

        try {
            val token = UbiAuthService.getToken()
            // Without a token the channel request is skipped, and the exception reaches the catch
            // below, where it becomes the error message.
            if (token == null) {
                throw IllegalStateException(
                    UbiError(
                        type = UbiError.Type.InvalidAuthentication
                    ).toString()
                )
            }
            viewModelScope.launch(Dispatchers.Main) {
                this@UbiAppWidgetConfigureUiViewModel.token = token
            }

            val channels = UbiChannelService.list()
            viewModelScope.launch(Dispatchers.Main) {
                this@UbiAppWidgetConfigureUiViewModel.channels = channels
            }
        } catch (err: Exception) {
            viewModelScope.launch(Dispatchers.Main) {
                showError(err)
            }
        } finally {
            // Posted from finally so loading clears on both success and failure.
            viewModelScope.launch(Dispatchers.Main) { loading = false }
        }
    }

    init {
        // The job loadData starts belongs to viewModelScope, not to runBlocking, so this block
        // returns as soon as the job is launched.
        runBlocking {
            loadData()
        }
    }
}
