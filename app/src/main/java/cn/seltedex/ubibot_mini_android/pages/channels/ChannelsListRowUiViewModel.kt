/*
 * Copies one channel's visible fields into a state flow as soon as the view model is created, and
 * shows any error in a dialog.
 */
package cn.seltedex.ubibot_mini_android.pages.channels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import cn.seltedex.ubibot_mini_android.domains.UbiChannel
import cn.seltedex.ubibot_mini_android.services.utils.UbiDialog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class ChannelsListRowUiViewModel(private val channel: UbiChannel) : ViewModel() {
    /**
     * Starts with fields null, so collectors see an empty row before loadData has run.
     */
    private val _uiState: MutableStateFlow<ChannelsListRowUiState> = MutableStateFlow(ChannelsListRowUiState())
    val uiState: StateFlow<ChannelsListRowUiState> = _uiState.asStateFlow()

    init {
        loadData()
    }

    private fun loadData() {
        // This runs on the IO dispatcher inside viewModelScope, so it is cancelled when the view
        // model is cleared.
        viewModelScope.async(Dispatchers.IO) {
            try {
                val state = _uiState.value.copy(
                    fields = channel.visibleFields
                )
                _uiState.value = state
            } catch (e: Exception) {
                // On failure the state keeps fields null, and the exception is passed to
                // UbiDialog.
                UbiDialog.showError(e)
            }
        }
    }
}
