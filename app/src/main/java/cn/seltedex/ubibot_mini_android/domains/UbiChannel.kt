/*
 * Wraps one channel's JSON object and exposes its entries as properties. Simple properties such as
 * name or serial read raw on every access through tryGet. The ordered fieldN keys, last values,
 * vconfig, vpref and the device and virtual field lists are built once, during construction, by
 * the companion's parse and convert functions in the computed block at the end. The companion also
 * builds channels from a JSON object or string, and MockOne and generateRandomList build sample
 * channels.
 */
package cn.seltedex.ubibot_mini_android.domains

import cn.seltedex.ubibot_mini_android.base.errors.UbiError
import cn.seltedex.ubibot_mini_android.extensions.tryGet
import cn.seltedex.ubibot_mini_android.services.UbiConstantService
import cn.seltedex.ubibot_mini_android.services.utils.UbiUtils

import java.util.Date

import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

/**
 * Data class equality compares only raw, and JSONObject does not override equals, so two channels
 * are equal only when they wrap the same JSONObject instance.
 */
data class UbiChannel(val raw: JSONObject) {
    // channel_id
    val channelId
        get() = raw.tryGet("channel_id") as String?

    // name
    val name
        get() = raw.tryGet("name") as String?

    // firmware
    val firmware
        get() = raw.tryGet("firmware") as String?

    // timezone
    val timezone: String?
        get() = raw.tryGet("timezone") as String?

    val deviceFieldKeys
        get() = computed.deviceFieldKeys

    /**
     * Comes from the snapshot made at construction, so later changes to raw are not seen here,
     * unlike the properties that read raw directly.
     */
    val lastValues
        get() = computed.lastValues

    // v_config
    val vconfig
        get() = computed.vconfig

    val vpref
        get() = computed.vpref

    /**
     * UbiUtils.resourceUrl gives null when there is no c_icon_base string; otherwise it gives the
     * resource URL with the size query, 80 by default.
     */
    fun getIconUrl(size: Int = 80): String? {
        return UbiUtils.resourceUrl(cIconBase, size)
    }

    // c_icon_base
    val cIconBase get() = raw.tryGet("c_icon_base") as String?

    // serial
    val serial get() = raw.tryGet("serial") as String?

    // full_serial
    val fullSerial get() = raw.tryGet("full_serial") as String?

    // last entry date
    val lastEntryDate: Date?
        get() {
            // Parsed again on every access. A missing key makes the non-null String cast throw,
            // and a wrongly formatted date makes the parse throw; both end in null.
            try {
                return UbiConstantService.dateFormatServer.parse(raw.tryGet("last_entry_date") as String);
            } catch (err: Exception) {
                return null
            }
        }

    // is online
    val isOnline get() = raw.tryGet("net") as String? == "1"

    // compute channel display label in UI
    val displayLabel get() = if (name?.isEmpty() == false) "$name" else "[#$channelId]"

    // facade helpers to access fields
    val fields get() = computed.deviceFields.plus(computed.virtualFields)

    // facade helpers to access fields
    val availableFields get() = fields.filter { it.isAvailable }

    // facade helpers to access fields
    val visibleFields get() = fields.filter { it.isVisible }

    // ------------ internal implementation -------------

