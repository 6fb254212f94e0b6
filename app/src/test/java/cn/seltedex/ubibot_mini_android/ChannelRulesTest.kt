/*
 * Checks how UbiChannel turns the API's channel JSON into visible, formatted fields, and how
 * UbiChannelFeeds reads and merges hourly feed summaries. channel() builds one JSONObject from
 * field names, vconfig, vpref and last_values text, summary() wraps feed strings in a page tied to
 * the greenhouse channel, and hour() makes a one-reading hour. Each test compares lists of pairs,
 * so order is checked along with content.
 */
package cn.seltedex.ubibot_mini_android

import cn.seltedex.ubibot_mini_android.base.errors.UbiError
import cn.seltedex.ubibot_mini_android.components.charts.FromJSONObject
import cn.seltedex.ubibot_mini_android.components.charts.UbiChannelFeeds
import cn.seltedex.ubibot_mini_android.components.charts.UbiChannelFeeds.Companion.FieldPack.FieldPackType
import cn.seltedex.ubibot_mini_android.domains.UbiChannel
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.Instant
import java.util.Date

/** The rules the channel screens and the chart rest on: field visibility and values, virtual fields, feeds. */
@RunWith(RobolectricTestRunner::class)
class ChannelRulesTest {
    /** A channel as the API serves it: vconfig, vpref and last_values are JSON text. */
    private fun channel(id: String, names: Map<String, String>, vconfig: String, vpref: String = "", lastValues: String,
                        virtualFields: String = "[]") = UbiChannel(JSONObject(names + mapOf("channel_id" to id,
        "vconfig" to vconfig, "vpref" to vpref, "last_values" to lastValues)).put("virtual_fields", JSONArray(virtualFields)))

    /**
     * Pairs each visible field's name with its formatted last value, so one assertEquals checks
     * which fields show, their order and their text together.
     */
    private fun shown(channel: UbiChannel) = channel.visibleFields.map { it.name to it.getLastValueFormatted() }

    @Test
    fun visibleFields_followServerAndLocalSettings_andFormatTheirValues() {
        // field8 is hidden by the server's h flag even though vpref marks it visible, and field9
        // is hidden by vpref. field11 has an empty name and field12 holds text that is not a
        // number, and neither has a vconfig entry. The expected list leaves all four out.
        val lab = channel("1",
            names = mapOf("field1" to "Temp", "field2" to "Humidity", "field3" to "Relay", "field4" to "Pump",
                "field5" to "Door", "field6" to "CO2", "field7" to "Lux", "field8" to "Hidden by server",
                "field9" to "Hidden by me", "field10" to "Voltage", "field11" to "", "field12" to "Broken"),
            vconfig = """{"field1":{"h":"0","u":"1"},"field2":{"u":"3"},"field3":{"u":"60"},"field4":{"u":"60"},
                "field5":{"u":"30"},"field6":{"u":"20"},"field7":{"u":"4"},"field8":{"h":"1","u":"1"},"field10":{"u":"5"}}""",
            vpref = """{"v":1,"fields":[{"key":"field7","visible":true},{"key":"field8","visible":true},
                {"key":"field9","visible":false}]}""",
            lastValues = """{"field1":{"value":23.46},"field2":{"value":20.0},"field3":{"value":1},"field4":{"value":0},
                "field5":{"value":1},"field6":{"value":"612"},"field8":{"value":5},"field9":{"value":5},
                "field10":{"value":4.904},"field11":{"value":3},"field12":{"value":"n/a"}}""",
        )
        // Worked values: 23.46 shows as "23.5 ℃" and 4.904 as "4.9 V", both with one decimal,
        // while 20.0 shows as "20 %" with none. With unit 60, 1 and 0 show as On and Off. With
        // unit 30, 1 shows as Detected.
        assertEquals(listOf(
            "Temp" to "23.5 ℃", "Humidity" to "20 %", "Relay" to "On", "Pump" to "Off", "Door" to "Detected",
            "CO2" to "612 ppm", // a number sent as text
            "Lux" to "--", // shown by the local setting, though it has no value (and so no unit)
            "Voltage" to "4.9 V", // field10 sorts after field7, not after field1
        ), shown(lab))
    }

    @Test
    fun virtualFields_comeFromTheResponseForThisChannel_orderedByVirtualId() {
        // Only entries whose channel_id matches this channel are used, so the one for channel 9 is
        // dropped.
        val room = channel("2", names = mapOf("field1" to "Temp"), vconfig = """{"field1":{"u":"1"}}""",
            lastValues = """{"field1":{"value":21},"field12":{"value":24.06},"field13":{"value":7}}""",
            virtualFields = """[
                {"virtual_id":"302","channel_id":"2","field_name":"field12","field_label":"Heat index","field_unit":"℃"},
                {"virtual_id":"301","channel_id":"2","field_name":"field14","field_label":"Dew point","field_unit":"℃"},
                {"virtual_id":"300","channel_id":"9","field_name":"field13","field_label":"Elsewhere","field_unit":"%"}]""")
        // Virtual fields follow the real ones and are ordered by virtual_id: 301 (field14) comes
        // before 302 (field12), whatever the response order. field14 is listed even though it has
        // no value.
        assertEquals(listOf("field1", "field14", "field12"), room.fields.map { it.key })
        // The virtual field takes its label and unit from the response, and 24.06 rounds to one
        // decimal.
        assertEquals(listOf("Temp" to "21 ℃", "Heat index" to "24.1 ℃"), shown(room)) // Dew point has no value yet
    }

