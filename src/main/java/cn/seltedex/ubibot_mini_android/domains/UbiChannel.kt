package cn.seltedex.ubibot_mini_android.domains

import cn.seltedex.ubibot_mini_android.extensions.tryGet
import cn.seltedex.ubibot_mini_android.services.UbiConstantService
import cn.seltedex.ubibot_mini_android.services.utils.UbiUtils

import java.util.Date

import org.json.JSONObject

data class UbiChannel(val raw: JSONObject) {
    // channel_id
    val channelId
        get() = tryGet(raw, "channel_id") as String?

    // name
    val name
        get() = tryGet(raw, "name") as String?

    // firmware
    val firmware
        get() = tryGet(raw, "firmware") as String?

    // timezone
    val timezone: String?
        get() = tryGet(raw, "timezone") as String?

    val deviceFieldKeys
        get() = computed.deviceFieldKeys

    val lastValues
        get() = computed.lastValues

    // v_config
    val vconfig
        get() = computed.vconfig

    val vpref
        get() = computed.vpref

    fun getIconUrl(size: Int = 80): String? {
        return UbiUtils.resourceUrl(cIconBase, size)
    }

    // c_icon_base
    val cIconBase get() = tryGet(raw, "c_icon_base") as String?

    // serial
    val serial get() = tryGet(raw, "serial") as String?

    // full_serial
    val fullSerial get() = tryGet(raw, "full_serial") as String?

    // last entry date
    val lastEntryDate: Date?
        get() {
            try {
                // Any failure gives null instead of throwing: a missing key, a non-string value or
                // an unparsable date.
                return UbiConstantService.dateFormatServer.parse(tryGet(raw, "last_entry_date") as String);
            } catch (err: Exception) {
                return null
            }
        }

    // is online
    val isOnline get() = tryGet(raw, "net") as String? == "1"

    // compute channel display label in UI
    val displayLabel get() = if (name?.isEmpty() == false) "$name" else "[#$channelId]"

    // facade helpers to access fields
    val fields get() = computed.deviceFields.plus(computed.virtualFields)

    // facade helpers to access fields
    val availableFields get() = fields.filter { it.isAvailable }

    // facade helpers to access fields
    val visibleFields get() = fields.filter { it.isVisible }

    // ------------ internal implementation -------------

    companion object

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
         * Built once at construction, so the getters above read this snapshot without re-parsing
         * raw.
         */
        val deviceFieldKeys = getParsedDeviceFieldKeys(Companion, raw)
        val lastValues = getParsedLastValues(Companion, raw)
        val vconfig = getParsedVConfig(Companion, raw)
        val vpref = getParsedVPref(Companion, raw)
        /**
         * Field conversion needs the keys, last values, vconfig and vpref, so those are parsed
         * first.
         */
        val deviceFields = convertDeviceFieldsOfChannel(
            Companion, raw, deviceFieldKeys,
            lastValues, vconfig, vpref
        )
        val virtualFields = convertVirtualFieldsOfChannel(
            Companion, raw, deviceFieldKeys,
            lastValues, vconfig, vpref
        )
        Snapshot(deviceFieldKeys, lastValues, vconfig, vpref, deviceFields, virtualFields)
    }
}
