/*
 * Declares an empty state type with no properties or members.
 */
package cn.seltedex.ubibot_mini_android.widgets

class UbiAppWidgetConfigureUiState
