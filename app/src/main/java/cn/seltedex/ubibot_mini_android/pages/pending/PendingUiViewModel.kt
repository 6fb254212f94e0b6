/*
 * Holds the pending page's state in a MutableStateFlow, exposes it read-only, and converts it to
 * Compose State for the UI.
 */
package cn.seltedex.ubibot_mini_android.pages.pending

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class PendingUiViewModel: ViewModel() {

    private val _uiState: MutableStateFlow<PendingUiState> =
        MutableStateFlow(PendingUiState(foo = ""))

    /**
     * asStateFlow gives a read-only view, so only this class can emit new states.
     */
    private val uiStateFlow: StateFlow<PendingUiState> = _uiState.asStateFlow()

    @Composable
    fun uiState(): State<PendingUiState> {
        // Must be called during composition; the caller starts with the current value and
        // recomposes on each later emission.
        return uiStateFlow.collectAsState()
    }

}
