/*
 * Parses a JSON object string into a config that pairs each top-level key with an item built from
 * that entry's "u" and "h" string fields.
 */
package cn.seltedex.ubibot_mini_android.domains

import cn.seltedex.ubibot_mini_android.extensions.tryGet
import org.json.JSONObject
import org.json.JSONTokener

data class UbiChannelVConfig(
    val items: Map<String, UbiChannelVConfigItem> = mapOf()
) {
    companion object {
        fun fromString(stringifyString: String?): UbiChannelVConfig {
            val result = mapOf<String, UbiChannelVConfigItem>().toMutableMap()
            try {
                // A top-level value that is not an object casts to null, which leaves the map
                // empty.
                val json = JSONTokener(stringifyString).nextValue() as? JSONObject
                json?.keys()?.forEach { key ->
                    val item = (json.tryGet(key) as? JSONObject)
                    val unitCode = (item?.tryGet("u") as? String)
                    val hidden = (item?.tryGet("h") as? String)
                    result[key] = UbiChannelVConfigItem(unitCode, hidden)
                }
            } catch (_: Exception) {
            }
            return UbiChannelVConfig(result)
        }
    }
}
