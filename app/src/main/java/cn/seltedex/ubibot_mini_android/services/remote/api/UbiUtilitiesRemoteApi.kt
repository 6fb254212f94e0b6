/*
 * Builds the utility lookups, the timezone list and IP-based location info, and runs each one
 * through the shared proceedRequest. The two IP lookups pick their host through endPointOr with a
 * fixed fallback instead of endPoint, so their host does not follow endPoint.
 */
package cn.seltedex.ubibot_mini_android.services.remote.api

import cn.seltedex.ubibot_mini_android.services.UbiConstantService
import cn.seltedex.ubibot_mini_android.services.remote.UbiRemoteResponse
import cn.seltedex.ubibot_mini_android.services.remote.api.base.UbiBaseApi
import cn.seltedex.ubibot_mini_android.services.utils.UbiLog
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request

/**
 * Utilities(地区,IP，Country)
 */
object UbiUtilitiesRemoteApi : UbiBaseApi() {

    suspend fun getTimezones(): UbiRemoteResponse {
        // This logs once per call, not once per retry attempt, because the retries happen inside
        // proceedRequest.
        UbiLog.i("Requesting timezones...")
        // This uses the same endPoint-based path as the other API objects, unlike the two IP
        // lookups below.
        val url = (UbiConstantService.endPoint + "/constants/timezones").toHttpUrl()
        val req = Request.Builder().method("GET", null).url(url).build()
        return proceedRequest(req)
    }

    suspend fun getIPCountryCOM(): UbiRemoteResponse {
        UbiLog.i("Requesting getIPCountryCOM...")
        // Fixed host (ubi.endpoint when set) that ignores endPoint. getIPCountryCN differs only in
        // host.
        val url = (UbiConstantService.endPointOr("https://api-cdn.sensorcloud-intl.example") + "/utilities/ip-info").toHttpUrl()
        val req = Request.Builder().method("GET", null).url(url).build()
        return proceedRequest(req)
    }

    suspend fun getIPCountryCN(): UbiRemoteResponse {
        UbiLog.i("Requesting getIPCountryCN...")
        // Failures here are retried by proceedRequest and then surface as UbiError, the same as on
        // every other call.
        val url = (UbiConstantService.endPointOr("https://api-cdn.sensorcloud-cn.example") + "/utilities/ip-info").toHttpUrl()
        val req = Request.Builder().method("GET", null).url(url).build()
        return proceedRequest(req)
    }

}
