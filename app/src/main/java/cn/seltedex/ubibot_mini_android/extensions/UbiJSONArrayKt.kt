/*
 * Helpers for reading JSONArray elements: a typed iterator and an index lookup that returns null.
 */
package cn.seltedex.ubibot_mini_android.extensions

import org.json.JSONArray
import org.json.JSONObject

@Suppress("UNCHECKED_CAST")
fun <T> JSONArray.iterator(): Iterator<T> =
    (0 until length()).asSequence().map {
        // The cast is unchecked, so a wrong type fails only where the element is used.
        this.get(it) as T
    }.iterator()

fun JSONArray.tryGet(index: Int): Any? {
    try {
        val v = this.get(index)
        if (v != JSONObject.NULL) {
            return v
        }
    } catch (_: Exception) {
    }
    return null
}
