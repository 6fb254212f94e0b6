package cn.seltedex.ubibot_mini_android.services.remote

import okhttp3.Interceptor
import okhttp3.Response

class UbiRemoteSanitizeInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        // Query parameters with an empty or missing value are dropped; the rest keep their order.
        val urlBuilder = original.url.newBuilder().query(null)
        for (i in 0 until original.url.querySize) {
            val value = original.url.queryParameterValue(i)
            if (!value.isNullOrEmpty()) {
                urlBuilder.addQueryParameter(original.url.queryParameterName(i), value)
            }
        }
        return chain.proceed(original.newBuilder().url(urlBuilder.build()).build())
    }
}
