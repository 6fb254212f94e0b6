/*
 * Combines a channel field's key and name, last reading, server config (vconfig) and local
 * preference (vpref) into display data: visibility, unit, icon resource and reading text. The
 * virtual flag makes unit and hasUnit read virtualUnit instead of the config unit. lastValueText
 * and getLastValueFormatted fetch the application context from UbiInjectService.dict, so that
 * entry must be registered before either is called.
 */
package cn.seltedex.ubibot_mini_android.domains

import android.content.Context

import cn.seltedex.ubibot_mini_android.R
import cn.seltedex.ubibot_mini_android.services.UbiInjectService

import java.text.DecimalFormat

/**
 * 通道字段实例
 */
data class UbiChannelField(
    val key: String?,
    val name: String?,
    val lastValue: UbiChannelLastValue?,
    val vconfig: UbiChannelVConfigItem?,
    val vpref: UbiChannelVPref.Companion.FieldProperties?,
    val virtual: Boolean = false,
    val virtualId: String? = null,
    val virtualSourceFunction: String? = null,
    val virtualUnit: String? = null,
    val virtualStatus: String? = null,
) {
    
    /**
     * 是否可用
     */
    val isAvailable: Boolean get() = key != null && !name.isNullOrEmpty()
    
    /**
     * 是否可见
     */
    val isVisible: Boolean get() {
        // A missing config counts as visible.
        val bIsVisible = vconfig?.isVisible ?: true
        // A local true still needs config visibility, a local false always hides, and with no
        // local setting the field also needs a valid reading.
        val isVisible = when (vpref?.visible) {
            true -> bIsVisible
            false -> false
            null -> {
                // 如果没有本地设定, 则默认逻辑为 vconfig.visible & hasLastValue
                bIsVisible && hasLastValue
            }
        }
        // A field without a key or a non-empty name is never visible, whatever the settings.
        return isAvailable && isVisible
    }
    
    /**
     * 字段是否有值
     */
    fun hasLastValue(): Boolean = lastValue?.isValueValid ?: false
    
    /**
     * 单位
     */
    val unit: String get() = if (virtual) {
        virtualUnit ?: ""
    } else {
        vconfig?.unit ?: ""
    }
    
    /**
     * True only when the same unit chosen by unit is non-empty.
     */
    val hasUnit: Boolean
        get() = if (virtual) {
            (virtualUnit ?: "") != ""
        } else {
            (vconfig?.unit ?: "") != ""
        }
    
    /**
     * 有值 ?
     */
    private val hasLastValue: Boolean
        get() = lastValue?.isValueValid ?: false
    
    /**
     * 对应图标
     */
    val iconImage: Int
        get() {
            // The drawable is found by field name through reflection, so code "temp" looks up
            // u_temp; any lookup failure falls back to u_default.
            val code = vconfig?.u ?: "default"
            val name = "u_$code"
            return try {
                val field = R.drawable::class.java.getField(name)
                field.getInt(null)
            } catch (e: Exception) {
                // If u_default is missing too, the exception leaves this getter.
                val field = R.drawable::class.java.getField("u_default")
                field.getInt(null)
            }
        }
    
    /**
     * 最后一次读值
     */
    fun lastValueText(): String {
        // The cast throws when no Context is stored under this key.
        val context = UbiInjectService.dict["applicationContext" to Context::class] as Context
        var strValue: String
        if (vconfig?.isSwitchState == true) {
            // toInt truncates, so 1.7 shows On; values other than 0 or 1 show N/A.
            strValue = when (lastValue?.value?.toInt()) {
                0 -> context.getString(R.string.channelFieldValue_Off)
                1 -> context.getString(R.string.channelFieldValue_On)
                else -> "N/A"
            }
        } else if (vconfig?.isDetectionState == true) {
            strValue = when (lastValue?.value?.toInt()) {
                0 -> context.getString(R.string.channelFieldValue_Undetected)
                1 -> context.getString(R.string.channelFieldValue_Detected)
                else -> "N/A"
            }
        } else {
            strValue = lastValue?.value?.let {
                // Keeps at most one decimal: 23.46 gives "23.5" and 20.0 gives "20".
                DecimalFormat("0.#").format(it)
            } ?: "NaN"
        }
        // An invalid reading replaces the result of every branch with "--", even when a value is
        // present.
        if (!hasLastValue) {
            strValue = "--"
        }
        return strValue
    }
    
    /**
     * 最后一次读值 (含单位)
     */
    fun getLastValueFormatted(showUnit: Boolean = true): String {
        val valueText = lastValueText()
        // The unit is added only for a valid reading, so "--" never carries it; 55 with unit "%"
        // gives "55 %".
        return if (showUnit && hasUnit && hasLastValue) {
            "$valueText $unit"
        } else {
            valueText
        }
    }
    
    fun isSwitchStateLike(): Boolean = vconfig?.isSwitchState ?: false
    
    fun isDetectionState(): Boolean = vconfig?.isDetectionState ?: false
}
