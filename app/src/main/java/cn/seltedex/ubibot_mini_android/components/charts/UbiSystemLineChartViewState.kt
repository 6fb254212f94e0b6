/*
 * Carries the field the line chart shows, which is null until one is chosen.
 */
package cn.seltedex.ubibot_mini_android.components.charts

import cn.seltedex.ubibot_mini_android.domains.UbiChannelField

data class UbiSystemLineChartViewState(
    var targetField: UbiChannelField? = null
)
