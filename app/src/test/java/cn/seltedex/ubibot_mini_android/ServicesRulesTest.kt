/*
 * Checks the service layer under the start and login screens: UbiError text, response checks with
 * forced log-off, the retry behaviour of UbiBaseApi.proceedRequest, UbiLocalStorageService, server
 * choice and URLs, and UbiAccount parsing. Each test begins signed out through setUp. Tests that
 * need the API start a stub server, which tearDown stops. Responses that need no server are built
 * in memory by response(), and retries are counted from the log lines that ShadowLog captures.
 */
package cn.seltedex.ubibot_mini_android

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import cn.seltedex.ubibot_mini_android.TestSupport.prefs
import cn.seltedex.ubibot_mini_android.base.UbiServer
import cn.seltedex.ubibot_mini_android.base.errors.UbiError
import cn.seltedex.ubibot_mini_android.domains.UbiAccount
import cn.seltedex.ubibot_mini_android.services.UbiConfigService
import cn.seltedex.ubibot_mini_android.services.UbiLocalStorageService
import cn.seltedex.ubibot_mini_android.services.domain.UbiAuthService
import cn.seltedex.ubibot_mini_android.services.domain.base.UbiDomainServiceBase
import cn.seltedex.ubibot_mini_android.services.remote.UbiRemoteResponse
import cn.seltedex.ubibot_mini_android.services.remote.api.base.UbiBaseApi
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import stubs.ApiStubServer
import java.io.IOException
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.time.Instant
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.cancellation.CancellationException

/** The rules the start and login screens rest on: errors, response checks, retries, storage, servers, accounts. */
@RunWith(RobolectricTestRunner::class)
class ServicesRulesTest {
    /**
     * Holds the last stub server a test started so tearDown can stop it. It stays null in tests
     * that need no server.
     */
    private var stub: ApiStubServer? = null

    @Before
    fun setUp() = TestSupport.signedOut()

    @After
    fun tearDown() {
        stub?.stop()
    }

    /**
     * Builds an in-memory response with the given status and body. Its request URL is never
     * contacted.
     */
    private fun response(code: Int, body: String) = UbiRemoteResponse(
        Response.Builder().request(Request.Builder().url("http://127.0.0.1/").build())
            .protocol(Protocol.HTTP_1_1).code(code).message("").body(body.toResponseBody()).build()
    )

    private fun get(url: String) = Request.Builder().url(url).build()

    /**
     * ShadowLog keeps every log line for the whole test, so this count adds up across all the
     * requests a test makes.
     */
    private fun retriesLogged() = ShadowLog.getLogsForTag("UbiLog").count { "Retry(" in it.msg }

