/*
 * Holds one channel's time-series readings, with the feeds grouped per field into packs, plus
 * metadata about the request and summary dates. Each Feed works out its timestamp when it is
 * built, from a server date string or from epoch millis, so bad feed input fails at once.
 * FieldPack groups one field's feeds and derives a chart style and a value range from them. merge
 * folds another response for the same channel and timezone into this object in place. It unions
 * the feeds of each field, re-sorts them by time, widens the first and last feed dates, and clears
 * the counts and bounds that belonged to a single request.
 */
package cn.seltedex.ubibot_mini_android.components.charts

import cn.seltedex.ubibot_mini_android.base.errors.UbiError
import cn.seltedex.ubibot_mini_android.domains.UbiChannel
import cn.seltedex.ubibot_mini_android.domains.UbiChannelField
import cn.seltedex.ubibot_mini_android.services.UbiConstantService
import java.util.Date

data class UbiChannelFeeds(
    val channel: UbiChannel,
    var start: Date? = null,
    var end: Date? = null,
    var timezone: String? = null,
    var is_truncated: Boolean? = null,
    var num_records: Int? = null,
    var results: Int? = null,
    var data: MutableMap<String, FieldPack> = mutableMapOf(),

    var firstFeedDate: Date? = null,
    var lastFeedDate: Date? = null,
    var requestBegin: Date? = null,
    var requestEnd: Date? = null,
) {

    companion object {

        data class FeedSummaryInfo(
            val avg: Double?,
            val count: Double?,
            val max: Double?,
            val min: Double?,
            val sd: Double?,
            val sum: Double?
        ){}

        /**
         * Equality covers all four constructor values but not createdAt. So merge drops a feed
         * only when an identical one already exists, and two feeds that share a timestamp but hold
         * different values both stay.
         */
        data class Feed(
            val created_at: String?,
            val created_at_long: Long?,
            val value: Double,
            val summaryInfo: FeedSummaryInfo? = null,
        ){
            val createdAt: Date
            /**
             * An unparseable string falls back to created_at_long. If neither gives a date,
             * construction throws InvalidParams.
             */
            init {
                // server date string first, epoch millis as fallback
                createdAt = (created_at?.let {
                    try {
                        UbiConstantService.dateFormatServer.parse(created_at)
                    } catch (e: Exception) {
                        null
                    }
                } ?: created_at_long?.let {
                    try {
                        Date(it)
                    } catch (e: Exception) {
                        null
                    }
                } ?: run {
                    // Reached when the string is absent or unparseable and created_at_long is
                    // null.
                    throw UbiError(UbiError.Type.InvalidParams, "Invalid feed params.")
                })
            }
        }

        data class FieldPack(
            val field: UbiChannelField,
            val fieldFeeds: List<Feed>,
        ){
            enum class FieldPackType{
                Line,
                Bar,
            }
            /**
             * Recomputed on every access: switch-like or detection-state fields chart as bars, and
             * every other field as a line.
             */
            val packType: FieldPackType
                get() = if(this.field.isSwitchStateLike() || this.field.isDetectionState()) {
                    FieldPackType.Bar
                } else {
                    FieldPackType.Line
                }
            /**
             * Both bounds scan every feed on each call and are null for an empty pack.
             */
            val maxValue: Double?
                get() = fieldFeeds.map { it.value }.maxOrNull()
            val minValue: Double?
                get() = fieldFeeds.map { it.value }.minOrNull()
        }
    }

    // force-merge feeds
    fun merge(feeds: UbiChannelFeeds) {
        // Checked before any state changes, so a mismatched channel or timezone leaves this object
        // untouched.
        if (feeds.channel.channelId != this.channel.channelId || feeds.channel.timezone != this.channel.timezone) {
            throw UbiError(UbiError.Type.InconsistentData)
        }
        (this.data.keys union feeds.data.keys).forEach { fieldName ->
            val aPack = this.data.get(fieldName)
            // A field present on only one side gets an empty list for the other, so the union
            // below still yields its feeds.
            val aChannelFields = aPack?.fieldFeeds ?: emptyList()
            val bPack = feeds.data.get(fieldName)
            val bChannelFields = bPack?.fieldFeeds ?: emptyList()
            // The existing pack's field wins over the incoming one.
            val field = aPack?.field ?: bPack?.field ?: return@forEach
            // The union drops duplicates by Feed equality, and the sort orders the rest by time.
            // For example, this side at t1,t2 and incoming t2 (identical),t3 gives t1,t2,t3.
            this.data[fieldName] = FieldPack(
                field = field,
                fieldFeeds = (aChannelFields union bChannelFields).sortedBy { it.createdAt }
            )
        }

        // Merged feeds no longer match a single request, so these are cleared; truncation follows
        // the newest response.
        this.start = null
        this.end = null
        this.is_truncated = feeds.is_truncated

        // summary state info
        this.firstFeedDate = this.firstFeedDate.let { d ->
            if (d != null && feeds.firstFeedDate != null) {
                // Keeps the earlier of the two first-feed dates.
                if (d < feeds.firstFeedDate!!) {
                    return@let d
                } else {
                    return@let feeds.firstFeedDate
                }
            } else {
                // If either date is null, the incoming one is used when present, else the current
                // one, so the result is null only when both are null.
                return@let feeds.firstFeedDate ?: d
            }
        }
        this.lastFeedDate = this.lastFeedDate.let { d ->
            if (d != null && feeds.lastFeedDate != null) {
                // Keeps the later of the two last-feed dates.
                if (d > feeds.lastFeedDate!!) {
                    return@let d
                } else {
                    return@let feeds.lastFeedDate
                }
            } else {
                return@let feeds.lastFeedDate ?: d
            }
        }
        // merge leaves timezone, requestBegin and requestEnd unchanged.
        this.num_records = null
        this.results = null
    }
}
