/*
 * Holds the fixed snapshot the channel info tab renders: a channel and the list of its fields to
 * show.
 */
package cn.seltedex.ubibot_mini_android.pages.channels.tabs.info

import cn.seltedex.ubibot_mini_android.domains.UbiChannel
import cn.seltedex.ubibot_mini_android.domains.UbiChannelField

data class ChannelInfoUiState(
    val channel: UbiChannel,        // 当前的频道
    val fields: List<UbiChannelField>   // 可视化的字段
)
