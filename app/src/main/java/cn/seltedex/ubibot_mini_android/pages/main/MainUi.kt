/*
 * Shows the main screen: it collects MainUiViewModel's state and places a Scaffold inside the app
 * theme and a full-size Surface. The snackbar host and content slots come from
 * ComposableSingletonsMainUiKt, so the visible content is defined there rather than in this
 * function.
 */
package cn.seltedex.ubibot_mini_android.pages.main

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.SnackbarHost
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.Surface
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.lifecycle.viewmodel.compose.viewModel

import cn.seltedex.ubibot_mini_android.ui.theme.UbiBotConnectTheme

@Composable
fun MainUi(
    modifier: Modifier = Modifier,
    model: MainUiViewModel = viewModel()
) {
    // A surface container using the 'background' color from the theme
    val scope = rememberCoroutineScope()
    // collectAsState subscribes to the view model's StateFlow, so each new MainUiState causes
    // recomposition; the `by` delegate reads the current value.
    val uiState by model.uiState.collectAsState()
    val scaffoldState = rememberScaffoldState(snackbarHostState = SnackbarHostState())

    // Wrapping in the theme first lets MaterialTheme.colors below resolve to the app's colors.
    UbiBotConnectTheme {
        Surface(modifier = modifier.fillMaxSize(), color = MaterialTheme.colors.background) {
            // The same modifier also sizes the Surface, so both fill the available space.
            Scaffold(
                modifier = modifier.fillMaxSize(),
                scaffoldState = scaffoldState,
                snackbarHost = ComposableSingletonsMainUiKt.snackbarHost,
                content = ComposableSingletonsMainUiKt.content,
            )
        }
    }
}


/**
 * Preview calls MainUi with its default viewModel(), so it renders the initial MainUiState.
 */
@Composable
@Preview(showBackground = true)
fun MainUiPreview() {
    UbiBotConnectTheme {
        MainUi()
    }
}
