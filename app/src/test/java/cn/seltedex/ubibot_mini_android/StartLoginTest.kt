/*
 * Drives the app's start-up and sign-in flows end to end under Robolectric, querying Compose
 * semantics against a stub API server whose answer for this machine's IP country is chosen per
 * test. Each test starts from the state setUp builds: the startup provider set up, the stub
 * answering United Kingdom, and the session logged out with the terms agreed. Tests launch
 * MainActivity or TermsActivity and then poll with waitFor, which idles the main thread before
 * each check so that results posted from background work are applied first. Outcomes are read back
 * from the app's shared preferences: the agreed-terms flag, the chosen server and the stored
 * account.
 */
package cn.seltedex.ubibot_mini_android

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.text.AnnotatedString
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import cn.seltedex.ubibot_mini_android.TestSupport.prefs
import cn.seltedex.ubibot_mini_android.TestSupport.waitText
import cn.seltedex.ubibot_mini_android.base.UbiServer
import cn.seltedex.ubibot_mini_android.base.UbiTags
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubs.ApiStubServer

/** Start and terms, session restore, server, log in, login links, forced log-off. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class StartLoginTest {
    /**
     * An empty compose rule sets no content of its own; it attaches to whatever activity the test
     * launches through ActivityScenario, so every test launches an activity before it queries
     * nodes.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * Holds the most recently started server, which is the one tearDown stops.
     */
    private var stub: ApiStubServer? = null

    @Before
    fun setUp() {
        AppHost.setupStartupProvider()
        // A test that needs another country calls stub again before it launches anything.
        stub("United Kingdom")
        // By default signedOut marks the terms as agreed, so MainActivity goes straight to its
        // main UI unless a test removes that key, as j1 does.
        TestSupport.signedOut()
    }

    @After
    fun tearDown() {
        stub?.stop()
    }

    private fun stub(country: String) {
        // ipCountry maps both the IPv4 and the IPv6 loopback address to the country, so detection
        // gets the same answer whichever address the request comes from.
        stub = TestSupport.startStub(TestSupport.ipCountry(country))
    }

    private fun launchMain() = ActivityScenario.launch(MainActivity::class.java)

    /**
     * fetchSemanticsNodes returns an empty list instead of failing when nothing matches, so this
     * check can sit inside polling conditions where an assertion would end the test.
     */
    private fun exists(tag: String) = rule.onAllNodesWithTag(tag).fetchSemanticsNodes().isNotEmpty()

    /** Waits, letting the main thread run (the app's background work hands its results to it). */
    private fun waitFor(millis: Long = 10_000, condition: () -> Boolean) =
        rule.waitUntil(millis) { rule.waitForIdle(); condition() }

    /** The login screen once it has determined (and stored) the server and hidden its loading dialog. */
    private fun awaitLogin() = waitFor(20_000) {
        // All three conditions must hold on the same poll; the login button alone can be present
        // while the loading overlay still covers it.
        prefs().contains("ubi-server") && exists(UbiTags.LoginUi_btn_login) && !exists(UbiTags.Loading)
    }

    /** The signed-in tabs, with the channel list loaded (leaving while it loads would end in an error alert). */
    private fun awaitTabs() {
        // The Channels tab appearing proves the signed-in UI is up; the Me tab is then checked as
        // well.
        waitFor(20_000) { exists(UbiTags.UbiNavTabs_Channels) }
        rule.onNodeWithTag(UbiTags.UbiNavTabs_Me).assertIsDisplayed()
        // This channel name comes from the stub data; it shows only once the channel list has
        // loaded.
        rule.waitText("Greenhouse")
    }

    /**
     * The stored server is a JSON string with a key field; the non-null assertion fails the test
     * outright if no server was stored.
     */
    private fun storedServerKey() = JSONObject(prefs().getString("ubi-server", null)!!).getString("key")

    /**
     * Waits for the message as a substring, taps OK, then waits up to 5 s until no node holds the
     * message, so later steps never match a stale alert.
     */
    private fun closeAlert(message: String) {
        rule.waitText(message)
        rule.onNodeWithTag(UbiTags.Ok).performClick()
        rule.waitUntil(5_000) { rule.onAllNodesWithText(message, substring = true).fetchSemanticsNodes().isEmpty() }
    }

    /** URLs loaded by the web views in the dialogs on screen (the web-view bottom sheets). */
    private fun webUrls(): List<String?> {
        // Walks the view tree depth first and collects every WebView under the given view.
        fun webViews(view: View): List<WebView> = when (view) {
            is WebView -> listOf(view)
            is ViewGroup -> (0 until view.childCount).flatMap { webViews(view.getChildAt(it)) }
            else -> emptyList()
        }
        // getShownDialogs can also list dialogs that are no longer on screen, so only those still
        // showing are searched.
        return ShadowDialog.getShownDialogs().filter { it.isShowing }
            .flatMap { webViews(it.window!!.decorView) }.map { shadowOf(it).lastLoadedUrl }
    }

    @Test
    fun j1_termsBeforeMainUi() {
        // Without the agreed key, start-up sends the user to the terms screen; commit writes
        // synchronously, so the removal is in place before launch.
        prefs().edit().remove("ubi-agreed-terms").commit()
        launchMain().use { main ->
            rule.waitForIdle()
            // The terms screen is the activity that MainActivity started; the test takes it over
            // as its own scenario.
            AppHost.launchStarted()!!.use { terms ->
                lateinit var activity: Activity
                terms.onActivity { activity = it }
                assertTrue(activity is TermsActivity)
                listOf("Terms and Privacy", "Please read and agree", "Privacy Policy", "Agree")
                    .forEach { rule.onNodeWithText(it, substring = true).assertIsDisplayed() }

                // Under Robolectric the browser intent is not carried out; it is recorded on the
                // application's shadow and read back by nextStartedActivity.
                rule.onNodeWithText("Privacy Policy").performClick()
                val browser = shadowOf(ApplicationProvider.getApplicationContext<UbiApp>()).nextStartedActivity
                assertEquals(Intent.ACTION_VIEW, browser.action)
                assertEquals("https://www.vendor.example/privacy/", browser.dataString)

                // Back must not dismiss the terms screen: the activity is still not finishing
                // afterwards.
                terms.onActivity { (it as TermsActivity).onBackPressedDispatcher.onBackPressed() }
                rule.waitForIdle()
                assertFalse(activity.isFinishing)

                // Agree finishes the terms activity and stores the agreed flag as yes.
                rule.onNodeWithText("Agree").performClick()
                waitFor { activity.isFinishing }
                assertEquals("yes", prefs().getString("ubi-agreed-terms", null))
            }
            // Back on MainActivity: it resumes and now shows the main UI (signed out: the login screen).
            main.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
            // Before Agree the main UI was not shown, so reaching the login screen here proves
            // that resuming MainActivity picks up the agreement.
            awaitLogin()
        }
    }

    @Test
    @Config(qualifiers = "zh-rCN-w411dp-h891dp")
    fun j1_privacyLinkOpensChinesePageForZh() {
        ActivityScenario.launch(TermsActivity::class.java).use {
            rule.onNodeWithText("Privacy Policy").performClick()
            val browser = shadowOf(ApplicationProvider.getApplicationContext<UbiApp>()).nextStartedActivity
            assertEquals("https://www.vendor-cn.example/privacy/", browser.dataString)
        }
    }

    @Test
    fun j2_storedAccountOpensOnTabs() {
        // signIn writes the account to storage and signedOut clears it along with the in-memory
        // session, so the stored JSON is put back by hand to leave storage alone holding the
        // session.
        TestSupport.signIn()
        val stored = prefs().getString("ubi-account", null)
        TestSupport.signedOut()
        prefs().edit().putString("ubi-account", stored).commit()
        // The next process start: the Application restores the session from storage.
        ApplicationProvider.getApplicationContext<UbiApp>().onCreate()
        launchMain().use {
            awaitTabs()
            assertFalse(exists(UbiTags.LoginUi_btn_login))
        }
    }

    @Test
    fun j3_serverFromCountryAndRegionSheet() {
        // A China IP must select the cn server, which is stored and shown on the login screen by
        // its label.
        stub("China")
        launchMain().use {
            awaitLogin()
            rule.onNodeWithText("SensorHub.cn").assertIsDisplayed()
            assertEquals("cn", storedServerKey())
        }
        stub("Japan")
        // The stored server is removed so detection runs again against the Japan stub; the test
        // expects the uk key for it.
        prefs().edit().remove("ubi-server").commit()
        launchMain().use {
            awaitLogin()
            assertEquals("uk", storedServerKey())
            rule.onNodeWithText("SensorHub.com").performClick()
            rule.waitText("Select region")
            // Scrolling each server's label into view fails if any entry of allServers is missing
            // from the region list.
            UbiServer.allServers.forEach {
                rule.onNode(hasScrollToIndexAction(), useUnmergedTree = true).performScrollToNode(hasText(it.label))
            }
            rule.onNodeWithText("中国").performClick()
            // The sheet must close before the new label and the stored key are checked.
            rule.waitUntil(5_000) { rule.onAllNodesWithText("Select region").fetchSemanticsNodes().isEmpty() }
            rule.onNodeWithText("SensorHub.cn").assertIsDisplayed()
            assertEquals("cn", storedServerKey())
        }
    }

    @Test
    fun j4_logIn() {
        launchMain().use {
            awaitLogin()
            // Each field is found by its tag and checked for its placeholder text.
            val username = rule.onNodeWithTag(UbiTags.LoginUi_username).assert(hasText("Username"))
            val password = rule.onNodeWithTag(UbiTags.LoginUi_password).assert(hasText("Password"))
            val login = rule.onNodeWithTag(UbiTags.LoginUi_btn_login).assert(hasText("Log in"))

            username.performTextInput("al ice!#")
            // The input field drops the space and the punctuation, so only alice remains.
            username.assert(SemanticsMatcher.expectValue(SemanticsProperties.EditableText, AnnotatedString("alice")))
            login.performClick()
            // With the password empty, the app refuses locally with a prompt.
            closeAlert("Please enter your username and password.")

            password.performTextInput("wrong")
            login.performClick()
            // The stub rejects the wrong password with this message.
            closeAlert("Invalid username or password.")

            // Clearing the field first keeps the correct password from being appended to wrong.
            password.performTextClearance()
            password.performTextInput("alice-secret-1")
            login.performClick()
            awaitTabs()
            val account = JSONObject(prefs().getString("ubi-account", null)!!)
            // A successful login stores the account JSON with a non-empty current_token.token_id.
            assertTrue(account.getJSONObject("current_token").getString("token_id").isNotEmpty())
        }
    }

    @Test
    fun j5_loginLinksOpenServerPages() {
        stub("China")
        launchMain().use {
            awaitLogin()
            val server = UbiServer.china
            // Each link must open a bottom sheet whose web view loads that server's page.
            mapOf("Register" to server.webRegister, "Privacy" to server.webPrivacy, "Forgot password" to server.webForgot)
                .forEach { (link, url) ->
                    rule.onNodeWithText(link).performClick()
                    waitFor { url in webUrls() }
                    rule.onNodeWithText("Cancel").performClick()
                    // Waiting for no web view before the next link keeps the previous sheet's URL
                    // from satisfying the next check.
                    waitFor { webUrls().isEmpty() }
                }
        }
    }

    @Test
    fun j10_forceLogOffSignsOut() {
        // The token comes from the server started in setUp.
        TestSupport.signIn()
        stub("United Kingdom") // a new stand-in that does not know the stored token
        launchMain().use {
            // On launch the restored session is rejected, so the sign-out alert comes first; after
            // it closes, the login screen returns and the stored account has been deleted.
            closeAlert("You have been signed out.")
            awaitLogin()
            assertNull(prefs().getString("ubi-account", null))
        }
    }
}
