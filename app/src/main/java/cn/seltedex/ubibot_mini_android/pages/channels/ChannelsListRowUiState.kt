/*
 * Row state for one channel, where fields stays null until set.
 */
package cn.seltedex.ubibot_mini_android.pages.channels

import cn.seltedex.ubibot_mini_android.domains.UbiChannelField

data class ChannelsListRowUiState(
    var fields: List<UbiChannelField>? = null,
)
