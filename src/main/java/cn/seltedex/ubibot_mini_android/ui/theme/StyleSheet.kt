package cn.seltedex.ubibot_mini_android.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp

/**
 * Keeps every app-specific color, text style and spacing value in one immutable set, so a whole
 * variant can be swapped at once; being a data class, it gives equals and copy for small
 * adjustments.
 */
data class StyleSheet(
    val Channel_Online: Color,
    val Channel_Offline: Color,
    val Channel_Warning: Color,
    val AccountAvatarBorderColor: Color,
    val PrimaryBorderColor: Color,

    val BottomBarBackgroundColor: Color,
    val BottomBarTextColor: Color,
    val BottomBarBorderColor: Color,

    val BottomBarSelectedColor: Color,

    val TextStyle_Clickable: TextStyle,
    val TextStyle_UbiChannelListRow_Title: TextStyle,
    val TextStyle_UbiChannelListRow_Subtitle: TextStyle,
    val TextStyle_BottomSheet_Title: TextStyle,

    val TextStyle_WidgetConfigureTitle: TextStyle,
    val TextStyle_TermsActivityTitle: TextStyle,
    val TextStyle_TermsActivityBody: TextStyle,

    val UbiVerticalGap: Dp,
    val UbiHorizontalGap: Dp,

    val ChartAxisColor: Color,
    val ChartAxisLabelColor: Color,
    val ChartLineColor: Color
)
