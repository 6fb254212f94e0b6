/*
 * Keeps a light/dark flag that decides which style sheet styleSheet returns, and offers color
 * matrices for recoloring images. SetupTheme has to run before styleSheet is read, because the
 * flag starts out false.
 */
package cn.seltedex.ubibot_mini_android.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.ColorMatrix

object UbiAppStyle {
    private var isDarkTheme: Boolean = false

    @Composable
    fun SetupTheme(isDarkTheme: Boolean) {
        // The parameter shadows the field, so this. is needed to store it.
        this.isDarkTheme = isDarkTheme
    }

    val styleSheet: StyleSheet
        get() = if (isDarkTheme) styleSheetDark else styleSheetLight

    object Matrix {
        val normal = ColorMatrix().apply {
            setToSaturation(1f)
        }

        val gray = ColorMatrix().apply {
            setToSaturation(0f)
        }

        /**
         * Sets RGB to the constant 255 and alpha to the clamped sum of all input channels, so
         * pixel (10,0,0,0) gets alpha 10 and only (0,0,0,0) stays invisible.
         */
        val MonotoneWhite = ColorMatrix().also { s ->
            s.set(
                ColorMatrix(
                    floatArrayOf(
                        0f, 0f, 0f, 0f, 255f,
                        0f, 0f, 0f, 0f, 255f,
                        0f, 0f, 0f, 0f, 255f,
                        1f, 1f, 1f, 1f, 0f
                    )
                )
            )
        }

        /**
         * Uses the same alpha rule as MonotoneWhite, with RGB fixed at 0.
         */
        val MonotoneBlack = ColorMatrix().also { s ->
            s.set(
                ColorMatrix(
                    floatArrayOf(
                        0f, 0f, 0f, 0f, 0f,
                        0f, 0f, 0f, 0f, 0f,
                        0f, 0f, 0f, 0f, 0f,
                        1f, 1f, 1f, 1f, 0f
                    )
                )
            )
        }
    }
}
