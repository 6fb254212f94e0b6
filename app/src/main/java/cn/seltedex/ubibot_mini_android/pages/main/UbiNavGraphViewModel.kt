/*
 * Keeps nav graph state in a private flow and offers it to callers only through a composable
 * function that collects it.
 */
package cn.seltedex.ubibot_mini_android.pages.main

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.lifecycle.ViewModel

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class UbiNavGraphViewModel : ViewModel() {

    /**
     * The private StateFlow exposes the state without giving outside code a way to change it.
     */
    private val _uiState = MutableStateFlow(UbiNavGraphState(foo = ""))
    private val uiStateFlow: StateFlow<UbiNavGraphState> = _uiState.asStateFlow()

    @Composable
    fun uiState() = uiStateFlow.collectAsState()


}
