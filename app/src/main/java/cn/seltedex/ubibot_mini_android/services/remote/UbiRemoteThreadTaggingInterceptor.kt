/*
 * Tags the current thread's network traffic with its thread id, truncated to Int, then passes the
 * request on unchanged.
 */
package cn.seltedex.ubibot_mini_android.services.remote

import android.net.TrafficStats
import okhttp3.Interceptor
import okhttp3.Response

class UbiRemoteThreadTaggingInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        TrafficStats.setThreadStatsTag(Thread.currentThread().id.toInt())
        return chain.proceed(chain.request())
    }
}