    companion object {
        /**
         * Construction runs the whole computed block. A UbiError raised there is passed on
         * unchanged, and any other exception becomes UnexpectedDateError with "Invalid JSON
         * object."
         */
        fun fromJSONObject(json: JSONObject): UbiChannel {
            return try {
                UbiChannel(json)
            } catch (error: UbiError) {
                throw error
            } catch (error: Exception) {
                throw UbiError(UbiError.Type.UnexpectedDateError, "Invalid JSON object.")
            }
        }

        fun fromString(rawString: String): UbiChannel {
            return try {
                // Text that parses to an array or a plain value fails this cast. Every failure
                // here, including a UbiError from the constructor, is reported as "Invalid JSON
                // string.", unlike fromJSONObject, which passes UbiError on.
                val rawJSON = JSONTokener(rawString).nextValue() as JSONObject
                UbiChannel(rawJSON)
            } catch (e: Exception) {
                throw UbiError(UbiError.Type.UnexpectedDateError, "Invalid JSON string.")
            }
        }

        fun isFieldKey(input: String): Boolean {
            // matches needs the whole string to fit, so "field12" is a key, while "field",
            // "field1x" and "myfield3" are not.
            val rx = "^field\\d+".toRegex()
            return input.matches(rx)
        }

        fun getParsedVConfig(raw: JSONObject): UbiChannelVConfig {
            // A vconfig that is missing or not a string, for example a nested object, reaches
            // fromString as null.
            val rawString = raw.tryGet("vconfig") as? String
            return UbiChannelVConfig.fromString(rawString)
        }

        fun getParsedVPref(raw: JSONObject): UbiChannelVPref {
            val rawString = raw.tryGet("vpref") as? String
            return UbiChannelVPref.fromString(rawString)
        }

        fun getParsedLastValues(raw: JSONObject): Map<String, UbiChannelLastValue> {
            val result = mutableMapOf<String, UbiChannelLastValue>()
            // last_values is expected as JSON text. Text that is missing or unparsable ends in the
            // empty catch below, and entries added before a failure inside the loop are kept.
            val rawString = raw.tryGet("last_values") as? String
            try {
                // Text that parses to an array or a plain value gives null here and leaves the map
                // empty.
                val lastValueJson = JSONTokener(rawString).nextValue() as? JSONObject
                lastValueJson?.run {
                    // Every key gets an entry, including keys that are not fieldN, such as "wifi"
                    // in MockOne; these never become fields.
                    for (key in this.keys()) {
                        result[key] = UbiChannelLastValue.from(key, this)
                    }
                }
            } catch (e: Exception) {}
            return result
        }

        /**
         * Keys come from all top-level entries of raw. Only those that isFieldKey accepts are
         * kept, whatever their value.
         */
        fun getParsedDeviceFieldKeys(raw: JSONObject): List<String> {
            val keys = mutableListOf<String>()
            for (key in raw.keys()) {
                if (isFieldKey(key)) {
                    keys.add(key)
                }
            }
            // Sort by the number after "field", so that field10 comes after field9
            return keys.sortedWith { a, b ->
                var aIndex = 0
                // isFieldKey allows only digits after "field", so toInt fails only when the number
                // overflows an Int. The index then stays 0 and that key sorts first. Example:
                // field10, field2 and field9 give 10, 2 and 9 and sort as field2, field9, field10.
                var bIndex = 0
                try {
                    aIndex = a.replace("field", "").toInt()
                } catch (e: Exception) {}
                try {
                    bIndex = b.replace("field", "").toInt()
                } catch (e: Exception) {}
                // Both indexes are zero or more, so the subtraction cannot overflow.
                aIndex - bIndex
            }
        }

        /**
         * Builds one field per key, in the sorted order. Lookups that find nothing leave
         * lastValue, vconfig or vpref null. A key whose name is an empty string, like field6 in
         * MockOne, still becomes a field.
         */
        fun convertDeviceFieldsOfChannel (
            raw: JSONObject,
            parsedDeviceFieldKeys: List<String>,
            parsedLastValues: Map<String, UbiChannelLastValue>,
            parsedVConfig: UbiChannelVConfig,
            parsedVPref: UbiChannelVPref,
        ): MutableList<UbiChannelField> {
            val resultArray = mutableListOf<UbiChannelField>()
            for (fieldKey in parsedDeviceFieldKeys) {
                // A value that is neither null nor a string makes this cast throw, which aborts
                // construction of the channel.
                val fieldName = raw.tryGet(fieldKey) as String?
                    val field = UbiChannelField(
                        key = fieldKey,
                        name = fieldName,
                        lastValue = parsedLastValues[fieldKey],
                        vconfig = parsedVConfig.items[fieldKey],
                        vpref = parsedVPref.fields.find { it.key == fieldKey },
                    )
                    resultArray.add(field)
            }
            return resultArray
        }

        fun convertVirtualFieldsOfChannel(
            raw: JSONObject,
            parsedDeviceFieldKeys: List<String>,
            parsedLastValues: Map<String, UbiChannelLastValue>,
            parsedVConfig: UbiChannelVConfig,
            parsedVPref: UbiChannelVPref,
        ): MutableList<UbiChannelField> {
            val resultArray = mutableListOf<UbiChannelField>()
            // If the channel has a string channel_id, only virtual entries with that same
            // channel_id are kept, so entries without one are dropped. If it has none, every
            // object entry is kept.
            val rawChannelId = raw.tryGet("channel_id") as? String
            val rawVirtualFields = raw.tryGet("virtual_fields") as? JSONArray ?: JSONArray()
            val vFieldCount = rawVirtualFields.length()
            for (i in 0 until vFieldCount) {
                // Entries that are not JSON objects are skipped.
                val vField = rawVirtualFields.tryGet(i) as? JSONObject ?: continue
                val forChannelId = vField.tryGet("channel_id") as? String
                if (rawChannelId != null && forChannelId != rawChannelId) continue
                val vFieldKey = vField.tryGet("virtual_id") as? String
                val vFieldName = vField.tryGet("field_name") as? String
                val vFieldLabel = vField.tryGet("field_label") as? String
                // Virtual fields are matched to vpref, vconfig and last values by field_name, not
                // by virtual_id, and field_name also becomes the field's key.
                val vFieldPref = parsedVPref.fields.find { it.key == vFieldName }
                val vFieldConfig = parsedVConfig.items[vFieldName]
                val vFieldValue = parsedLastValues[vFieldName]
                val vFieldFunction = vField.tryGet("source_function") as? String
                val vFieldUnit = vField.tryGet("field_unit") as? String
                val vFieldStatus = vField.tryGet("field_status") as? String
                val field = UbiChannelField(
                    key = vFieldName,
                    name = vFieldLabel,
                    lastValue = vFieldValue,
                    vconfig = vFieldConfig,
                    vpref = vFieldPref,
                    virtual = true,
                    virtualId = vFieldKey,
                    virtualSourceFunction = vFieldFunction,
                    virtualUnit = vFieldUnit,
                    virtualStatus = vFieldStatus,
                )
                resultArray.add(field)
            }
            if (resultArray.size > 1) {
                // compareBy places a null virtualId first and compares the others as strings, so a
                // numeric suffix is not ordered by value here.
                resultArray.sortWith(compareBy { it.virtualId })
            }
            return resultArray
        }

        /**
         * Indices run from 1 to size, giving ids "0001" to "0015" by default and an empty list for
         * size 0. The objects have no fieldN keys, so their field lists are empty.
         */
        fun generateRandomList(size: Int = 15): List<UbiChannel> {
            val mockCount = size + 1
            var result = mutableListOf<UbiChannel>()
            for (index in 1 until mockCount) {
                val channelId = "%04d".format(index)
                val contents = mapOf(
                    Pair("channel_id", channelId),
                    Pair("name", "Channel $index"),
                    Pair("inner_props", mapOf(
                        Pair("prop_1", "123"),
                    )),
                )
                val rawJSON = JSONObject(contents)
                result.add(UbiChannel(rawJSON))
            }
            return result
        }
    }

