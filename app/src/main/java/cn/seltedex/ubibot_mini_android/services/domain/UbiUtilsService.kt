/*
 * Fetches lookup data, a timezone table and the country of the caller's IP, from
 * UbiUtilitiesRemoteApi. Each method throws UbiError.of(response) for a non-2XX response. It then
 * reads one field from the body and throws InvalidHttpResponse when that field is missing or has
 * the wrong type.
 */
package cn.seltedex.ubibot_mini_android.services.domain

import cn.seltedex.ubibot_mini_android.base.errors.UbiError
import cn.seltedex.ubibot_mini_android.extensions.tryGet
import cn.seltedex.ubibot_mini_android.services.domain.base.UbiDomainServiceBase
import cn.seltedex.ubibot_mini_android.services.remote.api.UbiUtilitiesRemoteApi

import org.json.JSONObject

object UbiUtilsService : UbiDomainServiceBase() {

    @Throws(UbiError::class)
    suspend fun getTimezones(): Map<String, String> {

        val response = UbiUtilitiesRemoteApi.getTimezones()

        if (!checkResponse2XX(response)) {
            throw UbiError.of(response)
        }

        // The as? cast turns a timezones value that is not an object into null, which the next
        // check reports as InvalidHttpResponse.
        val timezonesJson = response.body?.tryGet("timezones") as? JSONObject
        val timezonesJsonKeys = timezonesJson?.keys()

        timezonesJson ?: throw UbiError(UbiError.Type.InvalidHttpResponse)

        val timeZonesMap = mutableMapOf<String, String>()

        // Entries whose value is not a String are skipped without error. For example,
        // {"A":"x","B":1} yields {A=x}.
        timezonesJsonKeys?.forEach { key ->
            val value = timezonesJson.tryGet(key) as? String
            value?.let {
                timeZonesMap[key] = value
            }
        }

        return timeZonesMap
    }

    @Throws(UbiError::class)
    suspend fun getIPCountryCOM(): String {

        // Uses a different endpoint from getIPCountryCN, but the response is parsed the same way.
        val response = UbiUtilitiesRemoteApi.getIPCountryCOM()

        if (!checkResponse2XX(response)) {
            throw UbiError.of(response)
        }

        val countryName = response.body?.tryGet("country") as? String

        return countryName ?: throw UbiError(UbiError.Type.InvalidHttpResponse)
    }

    @Throws(UbiError::class)
    suspend fun getIPCountryCN(): String {

        val response = UbiUtilitiesRemoteApi.getIPCountryCN()

        if (!checkResponse2XX(response)) {
            throw UbiError.of(response)
        }

        val countryName = response.body?.tryGet("country") as? String

        return countryName ?: throw UbiError(UbiError.Type.InvalidHttpResponse)
    }
}
