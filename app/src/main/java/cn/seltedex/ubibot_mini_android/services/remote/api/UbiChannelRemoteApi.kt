/*
 * Builds the channel requests (the channel list, a single channel, and a feeds summary over a time
 * range) as OkHttp requests on UbiConstantService.endPoint. All of them run through the shared
 * proceedRequest, which handles retries and wraps errors.
 */
package cn.seltedex.ubibot_mini_android.services.remote.api

import cn.seltedex.ubibot_mini_android.services.UbiConstantService
import cn.seltedex.ubibot_mini_android.services.remote.UbiRemoteResponse
import cn.seltedex.ubibot_mini_android.services.remote.api.base.UbiBaseApi
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request
import java.util.Date

/**
 * Channel
 */
object UbiChannelRemoteApi : UbiBaseApi() {

    suspend fun list(): UbiRemoteResponse {
        val url = (UbiConstantService.endPoint + "/channels").toHttpUrl()
        val req = Request.Builder().method("GET", null).url(url).build()
        return proceedRequest(req)
    }

    suspend fun view(channelId: String): UbiRemoteResponse {
        // toHttpUrl throws IllegalArgumentException for a string that is not a valid URL, and it
        // does so before proceedRequest runs, so that failure is not wrapped in UbiError.
        val url = (UbiConstantService.endPoint + "/channels/$channelId").toHttpUrl()
        val req = Request.Builder().method("GET", null).url(url).build()
        return proceedRequest(req)
    }

    suspend fun fetchFeedsSummary(
        channelId: String,
        from: Date,
        to: Date,
        timezone: String?
    ): UbiRemoteResponse {
        // Both bounds are formatted with the shared dateFormatFull, and nothing checks that from
        // comes before to.
        val start = UbiConstantService.dateFormatFull.format(from)
        val end = UbiConstantService.dateFormatFull.format(to)
        val urlBuilder = (
            UbiConstantService.endPoint + "/channels/$channelId/summary"
        ).toHttpUrl().newBuilder()
            .addQueryParameter("created_at_long", "milliseconds")
            .addQueryParameter("results", "2000")
            .addQueryParameter("start", start)
            .addQueryParameter("end", end)
        // A null timezone leaves the parameter out instead of sending an empty value.
        timezone?.let { urlBuilder.addQueryParameter("timezone", it) }
        val url = urlBuilder.build()
        val req = Request.Builder()
            .method("GET", null)
            .url(url)
            .addHeader("Accept", "application/json")
            .build()
        return proceedRequest(req)
    }
}
