/*
 * Screen state for viewing a channel: the requested id and the loaded channel, which stays null
 * until a fetch succeeds.
 */
package cn.seltedex.ubibot_mini_android.pages.channels.view

import cn.seltedex.ubibot_mini_android.domains.UbiChannel

data class ChannelViewUiState (
    val expectChannelId: String?,   // 要显示的频道id
    val channel: UbiChannel?,       // 频道实体
)
