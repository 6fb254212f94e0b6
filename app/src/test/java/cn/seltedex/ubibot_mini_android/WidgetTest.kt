/*
 * Plays the launcher's part for Robolectric widget tests, then tests the widget's configuration,
 * cloud refresh and tap behaviour against a stub API server. start clears the static WorkManager
 * and androidx.startup instances and reruns the startup provider, so each test's Application gets
 * fresh ones. bind installs the provider info read from the manifest and binds an id; place also
 * stores a chosen channel in the widget's state and resends the update broadcast until the widget
 * is listed. until advances the main looper in 100 ms steps with short sleeps so other threads can
 * run, and fails after 30 s; waitWidget, place and nextStarted all wait through it.
 */
package cn.seltedex.ubibot_mini_android

import android.app.Activity
import android.app.Application
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.lifecycle.Lifecycle
import androidx.glance.appwidget.state.getAppWidgetState
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.glance.state.PreferencesGlanceStateDefinition
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import cn.seltedex.ubibot_mini_android.TestSupport.waitText
import cn.seltedex.ubibot_mini_android.services.UbiWidgetService
import cn.seltedex.ubibot_mini_android.widgets.UbiAppWidget
import cn.seltedex.ubibot_mini_android.widgets.UbiAppWidgetReceiver
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.xmlpull.v1.XmlPullParser
import stubs.ApiStubServer
import java.text.SimpleDateFormat
import java.time.Duration
import java.time.Instant
import java.util.Date

/** The launcher's part for the widget tests: WorkManager/Glance start, placed widgets, their views and taps. */
object WidgetHost {
    val app: Application get() = ApplicationProvider.getApplicationContext()
    /**
     * Robolectric's shadow of the AppWidgetManager, which can install providers, bind widgets and
     * hand out their rendered views.
     */
    private val awm get() = shadowOf(AppWidgetManager.getInstance(app))

    /** The manifest's startup provider; WorkManager and androidx.startup are static and outlive each test's app. */
    fun start() {
        // Clearing the cached default instance and the delegate makes the next WorkManager setup
        // build a new one for the current Application.
        androidx.work.impl.WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance")
            .apply { isAccessible = true }.set(null, null)
        androidx.work.impl.WorkManagerImpl.setDelegate(null)
        // AppInitializer caches its singleton, which would otherwise skip initializers already run
        // for an earlier test's app.
        androidx.startup.AppInitializer::class.java.getDeclaredField("sInstance")
            .apply { isAccessible = true }.set(null, null)
        // The reset must come before the provider runs, otherwise the provider would find the old
        // instances.
        AppHost.setupStartupProvider()
    }

    /** The provider as the launcher reads it from the manifest receiver's android.appwidget.provider meta-data. */
    val provider: AppWidgetProviderInfo by lazy {
        // The receiver's metadata points at the provider XML, which is parsed here the way a
        // launcher would parse it.
        val receiver = ComponentName(app, UbiAppWidgetReceiver::class.java)
        val xml = app.packageManager.getReceiverInfo(receiver, PackageManager.GET_META_DATA)
            .loadXmlMetaData(app.packageManager, AppWidgetManager.META_DATA_APPWIDGET_PROVIDER)
        // Skips the document start and any text until the root element, which carries the
        // attributes.
        while (xml.next() != XmlPullParser.START_TAG) Unit
        val ns = "http://schemas.android.com/apk/res/android"
        AppWidgetProviderInfo().apply {
            provider = receiver
            // A missing initialLayout attribute reads as 0.
            initialLayout = xml.getAttributeResourceValue(ns, "initialLayout", 0)
            configure = ComponentName(app, xml.getAttributeValue(ns, "configure"))
        }
    }

    /** Binds widget [id] (each test its own: Glance's per-widget state outlives the test's app). */
    fun bind(id: Int): Int {
        // The provider is installed only once per app, and a bound widget needs an installed
        // provider.
        if (AppWidgetManager.getInstance(app).installedProviders.none { it.provider == provider.provider }) {
            awm.addInstalledProvider(provider)
        }
        // Returns the id so calls can be chained inline, as in configure(WidgetHost.place(...)).
        awm.addBoundWidget(id, provider)
        return id
    }

