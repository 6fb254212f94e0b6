package cn.seltedex.ubibot_mini_android.pages.channels

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.seltedex.ubibot_mini_android.services.UbiInjectService
import cn.seltedex.ubibot_mini_android.services.UbiWidgetService
import cn.seltedex.ubibot_mini_android.services.domain.UbiChannelService
import cn.seltedex.ubibot_mini_android.services.utils.UbiDialog
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class ChannelsListUiViewModel : ViewModel() {
    private val _uiState = MutableStateFlow(ChannelsListUiState())
    val uiState: StateFlow<ChannelsListUiState> = _uiState.asStateFlow()
    
    /**
     * Must never run on the main thread, because runBlocking on Dispatchers.Main would wait for
     * the very thread it blocks. Any failure but cancellation, including a failed context lookup
     * after the list is published, goes to the error dialog.
     */
    suspend fun loadDataSync() {
        try {
            val data = UbiChannelService.list()
            // Publish the new list on the main thread before refreshing widgets
            runBlocking(Dispatchers.Main) {
                _uiState.value = _uiState.value.copy(data)
            }
            UbiWidgetService
                .notifyWidgetsUpdate(
                    UbiInjectService.dict.get(
                        "applicationContext" to Context::class
                    ) as Context
                )

        } catch (e: Exception) {
            if (e is CancellationException) throw e
            UbiDialog.showError(e)
        }
    }        

    fun reload() {
        // IO keeps the list request off the main thread and satisfies loadDataSync's threading
        // rule.
        viewModelScope.launch(Dispatchers.IO) {
            loadDataSync()
        }
    }
}