    /**
     * field4 has an empty name and no vconfig, so the summaries below are expected to build no
     * pack for it.
     */
    private val greenhouse = channel("20001",
        names = mapOf("field1" to "Temp", "field2" to "Relay", "field3" to "Light", "field4" to ""),
        vconfig = """{"field1":{"u":"1"},"field2":{"u":"60"},"field3":{"u":"4"}}""", lastValues = "{}")

    /**
     * Builds a UTC time of day on the one fixed day that every feed in these tests uses.
     */
    private fun at(time: String) = Date.from(Instant.parse("2026-12-15T${time}Z"))

    /**
     * num_records always equals the number of feeds passed in. The page is always read against the
     * greenhouse channel.
     */
    private fun summary(isTruncated: Boolean, vararg feeds: String) = UbiChannelFeeds.FromJSONObject(JSONObject(
        """{"is_truncated":$isTruncated,"start":"2026-12-15T00:00:00Z","end":"2026-12-16T00:00:00Z","timezone":"UTC",
            "num_records":${feeds.size},"results":2000,"feeds":[${feeds.joinToString(",")}]}"""), greenhouse)

    /**
     * A single reading, so sum, avg, min and max are all the same value.
     */
    private fun hour(h: Int, temp: Double) =
        """{"created_at":"2026-12-15T${"%02d".format(h)}:00:00Z","field1":{"sum":$temp,"avg":$temp,"count":1,"sd":0,"min":$temp,"max":$temp}}"""

    @Test
    fun feedsSummary_givesHourlyPointsPerField() {
        // The first hour averages two readings (43 / 2 = 21.5). The second has an unparsable
        // created_at but a created_at_long, plus a field1 with count 0.
        val feeds = summary(true,
            """{"created_at":"2026-12-15T08:00:00Z","field1":{"sum":43,"avg":21.5,"count":2,"sd":0.5,"min":21,"max":22},
                "field2":1,"field4":5}""",
            """{"created_at":"bad","created_at_long":${at("09:00:00").time},"field1":{"sum":0,"count":0},"field2":0}""",
            hour(10, -3.25))
        assertEquals(true, feeds.is_truncated)
        assertEquals(at("00:00:00") to Date.from(Instant.parse("2026-12-16T00:00:00Z")), feeds.start to feeds.end)
        // field3 gets an empty pack because it has a name, even with no readings.
        assertEquals(setOf("field1", "field2", "field3"), feeds.data.keys) // no pack for the unnamed field4
        val temp = feeds.data.getValue("field1")
        // Each point's value is the hour's avg. The 09:00 hour, whose field1 count is 0, gives no
        // temperature point.
        assertEquals(listOf(at("08:00:00") to 21.5, at("10:00:00") to -3.25), temp.fieldFeeds.map { it.createdAt to it.value })
        // summaryInfo keeps the hour's statistics, with count read as a Double.
        assertEquals(2.0, temp.fieldFeeds[0].summaryInfo?.count)
        // max and min come from the points' avg values, 21.5 and -3.25, not from the raw max of
        // 22.
        assertEquals(21.5 to -3.25, temp.maxValue to temp.minValue)
        val relay = feeds.data.getValue("field2")
        // A relay value is a bare number rather than an object. The 09:00 point gets its time from
        // created_at_long.
        assertEquals(listOf(at("08:00:00") to 1.0, at("09:00:00") to 0.0), relay.fieldFeeds.map { it.createdAt to it.value })
        // The temperature pack draws as a line and the unit-60 relay pack draws as bars.
        assertEquals(FieldPackType.Line to FieldPackType.Bar, temp.packType to relay.packType)
        assertEquals(emptyList<Any>(), feeds.data.getValue("field3").fieldFeeds)
        // The span runs from the earliest point to the latest across all fields.
        assertEquals(at("08:00:00") to at("10:00:00"), feeds.firstFeedDate to feeds.lastFeedDate)
    }

    @Test
    fun feedsMerge_joinsPointsInTimeOrder_keepsTheSpan_andRefusesAnotherChannel() {
        // This page lists its hours out of order: 09:00 and then 08:00.
        val feeds = summary(true, hour(9, 20.0), hour(8, 19.0))
        // The merged page repeats 09:00, which must not produce a duplicate point.
        feeds.merge(summary(false, hour(9, 20.0), hour(10, 21.0)))
        assertEquals(listOf(19.0, 20.0, 21.0), feeds.data.getValue("field1").fieldFeeds.map { it.value })
        // After merging, is_truncated comes from the page merged in, and start is expected to be
        // null.
        assertEquals(false, feeds.is_truncated)
        assertNull(feeds.start)
        assertEquals(at("08:00:00") to at("10:00:00"), feeds.firstFeedDate to feeds.lastFeedDate)

        // A page with no feeds adds no points and must not move the first or last feed date.
        feeds.merge(summary(false)) // an empty page keeps what is known
        assertEquals(3, feeds.data.getValue("field1").fieldFeeds.size)
        assertEquals(at("08:00:00") to at("10:00:00"), feeds.firstFeedDate to feeds.lastFeedDate)

        val other = UbiChannelFeeds(channel("20002", mapOf("field1" to "Temp"), vconfig = "{}", lastValues = "{}"))
        // Feeds from another channel are refused with UbiError, and the data that is already held
        // stays unchanged.
        assertThrows(UbiError::class.java) { feeds.merge(other) }
        assertEquals(3, feeds.data.getValue("field1").fieldFeeds.size)
    }
}
