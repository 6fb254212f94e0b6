/*
 * Renders the pending page as a full-screen box whose only content is a loading placeholder at its
 * top-left corner, while reading its state from PendingUiViewModel.
 */
package cn.seltedex.ubibot_mini_android.pages.pending

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import cn.seltedex.ubibot_mini_android.components.placeholder.UbiLoadingPlaceHolder

/**
 * The default viewModel() ties the view model to the nearest ViewModelStoreOwner, so
 * recompositions reuse one instance.
 */
@Composable
fun PendingUi(
    modifier: Modifier = Modifier,
    pendingUiViewModel: PendingUiViewModel = viewModel()
){

    // Subscribes to the view model's state, so each new emitted state triggers recomposition.
    val uiState by pendingUiViewModel.uiState()
    Box(
        modifier = modifier
            .fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ){
        UbiLoadingPlaceHolder()
    }





}
