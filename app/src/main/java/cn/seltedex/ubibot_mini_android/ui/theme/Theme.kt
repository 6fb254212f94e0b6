/*
 * Wraps content in MaterialTheme with a dark or light palette, the shared Typography and shapes,
 * after switching the app style to the same mode. Both palettes set identical primary, variant and
 * secondary colors, so they differ only in the defaults darkColors and lightColors supply.
 */
package cn.seltedex.ubibot_mini_android.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.MaterialTheme
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable

private val DarkColorPalette = darkColors(
    primary = lightBlue500,
    primaryVariant = lightBlue700,
    secondary = teal200
)

private val LightColorPalette = lightColors(
    primary = lightBlue500,
    primaryVariant = lightBlue700,
    secondary = teal200
)

@Composable
fun UbiBotConnectTheme(darkTheme: Boolean = isSystemInDarkTheme(), content: @Composable() () -> Unit) {
    val colors = if (darkTheme) {
        DarkColorPalette
    } else {
        LightColorPalette
    }
    // Set before the content composes, so it reads the style sheet of this theme.
    UbiAppStyle.SetupTheme(darkTheme)
    MaterialTheme(
        colors = colors,
        typography = Typography,
        shapes = shapes,
        content = content
    )

}
