/*
 * Fetches one channel by id for the channel view screen and publishes it through a state flow that
 * Compose collects. Every load runs in a new coroutine in viewModelScope on the IO dispatcher. A
 * load starts from init and again on each reload. loadDataSync reads the id from the current
 * state, fetches it with UbiChannelService.view and copies the result into the state. A missing id
 * or a failed fetch goes to UbiDialog.showError and is not thrown.
 */
package cn.seltedex.ubibot_mini_android.pages.channels.view

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import cn.seltedex.ubibot_mini_android.base.errors.UbiError
import cn.seltedex.ubibot_mini_android.domains.UbiChannel
import cn.seltedex.ubibot_mini_android.services.domain.UbiChannelService
import cn.seltedex.ubibot_mini_android.services.utils.UbiDialog

import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class ChannelViewUiViewModel(expectChannelId: String?): ViewModel() {

    private val _uiState = MutableStateFlow(ChannelViewUiState(
        expectChannelId,
        null
    ))

    private val uiStateFlow = _uiState.asStateFlow()

    @Composable fun uiState() = uiStateFlow.collectAsState()

    init {
        // Loading starts as soon as the ViewModel is built, so the first state the UI sees has a
        // null channel.
        loadData()
    }

    private fun loadData() {
        // Because the coroutine belongs to viewModelScope, clearing the ViewModel cancels any
        // fetch still running.
        viewModelScope.async (Dispatchers.IO) {
            loadDataSync()
        }
    }

    suspend fun loadDataSync() {
        // 没有频道号，返回错误
        val expectChannelId = _uiState.value.expectChannelId
        if (expectChannelId == null) {
            // With no id there is nothing to fetch, so the state is left as it is and the channel
            // stays null.
            return UbiDialog.showError(UbiError(null, "No expected channel id."))
        }

        // 加载数据
        val channel:UbiChannel?
        try {
            channel = UbiChannelService.view(expectChannelId)

            // 更新UI
            _uiState.value = _uiState.value.copy(
                channel = channel
            )
        } catch (e: Exception) {
            // On failure the previous channel is kept; leaving the screen cancels quietly.
            if (e is CancellationException) throw e
            return UbiDialog.showError(e)
        }
    }

    /* 刷新
  --------------------------------------------------------------------------------------------------*/
    fun reload() {
        // Each call starts another fetch. Overlapping fetches are not merged, so whichever
        // finishes last sets the channel.
        loadData()
    }
}
