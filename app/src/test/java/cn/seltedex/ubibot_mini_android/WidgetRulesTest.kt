/*
 * Checks the widget's own rules: parsing its JSON payload, laying out field cells in the rendered
 * widget, and isolating one widget's failure from another's. render binds a widget id through
 * WidgetHost, pushes a payload with updateGlanceAppWidget or runs a plain update when none is
 * given, waits for the expected texts, and then measures and lays the view out at a fixed size.
 * cells walks that laid-out tree to find each value text's offset from the root and the width of
 * its enclosing cell, and the grid assertions compare those numbers.
 */
package cn.seltedex.ubibot_mini_android

import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.glance.appwidget.GlanceAppWidgetManager
import cn.seltedex.ubibot_mini_android.base.errors.UbiError
import cn.seltedex.ubibot_mini_android.widgets.UbiAppWidget
import cn.seltedex.ubibot_mini_android.widgets.UbiAppWidgetPayload
import cn.seltedex.ubibot_mini_android.widgets.updateGlanceAppWidget
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * There is no compose rule here, because widgets render as ordinary views that are read through
 * the shadow AppWidgetManager.
 */
@RunWith(RobolectricTestRunner::class)
class WidgetRulesTest {
    private val app get() = WidgetHost.app

    @Test
    fun payloadJsonRoundTripAndBadInput() {
        val fields = JSONArray().put(JSONObject().put("fieldValue", "4.2"))
        val data = JSONObject().put("CHANNEL_NAME", "Garage").put("CHANNEL_ONLINE", false).put("CHANNEL_FIELDS", fields)
        // The payload goes through a JSON string and back, as it would when stored.
        val back = UbiAppWidgetPayload.fromString(UbiAppWidgetPayload(data).toJSON().toString())
        assertEquals("Garage", back.get("CHANNEL_NAME"))
        assertEquals(false, back.getBoolean("CHANNEL_ONLINE"))
        assertEquals("4.2", (back.getObject("CHANNEL_FIELDS") as JSONArray).getJSONObject(0).getString("fieldValue"))
        // A key absent from the data reads as null rather than throwing, and a payload built from
        // data has no error message.
        assertNull(back.get("CHANNEL_AVATAR"))
        assertNull(back.errorMessage)

        val error = UbiAppWidgetPayload.fromString(UbiAppWidgetPayload(errorMessage = "Offline cloud").toJSON().toString())
        assertEquals("Offline cloud", error.errorMessage)
        assertNull(error.dataToShow)
        // An error-only payload has no data, so data keys also read as null.
        assertNull(error.get("CHANNEL_NAME"))

        // Not JSON, or not an object: a UbiError. Parts of the wrong type: left out.
        listOf("", "{broken", "[1, 2]").forEach { assertThrows(UbiError::class.java) { UbiAppWidgetPayload.fromString(it) } }
        // A dataToShow that is a string and an errorMessage that is a number are both dropped to
        // null instead of failing the parse.
        val odd = UbiAppWidgetPayload.fromString("""{"dataToShow": "text", "errorMessage": 5}""")
        assertNull(odd.dataToShow)
        assertNull(odd.errorMessage)
    }

