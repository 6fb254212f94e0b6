/*
 * Parses a JSON string of channel display preferences into UbiChannelVPref: a version number, a
 * list of per-field properties, and optional Alexa and Google Home preferred-field settings. Every
 * value is read through tryGet, so missing keys and JSON null become null, and safe casts drop
 * values of the wrong type. Input that is not a JSON object, or any exception while parsing, gives
 * a result with a null v and default fields.
 */
package cn.seltedex.ubibot_mini_android.domains

import cn.seltedex.ubibot_mini_android.extensions.tryGet

import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

/**
 * 频道的展示设置
 */
data class UbiChannelVPref(
    val v: Int?,
    val fields: List<Companion.FieldProperties> = emptyList(),
    val alexa: Companion.AlexaConfig? = null,
    val googleHome: Companion.GoogleHomeConfig? = null
) {
    companion object {
        data class FieldProperties(
            val key: String?, val index: Int?, val visible: Boolean?, val unit: String?
        )

        data class AlexaConfig(
            val preferredField: String?
        )

        data class GoogleHomeConfig(
            val preferredField: String?
        )

        fun fromString(stringifyData: String?): UbiChannelVPref {
            try {
                val json = JSONTokener(stringifyData).nextValue() as? JSONObject
                if (json != null) {
                    // This is a plain cast, not a safe one, so a non-integer "v" throws and the
                    // whole result falls back to the default below.
                    val v = json.tryGet("v") as Int?
                    val fields = mutableListOf<FieldProperties>().apply {
                        // A missing or non-array "fields" gives an empty list.
                        val vArray = json.tryGet("fields") as? JSONArray ?: JSONArray()
                        for (i in 0 until vArray.length()) {
                            ((vArray[i] as? JSONObject)?.run {
                                val key = tryGet("key") as? String
                                val index = tryGet("index") as? Int
                                val visible = tryGet("visible") as? Boolean
                                val unit = tryGet("unit") as? String
                                FieldProperties(key, index, visible, unit)
                            })?.let { add(it) }
                        }
                    }

                    val alexa = (json.tryGet("alexa") as? JSONObject)?.run {
                        tryGet("preferredField").let {
                            val preferredField = it as? String
                            AlexaConfig(preferredField)
                        }
                    }

                    // The JSON key is "google-home", not the property name.
                    val googleHome = (json.tryGet("google-home") as? JSONObject)?.run {
                        tryGet("preferredField").let {
                            val preferredField = it as? String
                            GoogleHomeConfig(preferredField)
                        }
                    }

                    return UbiChannelVPref(v, fields, alexa, googleHome)
                }
            } catch (_: Exception) {
            }

            /**
             * Reached for input such as a JSON array, or when an exception was caught.
             */
            return UbiChannelVPref(null)
        }
    }
}
