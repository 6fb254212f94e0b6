/*
 * Builds the account requests, login and the current account view, as OkHttp requests against
 * UbiConstantService.endPoint. Each one runs through the shared proceedRequest, so both methods
 * return a UbiRemoteResponse or throw a UbiError once the retries are used up.
 */
package cn.seltedex.ubibot_mini_android.services.remote.api

import cn.seltedex.ubibot_mini_android.services.UbiConstantService
import cn.seltedex.ubibot_mini_android.services.remote.UbiRemoteResponse
import cn.seltedex.ubibot_mini_android.services.remote.api.base.UbiBaseApi
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request

/**
 * Account
 */
object UbiAccountRemoteApi : UbiBaseApi() {

    suspend fun login(username: String, password: String): UbiRemoteResponse {
        val url = (UbiConstantService.endPoint + "/accounts/login").toHttpUrl()
        // Credentials travel as a form-encoded POST body rather than as query parameters, which
        // keeps them out of the URL.
        val body = FormBody.Builder()
            .add("username", username)
            .add("password", password)
            .build()

        val req = Request.Builder()
            .method("POST", body)
            .url(url)
            .build()

        return proceedRequest(req)
    }

    suspend fun getAccount(): UbiRemoteResponse {
        val url = (UbiConstantService.endPoint + "/accounts/view").toHttpUrl()
        val req = Request.Builder().method("GET", null).url(url).build()
        return proceedRequest(req)
    }
}
