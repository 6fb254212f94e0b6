/*
 * Adds the current auth token to each outgoing request as a token_id query parameter. It gets the
 * token by blocking the OkHttp thread on the suspend lookup. When no token is returned, the
 * request goes out unchanged.
 */
package cn.seltedex.ubibot_mini_android.services.remote

import cn.seltedex.ubibot_mini_android.services.domain.UbiAuthService
import kotlinx.coroutines.runBlocking
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class UbiRemoteAuthInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val original: Request = chain.request()
        val requestBuilder: Request.Builder = original.newBuilder()
        val modifiedUrl: HttpUrl? = runBlocking { UbiAuthService.getToken() }?.let {
            original.url.newBuilder()
                .addQueryParameter("token_id", it)
                .build()
        }

        val request = modifiedUrl?.let {
            requestBuilder.url(it).build()
        } ?: run { requestBuilder.build() }
        return chain.proceed(request)
    }
}
