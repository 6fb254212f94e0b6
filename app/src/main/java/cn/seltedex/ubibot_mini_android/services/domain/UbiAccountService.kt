/*
 * Fetches the current account remotely and builds a UbiAccount from the response body's "account"
 * object, throwing UbiError when checkResponse2XX rejects the response.
 */
package cn.seltedex.ubibot_mini_android.services.domain

import cn.seltedex.ubibot_mini_android.base.errors.UbiError
import cn.seltedex.ubibot_mini_android.domains.UbiAccount
import cn.seltedex.ubibot_mini_android.extensions.tryGet
import cn.seltedex.ubibot_mini_android.services.domain.base.UbiDomainServiceBase
import cn.seltedex.ubibot_mini_android.services.remote.api.UbiAccountRemoteApi
import org.json.JSONObject

object UbiAccountService : UbiDomainServiceBase() {
    suspend fun getAccount(): UbiAccount {
        val response = UbiAccountRemoteApi.getAccount()
        if (!checkResponse2XX(response)) throw UbiError.of(response)
        // A missing body, a missing key or a non-object value all end in InvalidHttpResponse.
        val accountJSON = response.body?.tryGet("account") as? JSONObject ?: throw UbiError(UbiError.Type.InvalidHttpResponse)
        return UbiAccount(accountJSON)
    }
}
