/*
 * Reads a key, giving null when the key is missing or holds JSON null.
 */
package cn.seltedex.ubibot_mini_android.extensions

import org.json.JSONObject

fun JSONObject.tryGet(key: String): Any? {
    try {
        val v = this.get(key)
        if (v != JSONObject.NULL) {
            return v
        }
    } catch (_: Exception) {
    }
    return null
}