    /** Renders [payload] on widget [id] (null: none stored) and lays the widget out at 900x600 px. */
    private fun render(id: Int, payload: UbiAppWidgetPayload?, vararg shows: String): View {
        WidgetHost.bind(id)
        val glanceId = GlanceAppWidgetManager(app).getGlanceIdBy(id)
        runBlocking {
            // With no payload, the widget's own update finds nothing stored, and the widget then
            // shows the Invalid channel message that the test waits for.
            if (payload != null) updateGlanceAppWidget(app, GlanceAppWidgetManager(app), glanceId, payload)
            else UbiAppWidget().update(app, glanceId)
        }
        WidgetHost.waitWidget(id, *shows)
        return WidgetHost.view(id).apply {
            // Until the view is measured and laid out, every child's left and top are zero, so
            // this fixed exact size gives cells real, repeatable positions.
            measure(MeasureSpec.makeMeasureSpec(900, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(600, MeasureSpec.EXACTLY))
            layout(0, 0, 900, 600)
        }
    }

    /**
     * Field n shows value vn; field 0 has an empty unit and the others have un, which lets the
     * tests check both unit cases.
     */
    private fun fields(n: Int) = JSONObject().put("CHANNEL_FIELDS", JSONArray((0 until n).map {
        JSONObject().put("fieldIconImage", R.drawable.logo_rounded.toString()).put("fieldValue", "v$it").put("fieldUnit", if (it == 0) "" else "u$it")
    }))

    /** Each shown value text ("v0".."v10") with its left and top in the widget and its cell's (Box's) width. */
    private fun cells(root: View): Map<String, List<Int>> {
        val out = mutableMapOf<String, List<Int>>()
        fun walk(v: View) {
            if (v is TextView && Regex("v\\d+").matches(v.text)) {
                // Adds each ancestor's left and top until the root is reached, so the offsets are
                // relative to the widget and not to the cell.
                var (x, y, c) = Triple(0, 0, v as View)
                var cell: View? = null
                while (c !== root) {
                    // The first FrameLayout met while climbing is taken as the cell; the non-null
                    // assertion fails if a value has none.
                    if (cell == null && c is FrameLayout) cell = c
                    x += c.left; y += c.top; c = c.parent as View
                }
                out[v.text.toString()] = listOf(x, y, cell!!.width)
            }
            if (v is ViewGroup) (0 until v.childCount).forEach { walk(v.getChildAt(it)) }
        }
        walk(root)
        return out
    }

    @Test
    fun widgetShowsPayloadInThreeByThreeGrid() {
        WidgetHost.start()
        // With nothing stored for the widget, it shows the invalid-channel error and a retry
        // action.
        render(2101, null, "Invalid channel.", "Try again")
        val both = render(2102, UbiAppWidgetPayload(fields(2), "Server error"), "Server error", "Try again")
        // When a payload carries both data and an error, the error is shown and none of the fields
        // are.
        assertFalse("v0" in AppHost.texts(both))

        // At most 9 fields, in rows of 3 cells of one width; a missing name and online flag show as N/A and Offline.
        val full = cells(render(2103, UbiAppWidgetPayload(fields(11)), "N/A", "Offline", "v8"))
        assertEquals((0..8).map { "v$it" }.toSet(), full.keys)
        (0..8).forEach {
            // For v5, index 5/3*3 = 3 gives the row's first cell, so v5 shares v3's top; 5%3 = 2
            // gives the column, so it shares v2's left.
            assertEquals(full["v${it / 3 * 3}"]!![1], full["v$it"]!![1])
            assertEquals(full["v${it % 3}"]!![0], full["v$it"]!![0])
            assertEquals(full["v0"]!![2].toDouble(), full["v$it"]!![2].toDouble(), 1.0)
        }
        // Exactly three distinct tops and three distinct lefts confirm a 3 by 3 grid.
        assertEquals(3, full.values.map { it[1] }.distinct().size)
        assertEquals(3, full.values.map { it[0] }.distinct().size)

        // Fewer fields: the last row's cell keeps that width; an empty unit shows no unit text.
        val four = render(2104, UbiAppWidgetPayload(fields(4)), "v3", "u3")
        val few = cells(four)
        // With four fields, v0 to v2 fill the first row and v3 starts the second row under v0, at
        // the same cell width within 1 px.
        assertEquals(listOf(few["v0"]!![1], few["v0"]!![1]), listOf(few["v1"]!![1], few["v2"]!![1]))
        assertEquals(few["v0"]!![0], few["v3"]!![0])
        assertTrue(few["v3"]!![1] > few["v0"]!![1])
        assertEquals(few["v0"]!![2].toDouble(), few["v3"]!![2].toDouble(), 1.0)
        // Field 0's empty unit produces no u0 text, while every other value is followed by its
        // unit.
        assertEquals(listOf("v0", "v1", "u1", "v2", "u2", "v3", "u3"), AppHost.texts(four).filter { Regex("[vu]\\d+").matches(it) })
    }

    @Test
    fun oneWidgetsFailureLeavesTheOthers() {
        val stub = TestSupport.startStub()
        TestSupport.signIn()
        WidgetHost.start()
        // Channel 99999 is unknown to the stub, and 20003 is the Garage channel.
        val gone = WidgetHost.place(2201, "99999")
        val garage = WidgetHost.place(2202, "20003")
        WidgetHost.waitWidget(gone, "Invalid channel ID.", "Try again")
        WidgetHost.waitWidget(garage, "Garage", "Offline")
        // This test starts its own server, so it stops that server itself.
        stub.stop()
    }
}
