/*
 * Shows a web page inside a bottom sheet, with a progress bar drawn above it. The composable keeps
 * a web view state for the URL, turns that state's loading state into a progress fraction on each
 * recomposition, and passes that fraction to a full-width linear indicator placed before the
 * WebView.
 */
package cn.seltedex.ubibot_mini_android.services.utils

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.google.accompanist.web.LoadingState
import com.google.accompanist.web.WebView
import com.google.accompanist.web.rememberWebViewState

class WebViewBottomSheetContent(
    private val urlString: String
) {
    @Composable
    operator fun invoke(close: () -> Unit) {
        // The state is remembered across recompositions, so each pass reads the page's current
        // loading state.
        val state = rememberWebViewState(urlString)
        // A plain var, recomputed on each recomposition from loadingState. Initializing leaves it
        // at 0.
        var loadingProgress = 0F
        when (state.loadingState) {
            is LoadingState.Loading -> {
                // loadingState is a property read, so Kotlin won't smart-cast it; an explicit cast
                // is needed.
                loadingProgress = (state.loadingState as LoadingState.Loading).progress
            }

            is LoadingState.Finished -> {
                // A finished load shows a full bar, even if the last reported progress was lower.
                loadingProgress = 1F
            }

            else -> {}
        }

        LinearProgressIndicator(
            progress = loadingProgress,
            modifier = Modifier.fillMaxWidth(),
            color = MaterialTheme.colors.primary,
        )

        // With captureBackPresses false, back presses go to the enclosing screen instead of the
        // page history; the client is remembered so one instance is kept across recompositions.
        WebView(
            state = state,
            modifier = Modifier.fillMaxSize(),
            captureBackPresses = false,
            onCreated = WebViewLoadingSetup,
            client = remember { HideNavWebViewClient() },
            factory = UbiWebViewFactory
        )
    }
}
