/*
 * Drives the signed-in screens through MainActivity with Robolectric and the Compose test APIs,
 * against a stub server. A test can edit the stub's data before launch, through start's edit, or
 * between loads, through stubChannel. Reloads are set off by pull-to-refresh or by pauseAndResume.
 * Most checks read on-screen semantics, but the chart checks read view-model state through
 * reflection. Dialogs and web-view sheets only lay out once the main looper's clock moves, which
 * waitShown does while it polls.
 */
package cn.seltedex.ubibot_mini_android

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.core.view.children
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStore
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import cn.seltedex.ubibot_mini_android.TestSupport.waitText
import cn.seltedex.ubibot_mini_android.base.UbiServer
import cn.seltedex.ubibot_mini_android.base.UbiTags
import cn.seltedex.ubibot_mini_android.components.charts.UbiSystemLineChartViewModel
import cn.seltedex.ubibot_mini_android.components.charts.UbiSystemLineChartViewState
import cn.seltedex.ubibot_mini_android.pages.channels.tabs.charts.ChannelChartsUiState
import cn.seltedex.ubibot_mini_android.pages.channels.tabs.charts.ChannelChartsUiViewModel
import cn.seltedex.ubibot_mini_android.services.UbiConstantService
import cn.seltedex.ubibot_mini_android.services.domain.UbiAuthService
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubs.ApiStubServer
import java.net.ServerSocket
import java.net.Socket
import java.time.Duration
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.CompletableFuture
import kotlin.concurrent.thread

