/*
 * Holds the state of the channel charts screen and loads today's feeds summary for a channel.
 * setupWithChannel fetches on the IO dispatcher and copies the result, together with the channel,
 * into the current state. It then hands that state to updateScreen, which writes it to the flow on
 * the main dispatcher. Composables observe the flow through uiState, while visibleFields reads the
 * current state's channel directly.
 */
package cn.seltedex.ubibot_mini_android.pages.channels.tabs.charts

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.seltedex.ubibot_mini_android.base.errors.UbiError
import cn.seltedex.ubibot_mini_android.components.charts.UbiChannelFeeds
import cn.seltedex.ubibot_mini_android.domains.UbiChannel
import cn.seltedex.ubibot_mini_android.domains.UbiChannelField
import cn.seltedex.ubibot_mini_android.services.domain.UbiChannelService
import cn.seltedex.ubibot_mini_android.services.utils.UbiDialog
import java.time.LocalDate
import java.time.ZoneId
import java.util.Date
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ChannelChartsUiViewModel : ViewModel() {
    private val _uiState = MutableStateFlow(ChannelChartsUiState())
    private val uiStateFlow: StateFlow<ChannelChartsUiState> = _uiState.asStateFlow()

    @Composable
    fun uiState(): State<ChannelChartsUiState> {
        return uiStateFlow.collectAsState()
    }

    /**
     * Failures are shown in a dialog and not rethrown, and the previous state stays in place.
     * Cancellation is rethrown.
     */
    suspend fun setupWithChannel(channel: UbiChannel) = withContext(Dispatchers.IO) {
        try {
            val feeds = fetchFeeds(channel)
            // Copying from the current value keeps the state's other fields unchanged; feeds may
            // be null when the service returns none.
            val newUiState = _uiState.value.copy(
                channel = channel,
                feeds = feeds
            )
            // The write is launched on the main dispatcher and not awaited, so setupWithChannel
            // can return before the new state is visible.
            updateScreen(newUiState)
        } catch (err: Exception) {
            // Leaving the chart cancels the fetch; that is no error to show.
            if (err is CancellationException) throw err
            UbiDialog.showError(err)
        }
    }

    // Feeds summary for the current local day.
    @Throws(UbiError::class)
    private suspend fun fetchFeeds(channel: UbiChannel): UbiChannelFeeds? {
        val startDate = LocalDate.now()
        // Both bounds are midnights in the system zone, so on a day with a clock shift the range
        // spans 23 or 25 hours rather than 24.
        val startTime = Date.from(startDate.atStartOfDay(ZoneId.systemDefault()).toInstant())
        val endTime = Date.from(startDate.plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant())
        return UbiChannelService.fetchFeedsSummary(channel, startTime, endTime)
    }

    val visibleFields: List<UbiChannelField>
        get() {
            // Falls back to an empty list while the state holds no channel.
            return _uiState.value.channel?.visibleFields ?: listOf()
        }

    private fun updateScreen(newUiState: ChannelChartsUiState): Job {
        return viewModelScope.launch(Dispatchers.Main) {
            _uiState.update { newUiState }
        }
    }
}
