/*
 * Describes one tab of the channel view by two Int values, a label and an icon.
 */
package cn.seltedex.ubibot_mini_android.pages.channels.view

data class ChannelViewUiTabDefinition (val label: Int, val icon: Int)
