/*
 * Turns remote channel API responses into domain objects. Each suspend method calls
 * UbiChannelRemoteApi and throws UbiError.of(response) for any non-2XX status before it reads the
 * body. list and view copy the response's top-level virtual_fields into the channel JSON before
 * building UbiChannel, so the constructor can read them from the object it is given.
 * fetchFeedsSummary parses the whole body into UbiChannelFeeds and records the requested time
 * range on the result.
 */
package cn.seltedex.ubibot_mini_android.services.domain

import cn.seltedex.ubibot_mini_android.base.errors.UbiError
import cn.seltedex.ubibot_mini_android.components.charts.FromJSONObject
import cn.seltedex.ubibot_mini_android.components.charts.UbiChannelFeeds
import cn.seltedex.ubibot_mini_android.domains.UbiChannel
import cn.seltedex.ubibot_mini_android.extensions.iterator
import cn.seltedex.ubibot_mini_android.extensions.tryGet
import cn.seltedex.ubibot_mini_android.services.domain.base.UbiDomainServiceBase
import cn.seltedex.ubibot_mini_android.services.remote.api.UbiChannelRemoteApi

import java.util.Date

import org.json.JSONArray
import org.json.JSONObject

object UbiChannelService : UbiDomainServiceBase() {

    @Throws(UbiError::class)
    suspend fun list(): List<UbiChannel> {

        val channelList = mutableListOf<UbiChannel>()

        val response = UbiChannelRemoteApi.list()

        if (!checkResponse2XX(response)) {
            throw UbiError.of(response)
        }

        // The same virtual_fields value is shared by every channel in the response, so it is read
        // once here and put on each channel object below.
        val virtualFields = response.body?.tryGet("virtual_fields")

        // A missing channels key gives an empty list rather than an error.
        val channelListArr = response.body?.tryGet("channels") as JSONArray?

        if (channelListArr != null) {
            for (n in channelListArr.iterator<Any>()) {
                // Each array element must be a JSONObject, or this cast throws ClassCastException
                // instead of UbiError.
                val o = n as JSONObject
                o.put("virtual_fields",virtualFields)
                val channel = UbiChannel(o)
                channelList.add(channel)
            }
        }

        // A Boolean sorts true above false when descending, so online channels come first. The
        // sort is stable, so for example [off A, on B, off C] becomes [B, A, C].
        if (channelList.size > 1) {
            // online first
            channelList.sortByDescending { it.isOnline }
        }

        return channelList
    }

    @Throws(UbiError::class)
    suspend fun view(channelId: String): UbiChannel {

        val response = UbiChannelRemoteApi.view(channelId)

        if (!checkResponse2XX(response)) {
            throw UbiError.of(response)
        }

        val chJson = response.body?.tryGet("channel") as JSONObject?
        val virtualFields = response.body?.tryGet("virtual_fields")
        chJson?.put("virtual_fields",virtualFields)

        // A response without a channel object is reported as InvalidHttpResponse.
        return chJson?.let { UbiChannel(it) }
            ?: throw UbiError(UbiError.Type.InvalidHttpResponse)
    }

    @Throws(UbiError::class)
    suspend fun fetchFeedsSummary(channel: UbiChannel ,from: Date, to: Date): UbiChannelFeeds {

        // A channel without an id is rejected before any request is made.
        val channelId = channel.channelId ?: throw UbiError(UbiError.Type.InvalidParams)

        val response = UbiChannelRemoteApi.fetchFeedsSummary(channelId, from, to,channel.timezone)

        if (!checkResponse2XX(response)) {
            throw UbiError.of(response)
        }

        // Any parse failure is rethrown as InvalidHttpResponse. This includes a null body, because
        // the NullPointerException from !! is caught as an Exception.
        val chartData = try {
            UbiChannelFeeds.FromJSONObject(response.body!!,channel)
        } catch (error: Exception) {
            throw UbiError(UbiError.Type.InvalidHttpResponse)
        }
        // These record the range that was requested, not the range the returned feeds actually
        // cover.
        chartData.requestBegin = from
        chartData.requestEnd = to
        return chartData
    }

}
