/*
 * Gives domain services one shared status check: a response succeeds only when its code is in
 * 200..299. Any other response is also inspected for a server error code that forces a logout.
 */
package cn.seltedex.ubibot_mini_android.services.domain.base

import cn.seltedex.ubibot_mini_android.extensions.tryGet
import cn.seltedex.ubibot_mini_android.services.domain.UbiAuthService
import cn.seltedex.ubibot_mini_android.services.remote.UbiRemoteResponse

open class UbiDomainServiceBase {
    internal suspend fun checkResponse2XX(resp: UbiRemoteResponse): Boolean {
        var is2XX: Boolean
        try {
            is2XX = resp.code in (200..299)
        } catch (e: Exception) {
            is2XX = false;
        }
        if (!is2XX) {
            // The server may demand a forced logout through the error code
            try {
                // A missing body, a missing key or a non-string value falls back to the empty
                // string, which never matches.
                val jsonError: String = resp.body?.tryGet("errorCode") as? String ?: ""
                if (jsonError == "permission_denied_force_log_off") {
                    UbiAuthService.logout()
                }
            } catch (e: Exception) {
            }
        }
        return is2XX
    }
}
