/*
 * Logs each request before it is sent and each response after it arrives, with the elapsed time,
 * and masks any token_id value as *** in both lines. The request body is copied into a throwaway
 * buffer only to report its byte count.
 */
package cn.seltedex.ubibot_mini_android.services.remote

import cn.seltedex.ubibot_mini_android.services.utils.UbiLog
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.RequestBody
import okhttp3.Response
import okio.Buffer

class UbiRemoteLoggingInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        val t1 = System.nanoTime()

        val buffer = Buffer()
        val requestBody: RequestBody? = request.body
        requestBody?.writeTo(buffer)
        UbiLog.i(
                String.format(
                        "Sending request %s %n%s%n%d-byte body",
                        maskToken(request.url),
                        request.headers.names(),
                        buffer.size
                )
        )

        val response = chain.proceed(request)
        // t2 - t1 spans the rest of the chain, and dividing by 1e6 turns 12,345,678 ns into
        // 12.3ms.
        val t2 = System.nanoTime()
        UbiLog.i(
                String.format(
                        "Received response for %s in %.1fms",
                        maskToken(response.request.url),
                        (t2 - t1) / 1e6
                )
        )

        return response
    }

    private fun maskToken(url: HttpUrl): HttpUrl {
        // Only the logged copy is masked, so the request sent keeps its real token.
        if (url.queryParameter("token_id") == null) return url
        return url.newBuilder().setQueryParameter("token_id", "***").build()
    }

}
