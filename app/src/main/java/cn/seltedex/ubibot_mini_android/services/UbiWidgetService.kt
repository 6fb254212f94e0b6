/*
 * Sends the widget receiver a broadcast carrying its refresh action and returns true when the send
 * finishes without an exception, false otherwise.
 */
package cn.seltedex.ubibot_mini_android.services

import android.content.Context
import android.content.Intent
import cn.seltedex.ubibot_mini_android.services.utils.UbiLog
import cn.seltedex.ubibot_mini_android.widgets.UbiAppWidgetReceiver
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

object UbiWidgetService {

    suspend fun notifyWidgetsUpdate(context: Context): Boolean {
        // runBlocking holds the calling thread until the block ends, even though the function is
        // itself suspend.
        return runBlocking {
            try {
                // 设置超时时间为500毫秒
                withTimeout(500L) {
                    val intent = Intent(context, UbiAppWidgetReceiver::class.java)
                    intent.action = UbiAppWidgetReceiver.ACTION_REFRESH
                    context.sendBroadcast(intent)
                }
                true
            } catch (e: Exception) {
                e.printStackTrace()
                UbiLog.i("---->> Timeout when calling notifyWidgetsUpdate.")
                false
            }
        }
    }
}
