/*
 * Holds the single OkHttpClient shared by every API object, together with the request runner they
 * all call. proceedRequest loops over proceedRequestNoRetry, which bridges OkHttp's blocking
 * execute into a cancellable coroutine and reads the response before closing it. IOExceptions are
 * retried, and every other failure that reaches the caller becomes a UbiError. Coroutine
 * cancellation passes straight through and also cancels the call in flight.
 */
package cn.seltedex.ubibot_mini_android.services.remote.api.base

import cn.seltedex.ubibot_mini_android.base.errors.UbiError
import cn.seltedex.ubibot_mini_android.services.UbiConstantService
import cn.seltedex.ubibot_mini_android.services.remote.UbiRemoteAuthInterceptor
import cn.seltedex.ubibot_mini_android.services.remote.UbiRemoteLoggingInterceptor
import cn.seltedex.ubibot_mini_android.services.remote.UbiRemoteResponse
import cn.seltedex.ubibot_mini_android.services.remote.UbiRemoteSanitizeInterceptor
import cn.seltedex.ubibot_mini_android.services.remote.UbiRemoteThreadTaggingInterceptor
import cn.seltedex.ubibot_mini_android.services.utils.UbiLog
import kotlinx.coroutines.delay
import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException
import java.util.concurrent.TimeUnit

open class UbiBaseApi {
    companion object {

        /**
         * Application interceptors run in the order they are added, so thread tagging sees the
         * request first and logging sees it after sanitizing and auth have run. Only the connect
         * timeout is set, so read and write keep OkHttp's defaults.
         */
        internal val client: OkHttpClient = OkHttpClient.Builder()
            .addInterceptor(UbiRemoteThreadTaggingInterceptor())
            .addInterceptor(UbiRemoteSanitizeInterceptor())
            .addInterceptor(UbiRemoteAuthInterceptor())
            .addInterceptor(UbiRemoteLoggingInterceptor())
            .connectTimeout(UbiConstantService.HttpConnectTimeout, TimeUnit.MILLISECONDS)
            .build()

        // Up to 3 attempts on IOException, 1s apart; any other error fails at once.
        internal suspend fun proceedRequest(req: Request): UbiRemoteResponse {
            // For example, three IOExceptions in a row take retryCount from 3 to 2 to 1 to 0 and
            // end the loop, while a non-IO error on the first attempt sets it to 0 right away.
            var retryCount = 3
            // The loop can only exit without returning after the catch has assigned this, so
            // lateinit is always set when the throw below reads it.
            lateinit var lastError: Exception
            do {
                try {
                    return proceedRequestNoRetry(req)
                } catch (e: Exception) {
                    // Cancellation stays cancellation, so the caller's coroutine ends quietly.
                    if (e is CancellationException) throw e
                    lastError = e
                    if (e is IOException) {
                        UbiLog.i("==>> Http IOException occurs. Retry($retryCount) in 1s.")
                        delay(1000L)
                        retryCount--
                    } else {
                        retryCount = 0
                    }
                }
            } while (retryCount > 0)
            throw UbiError(message = lastError.message ?: "", cause = lastError)
        }

        private suspend fun proceedRequestNoRetry(req: Request): UbiRemoteResponse {
            return suspendCancellableCoroutine { continuation ->
                val call = client.newCall(req)
                // This is registered before execute, so cancelling the coroutine aborts the call
                // in progress. The resulting IOException reaches resumeWithException, which a
                // cancelled continuation ignores.
                continuation.invokeOnCancellation {
                    UbiLog.i("====>> User canceled http request.")
                    call.cancel()
                }
                try {
                    // execute blocks the calling thread until the response arrives, so the
                    // coroutine's thread is held for the whole request.
                    val res = call.execute()
                    // The response is closed right after, even when reading it fails, so anything
                    // needed from it must be read in this constructor.
                    val remoteResponse = res.use { UbiRemoteResponse(it) }
                    continuation.resume(remoteResponse)
                } catch (e: Exception) {
                    e.printStackTrace()
                    continuation.resumeWithException(e)
                }
            }
        }
    }
}
