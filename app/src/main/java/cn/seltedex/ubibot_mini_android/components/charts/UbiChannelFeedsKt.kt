/*
 * Turns a channel feeds response from the server into a UbiChannelFeeds. FromJSONObject reads the
 * header values and hands the feeds array to ConvertRawFeedsToData. That function groups readings
 * by channel field and tracks the earliest and latest feed dates. MockOne runs the same path on an
 * embedded sample response, then sets a request window around it. Only the fields the channel
 * lists as available are read, so the channel passed in decides which keys become series.
 */
@file:JvmName("UbiChannelFeedsKt")

package cn.seltedex.ubibot_mini_android.components.charts

import cn.seltedex.ubibot_mini_android.components.charts.UbiChannelFeeds.Companion.Feed
import cn.seltedex.ubibot_mini_android.components.charts.UbiChannelFeeds.Companion.FeedSummaryInfo
import cn.seltedex.ubibot_mini_android.components.charts.UbiChannelFeeds.Companion.FieldPack
import cn.seltedex.ubibot_mini_android.domains.MockOne
import cn.seltedex.ubibot_mini_android.domains.UbiChannel
import cn.seltedex.ubibot_mini_android.extensions.iterator
import cn.seltedex.ubibot_mini_android.extensions.tryGet
import cn.seltedex.ubibot_mini_android.services.UbiConstantService
import java.time.Instant
import java.time.ZoneOffset
import java.util.Date
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

/**
 * Builds one FieldPack for each available field key, even when no feed has a value for it; that
 * field then gets an empty feed list. The feeds array is walked once per field, so the work grows
 * as fields times feeds. The first and last dates span every kept feed of every field, not just
 * one series.
 */
fun UbiChannelFeeds.Companion.ConvertRawFeedsToData(
    feedsRaw: JSONArray,
    channel: UbiChannel
): ConvertRawFeedsToDataResult {
    val data = mutableMapOf<String, FieldPack>()
    var firstFeedDate: Date? = null
    var lastFeedDate: Date? = null
    channel.availableFields.forEach { field ->
        val fieldKey = field.key ?: return@forEach
        val fieldArray = mutableListOf<Feed>()
        feedsRaw.iterator<JSONObject>().forEach { obj ->
            val dateString = obj.optString("created_at")
            // Null when absent, so a feed without any usable date is skipped, not dated 1970.
            val dateLong = if (obj.has("created_at_long")) obj.optLong("created_at_long") else null
            // optDouble yields NaN when the key is missing or its value is not a plain number, and
            // that is how the summary case below is detected.
            var value: Double = obj.optDouble(fieldKey)
            var summaryInfo: FeedSummaryInfo? = null
            // Aggregated feeds carry a summary object instead of a plain number
            if (value.isInfinite() || value.isNaN()) {
                val summary = obj.optJSONObject(fieldKey)
                if (summary != null) {
                    // The summary average stands in as the plotted value, and the other statistics
                    // travel along in summaryInfo. For a summary with sum 30, count 30 and avg 8,
                    // the feed's value is 8.
                    value = summary.optDouble("avg")
                    summaryInfo = FeedSummaryInfo(
                        avg = summary.optDouble("avg"),
                        count = summary.optDouble("count"),
                        max = summary.optDouble("max"),
                        min = summary.optDouble("min"),
                        sd = summary.optDouble("sd"),
                        sum = summary.optDouble("sum"),
                    )
                }
            }
            // This is reached when the field is absent from this feed or its summary has no usable
            // avg, and such feeds add nothing to the series or the date range. In the sample data
            // the last feed has no field5 or field6, so those series hold three feeds rather than
            // four.
            if (value.isNaN() || value.isInfinite()) return@forEach
            // Any exception while building the feed or reading its date drops only that feed,
            // before it can touch the date range.
            try {
                val feed = Feed(
                    created_at = dateString,
                    created_at_long = dateLong,
                    value = value,
                    summaryInfo = summaryInfo,
                )
                // Both bounds start as null and take the first kept feed's date, then widen only
                // on strict comparisons, so an equal date never replaces the stored one.
                if (firstFeedDate == null || feed.createdAt.before(firstFeedDate)) {
                    firstFeedDate = feed.createdAt
                }
                if (lastFeedDate == null || feed.createdAt.after(lastFeedDate)) {
                    lastFeedDate = feed.createdAt
                }
                fieldArray.add(feed)
            } catch (ignore: Exception) {}
        }
        data[fieldKey] = FieldPack(
            field = field,
            fieldFeeds = fieldArray
        )
    }
    return ConvertRawFeedsToDataResult(
        data = data,
        firstFeedDate = firstFeedDate,
        lastFeedDate = lastFeedDate
    )
}

