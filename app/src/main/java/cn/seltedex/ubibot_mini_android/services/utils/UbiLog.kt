/*
 * Writes info-level messages to Logcat under one fixed tag.
 */
package cn.seltedex.ubibot_mini_android.services.utils

import android.util.Log

object UbiLog {
    private const val Tag = "UbiLog"

    fun i(message: String) {
        Log.i(Tag, message)
    }
}
