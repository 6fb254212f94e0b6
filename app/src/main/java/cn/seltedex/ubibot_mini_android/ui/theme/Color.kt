/*
 * Shared palette colors, as fully opaque ARGB hex, used by the style sheets.
 */
package cn.seltedex.ubibot_mini_android.ui.theme

import androidx.compose.ui.graphics.Color

val lightBlue500 = Color(0xFF03A9F4)
val lightBlue700 = Color(0xFF0288D1)
val teal200 = Color(0xFF03DAC5)
