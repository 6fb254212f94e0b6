/*
 * Owns the main screen's state in a flow that starts from a default MainUiState and exposes it
 * read-only to the UI.
 */
package cn.seltedex.ubibot_mini_android.pages.main

import androidx.lifecycle.ViewModel

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class MainUiViewModel : ViewModel() {
    private val _uiState = MutableStateFlow(MainUiState())
    /**
     * asStateFlow gives readers a view that cannot emit, so only this class can replace the state.
     */
    val uiState: StateFlow<MainUiState> = _uiState.asStateFlow()


}