    // the snapshot data
    data class Snapshot(
        var deviceFieldKeys: List<String>,
        var lastValues: Map<String, UbiChannelLastValue>,
        var vconfig: UbiChannelVConfig,
        var vpref: UbiChannelVPref,
        var deviceFields: List<UbiChannelField>,
        var virtualFields: List<UbiChannelField>
    )

    // the computed memory data
    private val computed = run {
        /**
         * Runs during construction. The four parse steps must come before the two convert steps
         * that take their results, and any exception thrown here leaves the constructor.
         */
        val deviceFieldKeys = getParsedDeviceFieldKeys(raw)
        val lastValues = getParsedLastValues(raw)
        val vconfig = getParsedVConfig(raw)
        val vpref = getParsedVPref(raw)
        val deviceFields = convertDeviceFieldsOfChannel(
            raw, deviceFieldKeys,
            lastValues, vconfig, vpref
        )
        val virtualFields = convertVirtualFieldsOfChannel(
            raw, deviceFieldKeys,
            lastValues, vconfig, vpref
        )
        Snapshot(deviceFieldKeys, lastValues, vconfig, vpref, deviceFields, virtualFields)
    }
}

/**
 * Builds through fromJSONObject, so construction errors are wrapped as there. Ten fieldN keys,
 * some with empty names, give ten device fields and no virtual fields. vconfig and last_values are
 * JSON text, as the parse functions expect.
 */
fun UbiChannel.Companion.MockOne(channelId: String = "20654"): UbiChannel {
    val rawJSON =  JSONObject(mapOf(
        Pair("channel_id", channelId),
        Pair("name", "Channel $channelId"),
        Pair("field1", "温度"),
        Pair("field2", "湿度"),
        Pair("field3", "光照"),
        Pair("field4", "电压"),
        Pair("field5", "信号强度"),
        Pair("field6", ""),
        Pair("field7", ""),
        Pair("field8", "外接温度"),
        Pair("field9", ""),
        Pair("field10", ""),
        Pair("last_entry_date", "2022-07-28T07:14:12Z"),
        Pair("vconfig", "{\"field1\":{\"h\":\"0\",\"u\":\"1\"},\"field2\":{\"h\":\"0\",\"u\":\"3\"},\"field3\":{\"h\":\"0\",\"u\":\"4\"},\"field4\":{\"h\":\"0\",\"u\":\"5\"},\"field5\":{\"h\":\"0\",\"u\":\"6\"},\"field8\":{\"h\":\"0\",\"u\":\"14\"}}"),
        Pair("last_values", "{\"field5\":{\"value\":-27,\"created_at\":\"2022-07-28T07:14:31Z\"},\"field1\":{\"value\":26.6342,\"created_at\":\"2022-07-28T07:14:11Z\"},\"field2\":{\"value\":56,\"created_at\":\"2022-07-28T07:14:12Z\"},\"field3\":{\"value\":25.92,\"created_at\":\"2022-07-28T07:14:12Z\"},\"field4\":{\"value\":5,\"created_at\":\"2022-07-28T07:14:26Z\"},\"wifi\":{\"value\":\"dc:fe:18:fe:52:7a,-37;94:83:c4:0f:f1:8e,-38;38:76:ca:45:cb:00,-42;38:76:ca:44:46:64,-49;14:21:5d:d1:da:81,-72\",\"created_at\":\"2022-05-07T15:21:51Z\"}}")
    ))
    return this.fromJSONObject(rawJSON)
}