    @Test
    fun errorOfMapsKnownCodesElseShowsTheBody() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // Each known errorCode in a 400 body must map to its localized string resource.
        mapOf(
            "request_too_fast" to R.string.error_ServerReturnError_requestTooFast,
            "permission_denied" to R.string.error_ServerReturnError_permissionDenied,
            "invalid_channel_id" to R.string.error_ServerReturnError_invalidChannelId,
            "permission_denied_force_log_off" to R.string.error_ServerReturnError_forceLogOff,
        ).forEach { (code, text) ->
            assertEquals(context.getString(text), UbiError.of(response(400, """{"errorCode":"$code"}""")).toString())
        }
        // An unknown errorCode falls back to a fixed prefix followed by the raw body text.
        assertEquals(
            """Server response error: {"errorCode":"boom"}""",
            UbiError.of(response(500, """{"errorCode":"boom"}""")).toString()
        )
    }

    @Test
    fun checkResponse2XXAndForcedLogOff() = runBlocking {
        stub = TestSupport.startStub()
        TestSupport.signIn()
        // An empty anonymous subclass is enough to call checkResponse2XX on the base class.
        val service = object : UbiDomainServiceBase() {}
        // 299 is still inside the 2xx range and passes. 300 fails, but a plain permission_denied
        // must not sign the user out.
        assertTrue(service.checkResponse2XX(response(299, "{}")))
        assertFalse(service.checkResponse2XX(response(300, """{"errorCode":"permission_denied"}""")))
        assertTrue(UbiAuthService.isAuthenticated())

        // Only the force-log-off code clears the session and removes the stored account.
        assertFalse(service.checkResponse2XX(response(401, """{"errorCode":"permission_denied_force_log_off"}""")))
        assertFalse(UbiAuthService.isAuthenticated())
        assertNull(prefs().getString("ubi-account", null))
    }

    @Test
    fun proceedRequestRetriesOnlyIOErrors() {
        // Nothing listens on a port just closed: every attempt fails with an IOException.
        val closedPort = ServerSocket(0).use { it.localPort }
        // With no listener on the port, the request is retried and then fails with UbiError.
        val down = assertThrows(UbiError::class.java) {
            runBlocking { UbiBaseApi.proceedRequest(get("http://127.0.0.1:$closedPort/")) }
        }
        // The IOException is kept as the cause. Three Retry lines are logged before the error is
        // thrown.
        assertTrue(down.cause is IOException)
        assertEquals(3, retriesLogged())

        // An empty 200 answer and a gateway's HTML page are answers, not IO errors: one request
        // each, no retry, no body, and the error mapping still runs.
        val hits = AtomicInteger()
        val answered = CountDownLatch(1)
        // Three handlers: an empty 200, a 502 with an HTML body, and one that holds the request
        // open until the latch is released or 10 seconds pass.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { hits.incrementAndGet(); it.sendResponseHeaders(200, -1); it.close() }
            createContext("/html") {
                hits.incrementAndGet()
                it.sendResponseHeaders(502, 0)
                it.responseBody.use { body -> body.write("<html>Bad gateway</html>".toByteArray()) }
            }
            createContext("/silent") { hits.incrementAndGet(); answered.await(10, TimeUnit.SECONDS); it.close() }
            start()
        }
        val url = "http://127.0.0.1:${server.address.port}"
        try {
            val empty = runBlocking { UbiBaseApi.proceedRequest(get("$url/")) }
            // Neither answer yields a body. Two hits for two calls show that neither call was
            // retried.
            assertEquals(200 to null, empty.code to empty.body)
            val html = runBlocking { UbiBaseApi.proceedRequest(get("$url/html")) }
            assertEquals(502 to null, html.code to html.body)
            // The error text is built even though the HTML body did not parse, so it shows "null".
            assertEquals("Server response error: null", UbiError.of(html).toString())
            assertEquals(2, hits.get())

            // A caller cancelled while the server has not answered ends cancelled, not with an error.
            var thrown: Throwable? = null
            // The call runs on the IO dispatcher so this thread can cancel it while it waits.
            val call = CoroutineScope(Dispatchers.IO).launch {
                try { UbiBaseApi.proceedRequest(get("$url/silent")) } catch (e: Throwable) { thrown = e }
            }
            // Waits until the silent handler has received the request, so the cancel hits a
            // request in flight.
            while (hits.get() < 3) Thread.sleep(10)
            runBlocking { call.cancelAndJoin() }
            // Cancellation must come out as CancellationException. An unchanged retry count shows
            // it was not treated as an IO error and retried.
            assertTrue("$thrown", thrown is CancellationException)
            assertEquals(3, retriesLogged())
        } finally {
            // Releases the silent handler before stopping, so its thread does not hold the server
            // open.
            answered.countDown()
            server.stop(0)
        }
    }

    @Test
    fun localStorageJsonAndRemoveAll() = runBlocking {
        val storage = UbiLocalStorageService
        // A JSON value round-trips through storage.
        storage.setJSON("some", JSONObject("""{"a":[1,2]}"""))
        assertEquals(2, storage.getJSON("some")!!.getJSONArray("a").getInt(1))
        prefs().edit().putString("broken", "{\"a\":").commit()
        // Stored text that is not valid JSON reads back as null instead of throwing.
        assertNull(storage.getJSON("broken"))

        storage.setString(UbiLocalStorageService.Key.AgreedTerms, "yes")
        storage.setString(UbiLocalStorageService.Key.Server, """{"key":"cn"}""")
        // A plain removeAll clears other keys but keeps AgreedTerms. Only includedAgreedTerms =
        // true removes it as well.
        storage.removeAll()
        assertEquals("yes", storage.getString(UbiLocalStorageService.Key.AgreedTerms))
        assertNull(storage.getString(UbiLocalStorageService.Key.Server))
        storage.removeAll(includedAgreedTerms = true)
        assertNull(storage.getString(UbiLocalStorageService.Key.AgreedTerms))
    }

    @Test
    fun determineServerFromIpCountry() = runBlocking {
        // China maps to the china server. Any other country, here Japan, maps to unitedKingdom.
        stub = TestSupport.startStub(TestSupport.ipCountry("China"))
        assertEquals(UbiServer.china, UbiConfigService.determineServer())
        stub = TestSupport.startStub(TestSupport.ipCountry("Japan"))
        assertEquals(UbiServer.unitedKingdom, UbiConfigService.determineServer())
        // The stand-in knows no country for this machine: both requests fail.
        stub = TestSupport.startStub(TestSupport.ipCountry(null))
        // With both requests failing, the choice still falls back to unitedKingdom instead of
        // throwing.
        assertEquals(UbiServer.unitedKingdom, UbiConfigService.determineServer())
    }

    @Test
    fun serverFromJsonAndDeleteAccountUrl() {
        // Every known server must survive a toJSON/fromJSON round trip. An unknown key throws
        // UbiError.
        UbiServer.allServers.forEach { assertEquals(it, UbiServer.fromJSON(it.toJSON())) }
        assertThrows(UbiError::class.java) { UbiServer.fromJSON(JSONObject("""{"key":"mars"}""")) }

        // The query and fragment after the host are the same for every server, with the token
        // placed after token_id.
        val settings = "?mode=simplify&login_type=token&login_force=true#/settings?type=safety&token_id=tk"
        // china uses its own console host. Japan shares the default host.
        assertEquals("https://console.cn.sensorhub.example/$settings", UbiServer.china.makeDeleteAccountUrl("tk"))
        assertEquals("https://console.sensorhub.example/$settings", UbiServer.Japan.makeDeleteAccountUrl("tk"))
    }

    @Test
    fun servedAccountLabelAndLastLogin() {
        stub = TestSupport.startStub()
        TestSupport.signIn()
        // raw is the account JSON that sign-in stored, reused below to build edited copies.
        val served = UbiAuthService.authState.value!!.raw
        val account = UbiAccount(served)
        assertEquals("alice@mail.example", account.displayLabel)
        // me() fetches the account from the server again and must give the same label.
        assertEquals("alice@mail.example", runBlocking { UbiAuthService.me() }.displayLabel) // fetched again
        assertEquals(Instant.parse("2026-12-14T18:05:00Z"), account.lastLoginTime!!.toInstant())

        // Deep-copies the served JSON through its text, so each edit starts from the unchanged
        // account.
        fun edited(edit: JSONObject.() -> Unit) = UbiAccount(JSONObject(served.toString()).apply(edit))
        // The rules for the label: with the email pending and the mobile live, the mobile number
        // is shown. With only the email pending, the username is shown.
        val mobileLive = edited { put("email_status", "pending"); put("mobile", "+44 7700 900123"); put("mobile_status", "live") }
        assertEquals("+44 7700 900123", mobileLive.displayLabel)
        assertEquals("alice", edited { put("email_status", "pending") }.displayLabel)
        // A last_login_time that does not parse gives null rather than an error.
        assertNull(edited { put("last_login_time", "yesterday") }.lastLoginTime)
    }
}