    /**
     * Places widget [id] with [channelId] chosen: bound, then APPWIDGET_UPDATE as the system sends on binding;
     * waits until Glance lists it (its receiver records the provider on that update). Glance's goAsync cancels
     * that recording once the widget updates end, so a fast update can leave it unrecorded: the update is sent
     * again every 5 s, as the system's next update period would.
     */
    fun place(id: Int, channelId: String? = null): Int {
        bind(id)
        val glanceId = GlanceAppWidgetManager(app).getGlanceIdBy(id)
        // The channel is written to the widget's state before any update is sent, so the first
        // render already knows which channel to load.
        if (channelId != null) runBlocking {
            updateAppWidgetState(app, glanceId) {
                it[stringPreferencesKey(UbiAppWidget.UBI_WIDGET_PREFS_KEY_EXPECT_CHANNEL_ID)] = channelId
            }
        }
        var nextUpdate = 0L
        // The first pass sends the broadcast at once because nextUpdate starts at 0.
        until({ "Glance does not list widget $id" }) {
            if (System.currentTimeMillis() >= nextUpdate) {
                app.sendBroadcast(
                    Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider.provider)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id))
                )
                nextUpdate = System.currentTimeMillis() + 5_000
            }
            // Glance's list of known ids for this widget class is the sign that the receiver
            // recorded the widget.
            glanceId in runBlocking { GlanceAppWidgetManager(app).getGlanceIds(UbiAppWidget::class.java) }
        }
        return id
    }

    /**
     * Reads the widget's state from the same Preferences definition that place writes to.
     */
    fun state(id: Int): Preferences = runBlocking {
        getAppWidgetState(app, PreferencesGlanceStateDefinition, GlanceAppWidgetManager(app).getGlanceIdBy(id))
    }

    /**
     * The shadow returns the view last rendered for the id, which can be null before any render.
     */
    fun view(id: Int): View = awm.getViewFor(id)

    /** Lets the looper's clock move (and other threads run) until [done]. */
    private fun until(failure: () -> String, done: () -> Boolean) {
        // Uses wall-clock time because the looper's own clock is what idleFor advances.
        val deadline = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < deadline) {
            // Advancing the looper by 100 ms runs posted work and delayed tasks that are due, such
            // as widget renders and results handed to the main thread.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return
            // The short sleep gives background threads time to run between polls.
            Thread.sleep(20)
        }
        fail(failure())
    }

    /** Waits until widget [id] shows all of [texts]; returns what it shows. */
    fun waitWidget(id: Int, vararg texts: String): List<String> {
        var seen = emptyList<String>()
        until({ "widget $id shows $seen, not ${texts.toList()}" }) {
            // A widget with no view yet counts as showing nothing.
            seen = awm.getViewFor(id)?.let { AppHost.texts(it) }.orEmpty()
            seen.containsAll(texts.toList())
        }
        return seen
    }

    /** Taps widget [id] where [text] shows, as the launcher does: the nearest clickable view. */
    fun tap(id: Int, text: String) {
        // Climbs from the matched text to the first ancestor with a click listener, as a launcher
        // routes a tap; the non-null assertion fails when the text or a clickable ancestor is
        // missing.
        var v: View? = find(view(id), text)
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
    }

    /**
     * Depth-first search for the first TextView whose text equals the given text exactly.
     */
    private fun find(v: View, text: String): View? = when {
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), text) }
        else -> null
    }

    /** Waits until the app starts an activity (a widget tap's PendingIntent). */
    fun nextStarted(): Intent {
        var started: Intent? = null
        // nextStartedActivity removes each intent as it reads it, so the intent found is kept in
        // started.
        until({ "no activity started" }) { shadowOf(app).nextStartedActivity?.also { started = it } != null }
        return started!!
    }
}

/**
 * The compose rule has no content of its own and is used only while the configuration activity is
 * on screen.
 */
@RunWith(RobolectricTestRunner::class)
class WidgetTest {
    // Compose's test recomposer runs rememberCoroutineScope on an unconfined dispatcher, so a coroutine resumed
    // by DataStore would go on on its thread; a standard one resumes on the main thread, as on a device.
    @OptIn(ExperimentalTestApi::class)
    @get:Rule
    val rule = createEmptyComposeRule(StandardTestDispatcher())

    private val stub: ApiStubServer = TestSupport.startStub()
    private val app get() = WidgetHost.app

    @After
    fun stop() = stub.stop()

