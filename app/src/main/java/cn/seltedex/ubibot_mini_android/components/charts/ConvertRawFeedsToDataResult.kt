/*
 * Carries converted feeds: a FieldPack per field key, plus the earliest and latest feed dates.
 */
package cn.seltedex.ubibot_mini_android.components.charts

import cn.seltedex.ubibot_mini_android.components.charts.UbiChannelFeeds.Companion.FieldPack
import java.util.Date

data class ConvertRawFeedsToDataResult(
    val data: Map<String, FieldPack>,
    val firstFeedDate: Date?,
    val lastFeedDate: Date?
)
