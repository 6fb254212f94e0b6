/*
 * Channel list state, where a null channels value is the default before any list is set.
 */
package cn.seltedex.ubibot_mini_android.pages.channels

import cn.seltedex.ubibot_mini_android.domains.UbiChannel

data class ChannelsListUiState(
    val channels: List<UbiChannel>? = null
)