    /**
     * With no id, the configure intent has no widget id extra, which configureErrors uses to test
     * that case.
     */
    private fun configure(id: Int?): ActivityScenario<Activity> = ActivityScenario.launchActivityForResult(
        Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setComponent(WidgetHost.provider.configure)
            .apply { if (id != null) putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id) }
    )

    @Test
    fun configureAddsChannelToWidget() {
        TestSupport.signIn()
        WidgetHost.start()
        // The widget is placed without a channel, which the configuration screen then sets.
        val id = WidgetHost.place(1101)
        val scenario = configure(id)
        rule.waitText("Select a channel")
        rule.onNodeWithText("Select a channel").performClick()
        rule.waitText("Garage")
        listOf("Greenhouse", "Server room").forEach { rule.onNodeWithText(it).assertExists() }
        rule.onNodeWithText("Server room").performClick()
        rule.onNodeWithText("Add widget").performClick()
        rule.waitUntil(20_000) { ShadowToast.getTextOfLatestToast() == "Widget added" }

        assertEquals(Activity.RESULT_OK, scenario.result.resultCode)
        assertEquals(id, scenario.result.resultData.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1))
        // The stored channel id is 20002, the id of Server room, which was picked in the list.
        assertEquals("20002", WidgetHost.state(id)[stringPreferencesKey(UbiAppWidget.UBI_WIDGET_PREFS_KEY_EXPECT_CHANNEL_ID)])
        scenario.onActivity { assertTrue(it.isFinishing) }
        // Once configured, the widget itself refreshes and shows the chosen channel.
        WidgetHost.waitWidget(id, "Server room", "Online")
    }

    @Test
    fun configureErrors() {
        TestSupport.signedOut()
        WidgetHost.start()
        configure(null).let {
            // Without a widget id, the configure activity closes at once and returns a cancelled
            // result.
            assertEquals(Lifecycle.State.DESTROYED, it.state)
            assertEquals(Activity.RESULT_CANCELED, it.result.resultCode)
        }

        val scenario = configure(WidgetHost.place(1102))
        // While signed out, the channel list cannot load and the screen shows the authentication
        // error.
        rule.waitText("Invalid username or password.")
        rule.onNodeWithText("Add widget").performClick()
        // Adding without a chosen channel is refused with this message.
        rule.waitText("Invalid parameters.")
        scenario.close()
        // Closing without adding leaves the result cancelled.
        assertEquals(Activity.RESULT_CANCELED, scenario.result.resultCode)
    }

    @Test
    fun widgetsRefreshFromTheCloud() {
        TestSupport.signIn()
        WidgetHost.start()
        // Each placing sends APPWIDGET_UPDATE; the receiver refreshes every placed widget.
        val room = WidgetHost.place(1201, "20002")
        val garage = WidgetHost.place(1202, "20003")
        val unset = WidgetHost.place(1203)

        // The expected time is formatted in the JVM's default time zone from a UTC instant,
        // matching the local time the widget shows.
        val lastEntry = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date.from(Instant.parse("2026-12-15T11:59:02Z")))
        val shown = WidgetHost.waitWidget(room, "Server room", "Online", lastEntry)
        // After the first five texts come the field values and units in order; the On field has no
        // unit, so it adds a single text.
        assertEquals(listOf("23.5", "℃", "38", "%", "612", "ppm", "On", "418.5", "W", "24.1", "℃"), shown.drop(5))
        WidgetHost.waitWidget(garage, "Garage", "Offline")
        // A placed widget with no channel shows the waiting message and a retry action.
        WidgetHost.waitWidget(unset, "Waiting for a channel to be selected.", "Try again")

        TestSupport.signedOut()
        // With the session gone, a refresh turns the channel widget into the authentication error.
        runBlocking { UbiWidgetService.notifyWidgetsUpdate(app) } // ACTION_REFRESH
        WidgetHost.waitWidget(room, "Invalid username or password.", "Try again")
    }

    @Test
    fun widgetTaps() {
        TestSupport.signedOut()
        WidgetHost.start()
        val id = WidgetHost.place(1301, "20002")
        // Signed out, the widget shows the authentication error instead of channel data.
        WidgetHost.waitWidget(id, "Invalid username or password.", "Try again")

        WidgetHost.tap(id, "Invalid username or password.")
        // Tapping the error opens MainActivity with no deep link.
        WidgetHost.nextStarted().let {
            assertEquals(ComponentName(app, MainActivity::class.java), it.component)
            assertEquals(null, it.data)
        }

        TestSupport.signIn()
        // After signing in, Try again refreshes the widget in place, with no activity involved.
        WidgetHost.tap(id, "Try again")
        WidgetHost.waitWidget(id, "Server room")

        WidgetHost.tap(id, "Server room")
        // Tapping the channel name opens MainActivity on that channel's info route, and the test
        // expects the new-task flag to be set.
        WidgetHost.nextStarted().let {
            assertEquals(ComponentName(app, MainActivity::class.java), it.component)
            assertEquals("authed/channels/20002/info", it.dataString)
            assertTrue(it.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        }
    }
}
