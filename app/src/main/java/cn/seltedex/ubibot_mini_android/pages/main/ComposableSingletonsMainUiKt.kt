/*
 * Keeps composable lambdas as object-level values, so each is created once and the same instance
 * is reused. `content` pads its Box by the given insets and layers the navigation graph under the
 * `UbiApp` overlays. `mainUiOnSurface` draws `mainUi` on a full-size Surface that uses the theme's
 * background color.
 */
package cn.seltedex.ubibot_mini_android.pages.main

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import cn.seltedex.ubibot_mini_android.UbiApp

object ComposableSingletonsMainUiKt {

    internal val snackbarHost: @Composable (SnackbarHostState) -> Unit = {
        UbiApp.snackbar.Compose(it)
    }

    internal val content: @Composable (PaddingValues) -> Unit = {
        Box(Modifier.padding(it)) {
            // Box draws its children in call order, so each overlay lies above the navigation
            // graph and above the overlays called before it, with loading on top.
            UbiNavGraph()
            UbiApp.bottomSheet.Compose()
            UbiApp.confirm.Compose()
            UbiApp.alert.Compose()
            UbiApp.loading.Compose()
        }
    }

    internal val mainUi: @Composable () -> Unit = {
        MainUi()
    }

    internal val mainUiOnSurface: @Composable () -> Unit = {
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = MaterialTheme.colors.background,
            content = mainUi
        )
    }
}
