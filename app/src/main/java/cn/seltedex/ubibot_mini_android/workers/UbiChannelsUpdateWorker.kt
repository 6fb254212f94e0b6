/*
 * Runs as a WorkManager coroutine worker that reads channel ids from its input data and turns any
 * thrown Exception into a failed result carrying the exception's message.
 */
package cn.seltedex.ubibot_mini_android.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import androidx.work.workDataOf

class UbiChannelsUpdateWorker(private val context: Context, workerParameters: WorkerParameters): CoroutineWorker(context, workerParameters) {

    companion object {
        /**
         * Callers must store an int array under this key, because doWork requires it.
         */
        const val InputDataKeyChannelIds = "channelIds"
    }

    override suspend fun doWork(): Result {
        return try {
            println(">>>> UbiUpdateWidgetWorker calling doWork")

            // A missing key or a non-int-array value makes checkNotNull throw
            // IllegalStateException, which the catch below reports as a failure.
            val channelIds = checkNotNull(inputData.getIntArray(InputDataKeyChannelIds))
            Result.success()
            TODO("\u7528\u4e8e\u5b9a\u65f6\u5237\u65b0\u5217\u8868\u9875\u7684worker")
        } catch (e: Exception) {
            val data: Data = workDataOf("errorMessage" to e.localizedMessage)
            Result.failure(data)
        }
    }
}
