/*
 * Holds the chart's selected field in a state flow that Compose reads through uiState().
 * setupLaunchedParams takes the first visible field of the feeds and passes it to
 * onChangeTargetField, which copies the current state and gives it to updateScreen to publish on
 * the main dispatcher.
 */
package cn.seltedex.ubibot_mini_android.components.charts

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.seltedex.ubibot_mini_android.domains.UbiChannelField
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class UbiSystemLineChartViewModel : ViewModel() {

    private val _uiState = MutableStateFlow(UbiSystemLineChartViewState())

    private val uiStateFlow: StateFlow<UbiSystemLineChartViewState> = _uiState.asStateFlow()

    @Composable
    fun uiState(): State<UbiSystemLineChartViewState> = uiStateFlow.collectAsState()

    suspend fun setupLaunchedParams(feeds: UbiChannelFeeds) {
        withContext(Dispatchers.IO) {
            // With no visible fields, firstOrNull gives null and the state is left unchanged.
            feeds.channel.visibleFields.firstOrNull()?.let {
                onChangeTargetField(it)
            }
        }
    }

    fun onChangeTargetField(targetField: UbiChannelField) {
        updateScreen(
            newUiState = _uiState.value.copy(targetField = targetField)
        )
    }

    suspend fun test(feeds: UbiChannelFeeds) {
        withContext(Dispatchers.IO) {
            println(
                "test: $feeds"
            )
        }
    }

    /**
     * Returns the launched Job, and the new state is written later on the main thread, so
     * _uiState.value read right after the call may still hold the old state.
     */
    private fun updateScreen(newUiState: UbiSystemLineChartViewState) =
        viewModelScope.launch(Dispatchers.Main) {
            _uiState.update { newUiState }
        }


}
