package cn.seltedex.ubibot_mini_android

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider
import cn.seltedex.ubibot_mini_android.services.domain.UbiAuthService
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import stubs.ApiStubServer
import java.io.File
import java.time.LocalDate
import java.time.ZoneOffset

/** Shared test setup: the API stand-in with test data, a clean session, waiting for texts. */
object TestSupport {
    /** Starts the stand-in with stubs/data.json as changed by [edit], and points the app at it. */
    fun startStub(edit: (JSONObject) -> Unit = {}): ApiStubServer {
        val data = JSONObject(File("../stubs/data.json").readText())
        edit(data)
        val file = File.createTempFile("stub-data", ".json").apply { writeText(data.toString()); deleteOnExit() }
        return AppHost.startStub(file.path)
    }

    /** Data edit: the stand-in's ip-info answers [country] for this machine (nothing known when null). */
    fun ipCountry(country: String?): (JSONObject) -> Unit = { data ->
        data.put("ip_countries", JSONObject().apply {
            if (country != null) listOf("127.0.0.1", "0:0:0:0:0:0:0:1").forEach { put(it, country) }
        })
    }

    /** Moves every stored reading to today (UTC), keeping its time of day. */
    fun readingsToday(data: JSONObject) {
        val today = LocalDate.now(ZoneOffset.UTC).toString()
        val accounts = data.getJSONArray("accounts")
        for (a in 0 until accounts.length()) {
            val channels = accounts.getJSONObject(a).getJSONArray("channels")
            for (c in 0 until channels.length()) {
                val readings = channels.getJSONObject(c).optJSONArray("readings") ?: continue
                for (r in 0 until readings.length()) {
                    val reading = readings.getJSONObject(r)
                    reading.put("created_at", today + reading.getString("created_at").substring(10))
                }
            }
        }
    }

    fun prefs(): SharedPreferences = ApplicationProvider.getApplicationContext<Context>()
        .getSharedPreferences("cn.ubibot.app", Context.MODE_PRIVATE)

    /** Signed out (the session lives in a static object that outlives each test's Application). */
    fun signedOut(agreedTerms: Boolean = true) {
        runBlocking { UbiAuthService.logout() }
        // UbiApp's shared dialogs outlive each test's Application too: forget what an earlier test left open.
        listOf(UbiApp.alert, UbiApp.confirm, UbiApp.bottomSheet).forEach { component ->
            (component.javaClass.getDeclaredField("current").apply { isAccessible = true }.get(component) as MutableList<*>).clear()
        }
        if (agreedTerms) prefs().edit().putString("ubi-agreed-terms", "yes").commit()
    }

    fun signIn(username: String = "alice", password: String = "alice-secret-1") {
        runBlocking { UbiAuthService.login(username, password) }
    }

    fun ComposeTestRule.waitText(text: String, millis: Long = 20_000) = waitUntil(millis) {
        onAllNodesWithText(text, substring = true, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    }
}
