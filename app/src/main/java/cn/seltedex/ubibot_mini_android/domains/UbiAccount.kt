/*
 * Wraps a parsed account JSON object and reads each field from it on every access, so nothing is
 * cached and a missing or wrongly typed value usually comes back as null through the safe casts.
 * The raw object is the only state. updateToken writes into it in place, so a later getToken call
 * sees the new value. fromString builds an instance from JSON text, and MockOne builds one from a
 * fixed sample.
 */
package cn.seltedex.ubibot_mini_android.domains

import cn.seltedex.ubibot_mini_android.base.errors.UbiError
import cn.seltedex.ubibot_mini_android.extensions.tryGet
import cn.seltedex.ubibot_mini_android.services.UbiConstantService
import cn.seltedex.ubibot_mini_android.services.utils.UbiUtils

import java.util.Date

import org.json.JSONObject
import org.json.JSONTokener

data class UbiAccount(val raw: JSONObject) {
    // user_id
    val userId get() = raw.tryGet("user_id") as? String

    // username
    val username get() = raw.tryGet("username") as? String

    /**
     * The token sits under current_token.token_id. The result is null if current_token is absent
     * or not an object, or if token_id is not a string.
     */
    fun getToken() = (raw.tryGet("current_token") as? JSONObject)?.let { it.tryGet("token_id") } as? String

    // email_status: "live"
    val emailStatus get() = raw.tryGet("email_status") as? String

    // mobile_status: "pending"
    val mobileStatus get() = raw.tryGet("mobile_status") as? String

    // email
    val email get() = raw.tryGet("email") as? String

    // mobile
    val mobile get() = raw.tryGet("mobile") as? String

    // avatar_base
    val avatarBase get() = raw.tryGet("avatar_base") as String?

    fun getIconUrl(size: Int = 80): String? {
        return UbiUtils.resourceUrl(avatarBase, size)
    }

    // user last login time
    val lastLoginTime
        get(): Date? {
            try {
                // The unsafe cast and the parse both sit inside the try, so a missing key or a
                // string not in the server date format gives null rather than an exception.
                return UbiConstantService.dateFormatServer.parse(raw.tryGet("last_login_time") as String)
            } catch (err: Exception) {
                return null
            }
        }

    // displayLabel in UI
    val displayLabel: String get() {
        // The email wins if its status is live, then the mobile number, then the username. With
        // the MockOne data, email_status is live, so the label is the email address.
        if (emailStatus == "live") {
            return "$email"
        } else if (mobileStatus == "live") {
            return "$mobile"
        } else {
            return "$username"
        }
    }

    fun updateToken(tk: String) {
        // Reuses the existing current_token object or starts an empty one. The put below is what
        // attaches a newly created object to raw.
        val token = this.raw.tryGet("current_token") as JSONObject? ?: JSONObject()
        token.put("token_id", tk)
        raw.put("current_token", token)
    }

    // factory method
    companion object {
        @Throws(UbiError::class)
        fun fromString(rawString: String): UbiAccount {
            try {
                // nextValue returns whatever top-level value the text holds, so a JSON array or a
                // scalar fails this cast and is caught below.
                val raw = JSONTokener(rawString).nextValue() as JSONObject
                return UbiAccount(raw)
            } catch (err: Exception) {
                // Every failure becomes the same error type and message, and the underlying
                // exception is dropped.
                throw UbiError(UbiError.Type.UnexpectedDateError, "Invalid JSON string.")
            }
        }

        // -------------------- mock methods ----------------------

        fun MockOne(): UbiAccount {
            // token_id sits at the top level here rather than under current_token, so getToken
            // returns null for this sample.
            val rawObj = JSONTokener(
                """
{
    "user_id":"3F1A2B4C-5D6E-4F70-8A9B-0C1D2E3F4A5B",
    "username":"sampleuser",
    "email":"sampleuser@mail.example",
    "email_status":"live",
    "account_key":"<ACCOUNT_KEY>",
    "created_at":"2017-09-29T08:19:14Z",
    "updated_at":"2023-01-05T21:41:04Z",    "status":null,    "timezone":    "Asia\/Shanghai","website":null,    "bio":null,"public_flag":null,"usage":"47478916","firstname":null,"lastname":null,"mobile":null,    "mobile_status":"pending","last_login_time":"2023-02-22T04:23:07Z",    "last_login_ip":"203.0.113.10","balance":"0","openid_wechat":"<OPENID_WECHAT>","unionid_wechat":"<UNIONID_WECHAT>","avatar":"\/\/static-oss.cdn.example\/users\/3F1A2B4C-5D6E-4F70-8A9B-0C1D2E3F4A5B\/677519f4a7aa1092fc965680e90171ad.jpg","landline":null,"country":null,"state":null,"city":null,"address":null,"user_type":"stats|einvoice|finance|product|firmware|","agency_id":null,"ext_ids":null,"developer_type":null,"avatar_base":"users\/3F1A2B4C-5D6E-4F70-8A9B-0C1D2E3F4A5B\/677519f4a7aa1092fc965680e90171ad.jpg","backup_ip":"203.0.113.20","num_shared_to_me":2,"num_shared_to_others":3,"num_devices":26,"num_channels":28,"token_id":"<TOKEN_ID>"}
     """
            ).nextValue() as? JSONObject ?: JSONObject()

            return UbiAccount(rawObj)
        }

    }
}