/**
 * Fills a new UbiChannelFeeds from a response object. Missing numeric and boolean keys fall back
 * to 0 and false through the opt getters. A missing feeds array becomes empty, so every keyed
 * field still gets an empty series and both feed dates stay null.
 */
fun UbiChannelFeeds.Companion.FromJSONObject(
    jsonObject: JSONObject,
    channel: UbiChannel
): UbiChannelFeeds {
    val channelFeedsValue = UbiChannelFeeds(
        channel = channel
    )
    // optString returns an empty string for an absent key, so start and end are parsed only when
    // present and otherwise keep the value the constructor gave them.
    if (jsonObject.optString("start") != "") {
        channelFeedsValue.start = UbiConstantService.dateFormatServer.parse(
            jsonObject.optString("start")
        )
    }
    if (jsonObject.optString("end") != "") {
        channelFeedsValue.end = UbiConstantService.dateFormatServer.parse(
            jsonObject.optString("end")
        )
    }
    // A timezone that is not a string ends as null through the safe cast.
    channelFeedsValue.timezone = jsonObject.tryGet("timezone") as? String?
    channelFeedsValue.is_truncated = jsonObject.optBoolean("is_truncated")
    channelFeedsValue.num_records = jsonObject.optInt("num_records")
    channelFeedsValue.results = jsonObject.optInt("results")
    val feedsRaw = jsonObject.optJSONArray("feeds") ?: JSONArray()
    val dataConvertResult = ConvertRawFeedsToData(feedsRaw, channel)
    // toMutableMap stores a new mutable map holding the converted field packs.
    channelFeedsValue.data = dataConvertResult.data.toMutableMap()
    channelFeedsValue.firstFeedDate = dataConvertResult.firstFeedDate
    channelFeedsValue.lastFeedDate = dataConvertResult.lastFeedDate
    return channelFeedsValue
}

/**
 * Builds sample feeds by running the embedded response through FromJSONObject with the given
 * channel, which defaults to the mock channel.
 */