/** The signed-in screens (channels, channel view, charts, Me, deep link), driven from MainActivity as a user does, the stand-in answering. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class SignedInScreensTest {
    /**
     * An empty rule attaches to whatever activity the scenario launches, so each test does its own
     * launch.
     */
    @get:Rule
    val rule = createEmptyComposeRule()
    /** Left running after a test (the next start stops it), so a late reload gets its answer. */
    private lateinit var stub: ApiStubServer
    /**
     * Replaced within a test when it relaunches, so closeActivity always closes the latest one.
     */
    private lateinit var scenario: ActivityScenario<MainActivity>

    /** A screen left open keeps its spinners running: the next test would never see the app idle. */
    @After
    fun closeActivity() = scenario.close()

    /** Terms agreed, [user] signed in, then MainActivity launched (with [intent] if given). */
    private fun start(
        user: String = "alice", password: String = "alice-secret-1", intent: Intent? = null,
        edit: (JSONObject) -> Unit = {},
    ) {
        // Order matters: the stub must run before sign-in can reach it, and signing out first
        // clears the previous test's session. MainActivity launches last, so it starts already
        // signed in.
        stub = TestSupport.startStub(edit)
        AppHost.setupStartupProvider()
        TestSupport.signedOut()
        TestSupport.signIn(user, password)
        scenario = intent?.let { ActivityScenario.launch<MainActivity>(it) } ?: ActivityScenario.launch(MainActivity::class.java)
    }

    /** A channel in the stand-in's live data, to change between two loads. */
    private fun stubChannel(id: String): JSONObject {
        // Reads the stub's private data object through reflection. Changes to it affect the next
        // request without restarting the server.
        val data = ApiStubServer::class.java.getDeclaredField("data").apply { isAccessible = true }.get(stub) as JSONObject
        val channels = data.getJSONArray("accounts").getJSONObject(0).getJSONArray("channels")
        // first throws if no channel has that id, so a wrong id fails the test at once.
        return (0 until channels.length()).map(channels::getJSONObject).first { it.getString("channel_id") == id }
    }

    /**
     * Moving to STARTED and back to RESUMED pauses and resumes the activity. The tests use this to
     * make the open screen reload.
     */
    private fun pauseAndResume() = scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)

    /**
     * Swipes down on the scrollable container that holds the given text.
     */
    private fun pullToRefresh(content: String) =
        rule.onNode(hasScrollAction() and hasAnyDescendant(hasText(content))).performTouchInput { swipeDown() }

    /**
     * A field chip is matched by its name as content description together with its value text.
     */
    private fun field(name: String, value: String) = rule.onAllNodes(hasContentDescription(name) and hasText(value))

    @Test
    fun channelsTab_listsOnlineFirstWithFields_refreshes_andOpensChannel() {
        // Reorders the channels so the server sends them as Garage, Greenhouse, Server room.
        start { data -> // the server sends the offline Garage first
            val alice = data.getJSONArray("accounts").getJSONObject(0)
            val channels = alice.getJSONArray("channels")
            alice.put("channels", JSONArray(listOf(channels[2], channels[0], channels[1])))
        }
        // A field value appearing shows the list has loaded.
        rule.waitText("Not detected")
        // The tops must already be in ascending order: the online channels sit above the offline
        // Garage, whatever order the server sent.
        val tops = listOf("Greenhouse", "Server room", "Garage").map { rule.onNodeWithText(it).fetchSemanticsNode().boundsInRoot.top }
        assertEquals(tops.sorted(), tops)
        rule.onNodeWithText("SR20002-2M8D").assertExists()
        // a detection, a virtual, a number sent as text, a switch, and the offline channel's field
        listOf("Door" to "Not detected", "Dew point" to "11.3 ℃", "CO2" to "612 ppm", "Fan relay" to "On",
            "Temperature" to "4.2 ℃").forEach { (name, value) -> field(name, value).assertCountEquals(1) }
        // Fields that are hidden must not be shown in the list at all.
        listOf("WiFi RSSI", "Internal probe").forEach { rule.onAllNodes(hasContentDescription(it)).assertCountEquals(0) }

        // Tapping a field shows its name and value together.
        rule.onNodeWithContentDescription("Fan relay").performClick()
        rule.waitText("Fan relay: On")

        // Changes only the stub's data; the screen shows Off only once a refresh fetches it again.
        stubChannel("20002").getJSONObject("last_values").getJSONObject("field4").put("value", 0)
        pullToRefresh("Greenhouse")
        rule.waitUntil(20_000) { field("Fan relay", "Off").fetchSemanticsNodes().isNotEmpty() }

        // A rename seen after a pause and resume shows that resuming reloads the list.
        stubChannel("20003").put("name", "Barn")
        pauseAndResume()
        rule.waitText("Barn")

        rule.onNodeWithText("Server room").performClick()
        rule.waitText("Channel ID")
    }

    @Test
    fun channelsTab_emptyPlaceholder_andServerErrorAlert() {
        // With no channels the placeholder shows. Stopping the stub then makes the reload on
        // resume fail with an error alert.
        start { it.getJSONArray("accounts").getJSONObject(0).put("channels", JSONArray()) }
        rule.waitText("No data")
        stub.stop()
        pauseAndResume()
        waitShown("Unexpected error: Failed to connect")
        // Tapping OK must dismiss the alert and leave no OK button on screen.
        rule.onNodeWithTag(UbiTags.Ok).performClick()
        rule.waitUntil { rule.onAllNodesWithTag(UbiTags.Ok).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun channelView_showsInfoAndSensors_refreshes_andGoesBack() {
        start()
        rule.waitText("Server room")
        rule.onNodeWithText("Server room").performClick()
        // waitForIdle lets the view settle, so the counts below are not taken mid-load.
        rule.waitText("Channel ID")
        rule.waitForIdle()
        rule.onAllNodesWithText("Server room").assertCountEquals(2) // top bar and the name row
        // Each info row holds both its label and its value.
        rule.onNode(hasText("Channel ID") and hasText("20002")).assertExists()
        rule.onNode(hasText("Firmware") and hasText("v2.1.0")).assertExists()
        listOf("Temperature" to "23.5 ℃", "Humidity" to "38 %", "CO2" to "612 ppm", "Fan relay" to "On",
            "Power" to "418.5 W", "Heat index" to "24.1 ℃").forEach { (name, value) ->
            rule.onNode(hasText(name) and hasText(value)).assertExists()
        }
        // A hidden field is left out of the sensors too.
        rule.onAllNodesWithText("Internal probe").assertCountEquals(0)

        // The firmware change and the new power reading must both appear after one
        // pull-to-refresh. The value 12 shows with no decimal.
        stubChannel("20002").put("firmware", "v2.2.0").getJSONObject("last_values").getJSONObject("field6").put("value", 12)
        pullToRefresh("Channel ID")
        rule.waitText("v2.2.0")
        rule.onNode(hasText("Power") and hasText("12 W")).assertExists()

        // Back returns to the channel list.
        rule.onNodeWithContentDescription("Back").performClick()
        rule.waitText("My Channels")
    }

    /** The view models of the activity and of every navigation entry (each screen keeps its own). */
    private fun viewModels(store: ViewModelStore): List<ViewModel> = store.keys().mapNotNull { store[it] }.flatMap { vm ->
        val entries = vm.javaClass.declaredFields.firstOrNull { it.name == "viewModelStores" } // NavControllerViewModel
            ?.apply { isAccessible = true }?.get(vm) as Map<*, *>?
        listOf(vm) + entries?.values.orEmpty().filterIsInstance<ViewModelStore>().flatMap(::viewModels)
    }

    /**
     * Reads the private _uiState of the first view model of the given class, found among the
     * activity's and the navigation entries' stores. The cast to S is not checked.
     */
    private inline fun <reified S> stateOf(model: Class<out ViewModel>): S {
        lateinit var store: ViewModelStore
        // onActivity runs on the main thread, so the store is read there before searching.
        scenario.onActivity { store = it.viewModelStore }
        val vm = viewModels(store).first { model.isInstance(it) }
        return (model.getDeclaredField("_uiState").apply { isAccessible = true }.get(vm) as StateFlow<*>).value as S
    }

    @Test
    fun chartsTab_drawsTodaysSummaryOfFirstVisibleField_andSwitchesField() {
        // The default time zone is set to UTC and restored in finally, so later tests see the
        // original zone.
        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("UTC")) // the phone's day is the readings' day
        try {
            // readingsToday edits the stub's data.
            start(edit = TestSupport::readingsToday)
            rule.waitText("Greenhouse")
            rule.onNodeWithText("Greenhouse").performClick()
            rule.waitText("Charts")
            rule.onNodeWithText("Charts").performClick()
            rule.waitText("WiFi RSSI") // a field button (the field is hidden elsewhere)
            val chart = { stateOf<UbiSystemLineChartViewState>(UbiSystemLineChartViewModel::class.java) }
            // Waits until the chart has chosen a field. It must be field1, the first visible
            // field.
            rule.waitUntil { chart().targetField != null }
            assertEquals("field1", chart().targetField?.key)

            val feeds = stateOf<ChannelChartsUiState>(ChannelChartsUiViewModel::class.java).feeds!!
            val today = LocalDate.now(ZoneOffset.UTC)
            fun at(day: LocalDate, hour: Int) = Date.from(day.atTime(hour, 0).toInstant(ZoneOffset.UTC))
            // The request covers today's UTC midnight up to the next midnight.
            assertEquals(at(today, 0) to at(today.plusDays(1), 0), feeds.requestBegin to feeds.requestEnd)
            val points = feeds.data.getValue("field1").fieldFeeds
            // One point for each hour from 08:00 to 11:00.
            assertEquals((8..11).map { at(today, it) }, points.map { it.createdAt })
            assertEquals(21.565, points[0].value, 1e-9) // the mean of the six 08:xx readings

            // Tapping another field's button switches the chart to field2.
            rule.onNodeWithText("Humidity").performClick()
            rule.waitUntil { chart().targetField?.key == "field2" }
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun chartsTab_leftWhileLoading_showsNoError() {
        start()
        rule.waitText("Greenhouse")
        rule.onNodeWithText("Greenhouse").performClick()
        rule.waitText("Charts")
        // The server socket accepts a connection but never answers, so the charts request stays
        // pending.
        val silent = ServerSocket(0) // takes the charts request and never answers
        try {
            val request = CompletableFuture<Socket>()
            // A daemon thread accepts the connection. The accept fails harmlessly once the socket
            // is closed in finally.
            thread(isDaemon = true) { runCatching { request.complete(silent.accept()) } }
            // The endpoint is switched just before tapping Charts, so only that request goes to
            // the silent socket.
            System.setProperty("ubi.endpoint", "http://127.0.0.1:${silent.localPort}")
            rule.onNodeWithText("Charts").performClick()
            rule.waitUntil(20_000) { request.isDone }
            // The real endpoint is restored once the charts request has arrived, so every later
            // request reaches the stub.
            System.setProperty("ubi.endpoint", stub.endpoint())
            stubChannel("20003").put("name", "Barn")
            rule.onNodeWithContentDescription("Back").performClick()
            rule.waitText("Barn") // the list's reload on return is done
            // The next error shows alone: leaving the chart queued none.
            stub.stop()
            // This reload fails, and exactly one OK button must show: none is left over from the
            // abandoned charts request.
            pauseAndResume()
            waitShown("Failed to connect")
            rule.onAllNodesWithTag(UbiTags.Ok).assertCountEquals(1)
            rule.onNodeWithTag(UbiTags.Ok).performClick()
            rule.waitUntil { rule.onAllNodesWithTag(UbiTags.Ok).fetchSemanticsNodes().isEmpty() }
        } finally {
            // Closing the socket ends the pending accept and the charts connection.
            silent.close()
        }
    }

    /**
     * A depth-first search that returns the first WebView under the view, or null.
     */
    private fun webView(view: View): WebView? =
        view as? WebView ?: (view as? ViewGroup)?.children?.firstNotNullOfOrNull(::webView)

    /** Waits for [text] laid out (a dialog lays out on a choreographer frame, due once the looper clock moves). */
    private fun waitShown(text: String, check: () -> Boolean = { true }) = rule.waitUntil(20_000) {
        // Each poll advances the looper clock by 20 ms so dialog frames run. A height above 0
        // means the text is laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().any { it.size.height > 0 } && check()
    }

    /** The page the web-view sheet now showing loads; then the sheet is closed. */
    private fun sheetUrl(): String? {
        // Keeps polling until the latest dialog's WebView reports a loaded URL.
        var url: String? = null
        waitShown("Cancel") {
            url = ShadowDialog.getLatestDialog()?.window?.decorView?.let(::webView)?.let { shadowOf(it).lastLoadedUrl }
            url != null
        }
        // Cancel closes the sheet, and the wait makes sure it is gone before the test goes on.
        rule.onNodeWithText("Cancel").performClick()
        rule.waitUntil { rule.onAllNodesWithText("Cancel").fetchSemanticsNodes().isEmpty() }
        return url
    }

    @Test
    fun meTab_showsAccount_opensWebPages_andSignsOut() {
        // The server is chosen before start, so the web pages below use that server's hosts.
        UbiConstantService.server.value = UbiServer.unitedKingdom
        start("bob", "bob-secret-2")
        // Waits for the tab bar to exist before tapping the Me tab.
        rule.waitUntil { rule.onAllNodesWithTag(UbiTags.UbiNavTabs_Me).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithTag(UbiTags.UbiNavTabs_Me).performClick()
        rule.waitText("bob@mail.example")
        rule.waitForIdle()
        rule.onAllNodesWithText("+440000000000").assertCountEquals(2) // label (bob's mobile is live) and Mobile row
        rule.onNode(hasText("Email") and hasText("bob@mail.example")).assertExists()
        // The last login time shows as a date only.
        rule.onNodeWithText("Last login: 2026-12-01").assertExists()
        rule.onNode(hasText("Version") and hasText("1.0.0 (18)")).assertExists()

        rule.onNodeWithText("Privacy Policy").performClick()
        // sheetUrl both reads the URL and closes the sheet, so the next tap starts with no sheet
        // open.
        assertEquals("https://www.sensorhub.example/privacy/", sheetUrl())
        rule.onNodeWithText("Delete account").performClick()
        // The delete-account URL must carry the current session token.
        val token = runBlocking { UbiAuthService.getToken() }
        assertEquals("https://console.sensorhub.example/?mode=simplify&login_type=token&login_force=true" +
            "#/settings?type=safety&token_id=$token", sheetUrl())

        rule.onNodeWithText("Sign out").performClick()
        waitShown("Are you sure you want to sign out?")
        // The confirmation's Sign out sits beside Cancel, which tells it apart from the Me tab's
        // own Sign out.
        rule.onNode(hasText("Sign out") and hasAnySibling(hasText("Cancel"))).performClick()
        // Signing out returns to the login screen and removes the stored account.
        rule.waitUntil(10_000) { rule.onAllNodesWithTag(UbiTags.LoginUi_btn_login).fetchSemanticsNodes().isNotEmpty() }
        assertNull(TestSupport.prefs().getString("ubi-account", null))
    }

    @Test
    fun deepLink_opensThatChannelOnceSignedIn_andIgnoresOtherLinks() {
        // Builds an explicit intent for MainActivity that carries the link as its data.
        fun link(data: String) = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
            .setData(Uri.parse(data))
        // The deep link opens the channel's info screen directly, without showing the channel
        // list.
        start(intent = link("authed/channels/20002/info"))
        rule.waitText("Channel ID")
        rule.waitForIdle()
        rule.onNode(hasText("Channel ID") and hasText("20002")).assertExists()
        rule.onAllNodesWithText("My Channels").assertCountEquals(0)

        // The first scenario is closed before relaunching. A path the app does not know falls back
        // to the channel list.
        scenario.close()
        scenario = ActivityScenario.launch(link("authed/nowhere"))
        rule.waitText("Server room")
        rule.waitForIdle()
        rule.onNodeWithText("My Channels").assertExists()
    }
}
