/*
 * Builds a channel's latest reading from a JSON object keyed by field name, turning the nested
 * "value" into a Double and parsing "created_at" with the server date format. Callers then read
 * isValueValid to tell a usable number from a missing one.
 */
package cn.seltedex.ubibot_mini_android.domains

import cn.seltedex.ubibot_mini_android.extensions.tryGet
import cn.seltedex.ubibot_mini_android.services.UbiConstantService
import org.json.JSONObject
import java.util.Date

data class UbiChannelLastValue (
    val fieldKey: String?,
    val value: Double?,
    var createdAt: Date?,
) {
    val isValueValid: Boolean
        get() {
            // Values built by from are never null, because missing or unparsable input becomes
            // NaN, so the NaN check is what flags them.
            return if (value != null && !value.isNaN()) {
                true
            } else {
                false
            }
        }

    companion object {
        fun from(fieldKey: String, jsonObj: JSONObject): UbiChannelLastValue {
            // Try Double from sub-object
            val valueRaw = jsonObj.tryGet(fieldKey) as? JSONObject
            var valueResult: Double? = valueRaw?.tryGet("value") as? Double
            if (valueResult == null) {
                // Try int from sub-object
                valueResult = (valueRaw?.tryGet("value") as? Int)?.toDouble()
                if (valueResult == null) {
                    // Accept String which should be parsed into a Double
                    val valueString = valueRaw?.tryGet("value") as? String
                    // A string such as "21.5" becomes 21.5, while a non-numeric string, or an
                    // entry that is not a JSON object, ends as NaN.
                    valueResult = valueString?.let {
                        try {
                            it.toDouble()
                        } catch (e: Exception) {
                            null
                        }
                    } ?: Double.NaN
                }
            }
            // The hard cast throws if created_at is present but not a string.
            val createdAtString = valueRaw?.tryGet("created_at") as String?
            val createdAtResult = createdAtString?.let { UbiConstantService.dateFormatServer.parse(it) }
            return UbiChannelLastValue(
                fieldKey = fieldKey,
                value = valueResult,
                createdAt = createdAtResult
            )
        }
    }
}
