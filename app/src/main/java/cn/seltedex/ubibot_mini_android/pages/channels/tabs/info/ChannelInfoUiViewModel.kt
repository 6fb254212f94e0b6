/*
 * Builds the info tab's state once, from the channel passed to the constructor, and lets Compose
 * read it as state. Nothing in this class writes to the flow after construction.
 */
package cn.seltedex.ubibot_mini_android.pages.channels.tabs.info

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.lifecycle.ViewModel

import cn.seltedex.ubibot_mini_android.domains.UbiChannel

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class ChannelInfoUiViewModel (val channel: UbiChannel): ViewModel() {

    /**
     * The fields come from channel.visibleFields when the ViewModel is created.
     */
    private val _uiState = MutableStateFlow(ChannelInfoUiState(
        channel,
        channel.visibleFields
    ))

    private val uiStateFlow = _uiState.asStateFlow()

    /**
     * collectAsState is composable, so this can only be called while composing.
     */
    @Composable fun uiState() = uiStateFlow.collectAsState()

}
