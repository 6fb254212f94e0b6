/*
 * Refreshes every placed UbiAppWidget on a system update or an ACTION_REFRESH broadcast. Both
 * paths run applyWidgetUpdateWork on Dispatchers.IO, which gathers the ids of all placed instances
 * and hands them to UbiUpdateWidgetWorker. onUpdate fires that work in its own scope and returns
 * at once, while the refresh action stays open through goAsync until it ends.
 */
package cn.seltedex.ubibot_mini_android.widgets

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent

import androidx.glance.ExperimentalGlanceApi
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.GlanceAppWidgetReceiver

import cn.seltedex.ubibot_mini_android.extensions.goAsync
import cn.seltedex.ubibot_mini_android.services.utils.UbiLog
import cn.seltedex.ubibot_mini_android.workers.UbiUpdateWidgetWorker

import kotlin.coroutines.EmptyCoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class UbiAppWidgetReceiver : GlanceAppWidgetReceiver() {
    /**
     * CoroutineScope over an empty context supplies its own Job and no dispatcher, so each launch
     * must name one, as onUpdate does with Dispatchers.IO.
     */
    @OptIn(ExperimentalGlanceApi::class)
    override val coroutineContext = EmptyCoroutineContext
    /**
     * This scope is not cancelled with the receiver, and onUpdate returns without waiting for the
     * launched work.
     */
    private val coroutineScope = CoroutineScope(coroutineContext)

    override val glanceAppWidget: GlanceAppWidget
        get() = UbiAppWidget()

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        println("----### begin ###---- onUpdate")
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        UbiLog.i("UbiAppWidgetReceiver.onUpdate[ids=${appWidgetIds.joinToString(",")}]")
        // Refreshes every placed widget, not only the ids passed in.
        coroutineScope.launch(Dispatchers.IO) {
            with(context) {
                applyWidgetUpdateWork(this)
            }
        }
        println("----### end ###---- onUpdate")
    }

    override fun onReceive(context: Context, intent: Intent) {
        // super.onReceive dispatches the system update broadcast to onUpdate, so that action still
        // reaches the else branch and is logged as unsupported although it was handled.
        super.onReceive(context, intent)

        UbiLog.i(">>>> UbiAppWidgetReceiver received: ${intent.action}")

        // Only an exact match on ACTION_REFRESH triggers a refresh, and it covers every placed
        // widget. goAsync keeps the broadcast open until the refresh ends.
        if (intent.action == ACTION_REFRESH) {
            goAsync(Dispatchers.IO) {
                with(context) {
                    applyWidgetUpdateWork(this)
                }
            }
        } else {
            UbiLog.i(
                "UbiAppWidgetReceiver received" +
                        " intent.action=${intent.action} unsupported."
            )
        }
    }

    private suspend fun applyWidgetUpdateWork(
        context: Context,
        appWidgetIds: IntArray? = null,
    ) {
        val manager = GlanceAppWidgetManager(context)
        val glanceIds = manager.getGlanceIds(UbiAppWidget::class.java)
        // Both callers omit appWidgetIds, so the ids always come from the Glance ids; two placed
        // widgets give an array of their two app widget ids.
        val ids = appWidgetIds ?: glanceIds.map { manager.getAppWidgetId(it) }.toIntArray()
        val worker = UbiUpdateWidgetWorker(context, ids)
        // The worker is built and its doWork called directly, not enqueued, so the refresh runs in
        // the caller's coroutine.
        worker.doWork()
    }

    companion object {
        /**
         * onReceive compares this with Intent.action by exact string equality.
         */
        const val ACTION_REFRESH = "ACTION_REFRESH"
    }
}
