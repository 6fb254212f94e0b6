/*
 * Holds either an object of values to show or an error message, and turns them into JSON and back.
 * toJSON writes both under PropertyKey names and fromJSON reads the same keys, so
 * toJSON().toString() passed to fromString gives an equal payload. The readers look up DataKey
 * names inside dataToShow and return null when it is absent.
 */
package cn.seltedex.ubibot_mini_android.widgets

import cn.seltedex.ubibot_mini_android.base.errors.UbiError
import cn.seltedex.ubibot_mini_android.extensions.tryGet

import org.json.JSONObject
import org.json.JSONTokener

class UbiAppWidgetPayload(
    val dataToShow: JSONObject? = null,
    val errorMessage: String? = null,
) {
    companion object {
        object PropertyKey {
            const val DataToShow = "dataToShow"
            const val ErrorMessage = "errorMessage"
        }
        object DataKey {
            const val TOKEN_ID = "TOKEN_ID"
            const val CHANNEL_ID = "CHANNEL_ID"
            const val CHANNEL_NAME = "CHANNEL_NAME"
            const val CHANNEL_AVATAR = "CHANNEL_AVATAR"
            const val CHANNEL_FIELDS = "CHANNEL_FIELDS"
            const val CHANNEL_LAST_ENTRY_DATE = "CHANNEL_LAST_ENTRY_DATE"
            const val CHANNEL_ONLINE = "CHANNEL_ONLINE"
            const val LAST_UPDATED = "LAST_UPDATED"
        }

        object FieldDataKey {
            const val FieldName = "fieldName"
            const val FieldValue = "fieldValue"
            const val FieldUnit = "fieldUnit"
            const val FieldIconImage = "fieldIconImage"
        }

        /**
         * Any failure, including a top-level array or plain string that fails the JSONObject cast,
         * is printed and rethrown as a UbiError with the original message.
         */
        fun fromString(jsonString: String): UbiAppWidgetPayload {
            return try {
                val json = JSONTokener(jsonString).nextValue() as JSONObject
                fromJSON(json)
            } catch(e: Exception) {
                e.printStackTrace()
                throw UbiError(UbiError.Type.UnexpectedDateError, e.message.toString())
            }
        }

        /**
         * The safe casts turn a property of the wrong type, such as a number under errorMessage,
         * into null instead of throwing.
         */
        fun fromJSON(json: JSONObject): UbiAppWidgetPayload {
            return UbiAppWidgetPayload(
                dataToShow = json.tryGet(PropertyKey.DataToShow) as? JSONObject,
                errorMessage = json.tryGet(PropertyKey.ErrorMessage) as? String,
            )
        }
    }

    fun toJSON(): JSONObject {
        return JSONObject(
            mapOf(
                PropertyKey.DataToShow to dataToShow,
                PropertyKey.ErrorMessage to errorMessage,
            )
        )
    }

    fun get(dataKey: String): String? {
        val value = dataToShow
        // This is a hard cast, so a stored number throws ClassCastException rather than returning
        // null.
        return if(value == JSONObject.NULL) null else value?.tryGet(dataKey) as String?
    }

    fun getBoolean(dataKey: String): Boolean? {
        val value = dataToShow
        return if(value == JSONObject.NULL) null else value?.tryGet(dataKey) as Boolean?
    }

    /**
     * Returns the value with no cast, leaving the type check to the caller.
     */
    fun getObject(dataKey: String): Any? {
        val value = dataToShow
        return value?.tryGet(dataKey)
    }
}
