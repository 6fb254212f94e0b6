/*
 * Holds one channel's unit code and hidden flag as raw strings, and derives from them a visibility
 * check, a display unit symbol and two state checks.
 */
package cn.seltedex.ubibot_mini_android.domains

data class UbiChannelVConfigItem(
    val u: String?,
    val h: String?,
) {
    /**
     * Only the exact string "1" hides a channel, so a null or any other h value leaves it visible.
     */
    val isVisible: Boolean
        get() = h != "1"

    // Display symbol for the channel's unit code; unknown codes map to an empty string
    val unit: String
        get() = when (u) {
            "1" -> "℃"
            "3" -> "%"
            "4" -> "lx"
            "5" -> "V"
            "10" -> "%"
            "12" -> "℃"
            "13" -> "%"
            "14" -> "℃"
            "15" -> "℃"
            "20" -> "ppm"
            "21" -> "m/s"
            "23" -> "lx"
            "31" -> "dB"
            "41" -> "℃"
            "51" -> "℃"
            "52" -> "%"
            "53" -> "mg/kg"
            "54" -> "mg/kg"
            "55" -> "mg/kg"
            "56" -> "℃"
            "57" -> "%"
            "58" -> "uS/cm"
            "61" -> "V"
            "62" -> "A"
            "63" -> "W"
            "64" -> "Wh"
            "71" -> "uS/cm"
            "72" -> "ppm"
            "73" -> "%VOL"
            "101" -> "kPa"
            "102" -> "ppb"
            "103" -> "ppm"
            "104" -> "ug/m³"
            "105" -> "ug/m³"
            "106" -> "ug/m³"
            "107" -> "ppm"
            "108" -> "ug/m³"
            "510" -> "ppm"
            "511" -> "ppm"
            "513" -> "℃"
            "514" -> "%"
            "515" -> "kPa"
            "516" -> "W/m"
            "517" -> "°"
            "518" -> "mm"
            else -> ""
        }

    /**
     * Unit code "60" has no entry in the unit table, so a switch-state channel gets an empty unit
     * string.
     */
    val isSwitchState: Boolean
        get() = u == "60"

    /**
     * Likewise, code "30" has no unit symbol, so detection-state channels show an empty unit.
     */
    val isDetectionState: Boolean
        get() = u == "30"
}
