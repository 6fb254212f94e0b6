package cn.seltedex.ubibot_mini_android.pages.test

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.seltedex.ubibot_mini_android.services.domain.UbiAuthService
import cn.seltedex.ubibot_mini_android.services.utils.UbiDialog
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

// View model for the test page
class TestUiViewModel : ViewModel() {
  private val _uiState : MutableStateFlow<TestUiState> = MutableStateFlow(TestUiState())
  /**
   * The UI gets a read-only view, so only this view model can change the state.
   */
  val uiState : StateFlow<TestUiState> = _uiState.asStateFlow()


  /**
   * Runs on the IO dispatcher in viewModelScope and returns at once. Clearing the view model
   * cancels an unfinished logout; a failed one is shown.
   */
  fun logout(){
    viewModelScope.launch(Dispatchers.IO) {
      try {
        UbiAuthService.logout()
      } catch (e: Exception) {
        if (e is CancellationException) throw e
        UbiDialog.showError(e)
      }
    }
  }





}
