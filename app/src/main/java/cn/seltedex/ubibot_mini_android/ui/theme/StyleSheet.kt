/*
 * Holds the app's own colors, text styles and spacing as one immutable value, covering channel
 * status, borders, the bottom bar, titled screens, layout gaps and charts. As a data class, sheets
 * with equal fields compare equal, and copy() can derive a variant that changes only a few fields.
 */
package cn.seltedex.ubibot_mini_android.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp

data class StyleSheet(
    val channel_Online: Color,
    val channel_Offline: Color,
    val channel_Warning: Color,
    val accountAvatarBorderColor: Color,
    val primaryBorderColor: Color,

    val bottomBarBackgroundColor: Color,
    val bottomBarTextColor: Color,
    val bottomBarBorderColor: Color,

    val bottomBarSelectedColor: Color,

    val textStyle_Clickable: TextStyle,
    val textStyle_UbiChannelListRow_Title: TextStyle,
    val textStyle_UbiChannelListRow_Subtitle: TextStyle,
    val textStyle_BottomSheet_Title: TextStyle,

    val textStyle_WidgetConfigureTitle: TextStyle,
    val textStyle_TermsActivityTitle: TextStyle,
    val textStyle_TermsActivityBody: TextStyle,

    val ubiVerticalGap: Dp,
    val ubiHorizontalGap: Dp,

    val chartAxisColor: Color,
    val chartAxisLabelColor: Color,
    val chartLineColor: Color
)
