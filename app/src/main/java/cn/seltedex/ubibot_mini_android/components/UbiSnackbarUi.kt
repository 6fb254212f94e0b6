/*
 * Renders a Material Snackbar for the given SnackbarData, with the background color chosen by the
 * caller instead of the default.
 */
package cn.seltedex.ubibot_mini_android.components

import androidx.compose.material.Snackbar
import androidx.compose.material.SnackbarData
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
fun UbiSnackbarUi(data: SnackbarData, backgroundColor: Color) {
    Snackbar(snackbarData = data, backgroundColor = backgroundColor)
}
