package cn.seltedex.ubibot_mini_android.services

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import cn.seltedex.ubibot_mini_android.base.UbiServer
import cn.seltedex.ubibot_mini_android.services.utils.UbiLog
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.runBlocking

object UbiConstantService {
    const val HttpConnectTimeout = 10_000L

    const val HttpReadTimeout = 30_000L

    const val HttpWriteTimeout = 10_000L

    // Falls back to the China server when loading the stored server fails.
    val server: MutableState<UbiServer> = runBlocking {
        try {
            mutableStateOf(LoadServerFromLocalStorage())
        } catch (e: Exception) {
            mutableStateOf(UbiServer.china)
        }
    }

    /**
     * "X" writes the zone offset ("Z" for UTC, otherwise e.g. "+08"). Each read returns a new
     * instance, so callers never share one SimpleDateFormat.
     */
    val dateFormatServer: DateFormat get() {
        return SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX", Locale.forLanguageTag("en_US_POSIX"))
    }

    /**
     * Display formats use the device time zone.
     */
    val dateFormatFull: DateFormat get() {
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.forLanguageTag("en_US_POSIX")).apply {
            timeZone = TimeZone.getDefault()
        }
    }

    val dateFormatYMD: DateFormat get() {
        return SimpleDateFormat("yyyy-MM-dd", Locale.forLanguageTag("en_US_POSIX")).apply {
            timeZone = TimeZone.getDefault()
        }
    }

    val dateFormatHM: DateFormat get() {
        return SimpleDateFormat("HH:mm", Locale.forLanguageTag("en_US_POSIX")).apply {
            timeZone = TimeZone.getDefault()
        }
    }

    val endPoint: String get() {
        return endPointOr(server.value.endPoint)
    }

    /**
     * JVM system property "ubi.endpoint" (e.g. "http://127.0.0.1:8787"), when set, replaces the
     * given host; callers append their own paths. Unset, the given host is kept.
     */
    fun endPointOr(host: String): String = System.getProperty("ubi.endpoint") ?: host

    private suspend fun LoadServerFromLocalStorage(): UbiServer {
        val json = UbiLocalStorageService.getJSON(UbiLocalStorageService.Key.Server)
        var server = UbiServer.unitedKingdom
        if (json != null) {
            try {
                server = UbiServer.fromJSON(json)
            } catch (e: Exception) {
                UbiLog.i("Parsing server from JSON failed. Set to default.")
            }
        }
        return server
    }

    /**
     * State changes first so observers update at once; the stored copy is written asynchronously.
     */
    suspend fun updateByServer(server: UbiServer) {
        UbiLog.i("Switch server to: ${server.label}")
        this.server.value = server
        UbiLocalStorageService.setJSON(UbiLocalStorageService.Key.Server, server.toJSON())
    }
}
