/*
 * Runs a suspending block for a BroadcastReceiver and keeps the broadcast pending until the block
 * ends.
 */
package cn.seltedex.ubibot_mini_android.extensions

import android.content.BroadcastReceiver

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.SupervisorJob

fun BroadcastReceiver.goAsync(
    context: CoroutineContext = EmptyCoroutineContext,
    block: suspend CoroutineScope.() -> Unit
) {
    val pendingResult : BroadcastReceiver.PendingResult = goAsync()
    CoroutineScope(SupervisorJob()).launch(context) {
        try {
            block()
        } finally {
            // Finishing in finally releases the pending result even when the block throws or is
            // cancelled.
            pendingResult.finish()
        }
    }
}
