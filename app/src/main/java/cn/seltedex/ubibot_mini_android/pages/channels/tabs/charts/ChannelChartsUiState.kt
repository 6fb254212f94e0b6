/*
 * Holds what the charts tab renders; both fields start null, which the tab shows as loading until
 * each is set.
 */
package cn.seltedex.ubibot_mini_android.pages.channels.tabs.charts

import cn.seltedex.ubibot_mini_android.components.charts.UbiChannelFeeds
import cn.seltedex.ubibot_mini_android.domains.UbiChannel

data class ChannelChartsUiState(
    val channel: UbiChannel? = null,
    val feeds: UbiChannelFeeds? = null,
)
