/*
 * Defines the selectable regional servers, each holding an API endpoint, a display label and the
 * privacy, register and forgot-password page URLs. Only the China entry has its own URLs. Every
 * other entry copies the US entry and changes just its key and label. A server is saved by toJSON,
 * which writes only its key. fromJSON restores it by looking that key up in allServers and throws
 * UbiError when nothing matches.
 */
package cn.seltedex.ubibot_mini_android.base

import cn.seltedex.ubibot_mini_android.base.errors.UbiError
import cn.seltedex.ubibot_mini_android.base.protocol.UbiJsonData
import org.json.JSONObject

data class UbiServer (
    var key: String,
    var label: String,
    var endPoint: String,
    var endPointLabel: String,
    var webPrivacy: String,
    var webRegister: String,
    var webForgot: String
): UbiJsonData {

    companion object {
        /**
         * China
         */
        val china = UbiServer(
            key                 = "cn",
            label               = "中国",
            endPoint            = UbiEndPoint.WebEndPointCN,
            endPointLabel       = "SensorHub.cn",
            webPrivacy          = "https://www.cn.sensorhub.example/privacy/",
            webRegister         = "https://console.cn.sensorhub.example/register/",
            webForgot           = "https://console.cn.sensorhub.example/register/forget-password.html"
        )

        /**
         * US
         */
        val UnitedStates = UbiServer(
            key                 = "us",
            label               = "United States",
            endPoint            = UbiEndPoint.WebEndPointCOM,
            endPointLabel       = "SensorHub.com",
            webPrivacy          = UbiEndPoint.WebPrivacyCOM,
            webRegister         = UbiEndPoint.WebRegisterCOM,
            webForgot           = UbiEndPoint.WebForgotCOM
        )

        /**
         * UK
         */
        val unitedKingdom = UnitedStates.copy(key = "uk", label = "United Kingdom")

        /**
         * Japan
         */
        val Japan = UnitedStates.copy(key = "jp", label = "日本")

        /**
         * Korean
         */
        val Korean = UnitedStates.copy(key = "kr", label = "대한민국")

        /**
         * HongKong
         */
        val HongKong = UnitedStates.copy (key = "hk", label = "香港")

        /**
         * Taiwan
         */
        val Taiwan = UnitedStates.copy(key = "tw", label = "台灣")

        /**
         * Others
         */
        val Others = UnitedStates.copy(key = "etc", label = "Others")

        /**
         * The getter builds a new list on each access. The order here is the order callers get
         * back.
         */
        val allServers: List<UbiServer>
            get() =  arrayListOf(
                unitedKingdom,
                UnitedStates,
                china,
                HongKong,
                Taiwan,
                Japan,
                Korean,
                Others
            )

        @Throws(UbiError::class)
        fun fromJSON(json: JSONObject): UbiServer {
            // A missing or unknown key matches no entry, so the lookup below throws.
            val key = json.optString("key")
            // firstOrNull returns the first entry with this key. The keys listed above are all
            // distinct, so at most one can match.
            return allServers.firstOrNull { ubiServer -> ubiServer.key == key } ?: throw UbiError(message = "Recovering server config failed.")
        }
    }

    /**
     * 获取账户删除的 url
     * 目前仅支持 国内与国外的 url 区分, 不清楚有没有不同的国家是使用的一个url
     */
    fun makeDeleteAccountUrl(token: String): String {
        // The check compares the endpoint, not the key. So only the China entry gets the CN page.
        // Japan, for example, shares the COM endpoint and gets the COM page with the token
        // appended.
        return if (endPoint == UbiEndPoint.WebEndPointCN) {
            "${UbiEndPoint.WebDeleteAccountCN}&token_id=$token"
        } else {
            "${UbiEndPoint.WebDeleteAccountCOM}&token_id=$token"
        }
    }

    /**
     * Only the key is written. Any changes made to the other var fields are lost when the value is
     * read back through fromJSON.
     */
    override fun toJSON(): JSONObject {
        return JSONObject(
            mapOf(
                "key" to key
            )
        )
    }
}
