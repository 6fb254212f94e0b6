/*
 * Contract for objects that can serialize themselves into an org.json JSONObject.
 */
package cn.seltedex.ubibot_mini_android.base.protocol

import org.json.JSONObject

interface UbiJsonData {
    fun toJSON(): JSONObject
}