fun UbiChannelFeeds.Companion.MockOne(
    channel: UbiChannel = UbiChannel.MockOne()
): UbiChannelFeeds {
    val jsonString = """
        {"result":"success","server_time":"2023-07-02T19:40:50Z","is_truncated":false,"start":"2023-07-02T16:00:00+00:00","end":"2023-07-03T16:00:00+00:00","cali":null,"hid":"07bd7f371e03494bca4c108ea68eb60e","cache":false,"timezone":"Asia/Shanghai","num_records":4,"allResultsCounter":4,"results":744,"feeds":[{"created_at":"2023-07-03T00:00:00+08:00","field6":{"sum":3600,"avg":3600,"count":1,"sd":0,"min":3600,"max":3600},"field1":{"sum":30,"avg":8,"count":30,"sd":0,"min":1,"max":1},"field3":{"sum":3.44,"avg":0.05733333333333333,"count":60,"sd":0.004784233364802436,"min":0.05,"max":0.07},"field2":{"sum":13339,"avg":222.31666666666666,"count":60,"sd":0.9572820320516446,"min":220,"max":224},"field4":{"sum":63.36,"avg":1.056,"count":60,"sd":0.05916643192441697,"min":0.91,"max":1.17},"field5":{"sum":1,"avg":1,"count":1,"sd":0,"min":1,"max":1},"field9":{"sum":-1576,"avg":-52.53333333333333,"count":30,"sd":0.9568466729604893,"min":-54,"max":-51}},{"created_at":"2023-07-03T01:00:00+08:00","field9":{"sum":-1578,"avg":-52.6,"count":30,"sd":2.244994432064363,"min":-57,"max":-43},"field4":{"sum":65.05,"avg":1.0841666666666667,"count":60,"sd":0.0622974495643459,"min":0.83,"max":1.19},"field5":{"sum":1,"avg":1.8,"count":1,"sd":0,"min":1,"max":1},"field3":{"sum":3.5999999999999996,"avg":0.05999999999999999,"count":60,"sd":0,"min":0.06,"max":0.06},"field6":{"sum":3600,"avg":3600,"count":1,"sd":0,"min":3600,"max":3600},"field1":{"sum":30,"avg":3,"count":30,"sd":0,"min":1,"max":1},"field2":{"sum":13427,"avg":223.78333333333333,"count":60,"sd":0.5505048188304588,"min":223,"max":225}},{"created_at":"2023-07-03T02:00:00+08:00","field5":{"sum":1,"avg":1,"count":1,"sd":0,"min":1,"max":1},"field2":{"sum":13462,"avg":224.36666666666667,"count":60,"sd":0.7063206700138938,"min":223,"max":226},"field3":{"sum":3.5999999999999996,"avg":0.05999999999999999,"count":60,"sd":0,"min":0.06,"max":0.06},"field6":{"sum":3600,"avg":3600,"count":1,"sd":0,"min":3600,"max":3600},"field4":{"sum":64.43,"avg":1.0738333333333334,"count":60,"sd":0.05630546648022338,"min":0.91,"max":1.18},"field1":{"sum":30,"avg":2,"count":30,"sd":0,"min":1,"max":1},"field9":{"sum":-1602,"avg":-53.4,"count":30,"sd":1.2000000000000002,"min":-56,"max":-51}},{"created_at":"2023-07-03T03:00:00+08:00","field9":{"sum":-52,"avg":-52,"count":1,"sd":0,"min":-52,"max":-52},"field4":{"sum":2.19,"avg":1.095,"count":2,"sd":0.03499999999999992,"min":1.06,"max":1.13},"field1":{"sum":1,"avg":5,"count":1,"sd":0,"min":1,"max":1},"field2":{"sum":450,"avg":225,"count":2,"sd":1,"min":224,"max":226},"field3":{"sum":0.12,"avg":0.06,"count":2,"sd":0,"min":0.06,"max":0.06}}]}
    """
    // The cast assumes the trimmed sample parses to a JSON object.
    val jsonObject = (JSONTokener(jsonString.trimIndent()).nextValue() as JSONObject)
    val feeds = FromJSONObject(jsonObject, channel)
    // start must be present in the sample because it is dereferenced with !!. Its instant is
    // shifted to UTC+8 before the calendar day is taken. For example, a start of 16:00 UTC is
    // midnight at UTC+8, so the window runs from that 16:00 UTC for exactly 24 hours.
    val today = Instant.ofEpochMilli(feeds.start!!.time)
        .atZone(ZoneOffset.ofHours(8))
        .toLocalDate()
    // The calendar day of start and its midnight bounds are both taken at UTC+8, the mock's zone,
    // so the window covers the mock feeds on any device.
    val startOfToday = today.atStartOfDay()
    val startOfTomorrow = today.plusDays(1).atStartOfDay()
    val todayInUtc8Date = Date.from(startOfToday.toInstant(ZoneOffset.ofHours(8)))
    val tomorrowInUtc8Date = Date.from(startOfTomorrow.toInstant(ZoneOffset.ofHours(8)))
    // The request window is set here, after parsing, separately from the start and end read out of
    // the response.
    feeds.requestBegin = todayInUtc8Date
    feeds.requestEnd = tomorrowInUtc8Date
    return feeds
}
