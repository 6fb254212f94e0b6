/*
 * Defines the light and dark style sheets, which hold the app's named colors, text styles, gaps
 * and chart colors. The dark sheet is a copy of the light one that changes only the border colors,
 * the bar colors, the secondary text and the axis label colors. Every value it does not override,
 * such as the channel status colors, the clickable style, the gaps and the chart line, is shared
 * by both sheets.
 */
package cn.seltedex.ubibot_mini_android.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Both gaps are 16 dp, and TermsContent uses them for its padding and for the spacing between its
 * children. The bottom bar's selected color and the chart line both reuse lightBlue500.
 */
val styleSheetLight = StyleSheet(
    channel_Online = Color(0xFF00C51A),
    channel_Offline = Color(0xFF9E9E9E),
    channel_Warning = Color(0xFFFFA000),
    accountAvatarBorderColor = Color(0xFFE0E0E0),
    primaryBorderColor = Color(0xFFE0E0E0),
    bottomBarBackgroundColor = Color.White,
    bottomBarTextColor = Color(0xFF757575),
    bottomBarBorderColor = Color(0xFFE0E0E0),
    bottomBarSelectedColor = lightBlue500,
    textStyle_Clickable = TextStyle(color = lightBlue700, textDecoration = TextDecoration.Underline),
    textStyle_UbiChannelListRow_Title = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Bold),
    textStyle_UbiChannelListRow_Subtitle = TextStyle(fontSize = 12.sp, color = Color(0xFF757575)),
    textStyle_BottomSheet_Title = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Bold),
    textStyle_WidgetConfigureTitle = TextStyle(fontSize = 20.sp, fontWeight = FontWeight.Bold),
    textStyle_TermsActivityTitle = TextStyle(fontSize = 22.sp, fontWeight = FontWeight.Bold),
    textStyle_TermsActivityBody = TextStyle(fontSize = 16.sp),
    ubiVerticalGap = 16.dp,
    ubiHorizontalGap = 16.dp,
    chartAxisColor = Color(0xFF9E9E9E),
    chartAxisLabelColor = Color(0xFF616161),
    chartLineColor = lightBlue500
)

/**
 * copy keeps every field not listed here from the light sheet. The subtitle style is replaced
 * whole, which is why its 12 sp size is written again next to the new color.
 */
val styleSheetDark = styleSheetLight.copy(
    accountAvatarBorderColor = Color(0xFF424242),
    primaryBorderColor = Color(0xFF424242),
    bottomBarBackgroundColor = Color(0xFF121212),
    bottomBarTextColor = Color(0xFFBDBDBD),
    bottomBarBorderColor = Color(0xFF424242),
    textStyle_UbiChannelListRow_Subtitle = TextStyle(fontSize = 12.sp, color = Color(0xFFBDBDBD)),
    chartAxisLabelColor = Color(0xFFBDBDBD)
)
