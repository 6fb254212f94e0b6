/*
 * Refreshes home-screen Glance widgets with one channel's current data each. doWork bounds the
 * whole run at 5000 ms, and updateWidgets visits every widget id with its own 2000 ms limit. For
 * each widget, the channel id stored in the widget's preferences state is read, the channel is
 * fetched, its avatar is downloaded, cut to a round shape and saved as a PNG in filesDir, and its
 * visible fields are flattened to JSON objects. These values are packed into one JSON payload for
 * updateGlanceAppWidget. An exception along that path is turned into an error payload for that
 * widget instead.
 */
package cn.seltedex.ubibot_mini_android.workers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.state.getAppWidgetState
import androidx.glance.state.PreferencesGlanceStateDefinition
import cn.seltedex.ubibot_mini_android.R
import cn.seltedex.ubibot_mini_android.base.errors.UbiError
import cn.seltedex.ubibot_mini_android.domains.UbiChannel
import cn.seltedex.ubibot_mini_android.services.UbiConstantService
import cn.seltedex.ubibot_mini_android.services.domain.UbiAuthService
import cn.seltedex.ubibot_mini_android.services.domain.UbiChannelService
import cn.seltedex.ubibot_mini_android.services.utils.UbiLog
import cn.seltedex.ubibot_mini_android.widgets.UbiAppWidget
import cn.seltedex.ubibot_mini_android.widgets.UbiAppWidgetPayload
import cn.seltedex.ubibot_mini_android.widgets.UbiAppWidgetPayload.Companion.DataKey
import cn.seltedex.ubibot_mini_android.widgets.UbiAppWidgetPayload.Companion.FieldDataKey
import cn.seltedex.ubibot_mini_android.widgets.updateGlanceAppWidget
import coil.Coil
import coil.request.ImageRequest
import java.io.File
import java.io.FileOutputStream
import java.util.Date
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import org.json.JSONObject

/**
 * appWidgetIds are platform app-widget integer ids; each is mapped to a GlanceId before any state
 * is read.
 */
class UbiUpdateWidgetWorker(
    val context: Context,
    val appWidgetIds: IntArray,
) {

    suspend fun doWork() {
        println(">>>> UbiUpdateWidgetWorker calling doWork")
        // The per-widget limit is 2000 ms, so three widgets that each take the full time would
        // reach this 5000 ms limit during the third.
        withTimeout(5000) {
            this@UbiUpdateWidgetWorker.updateWidgets(context, appWidgetIds)
        }
    }

    private suspend fun updateWidgets(
        context: Context,
        appWidgetIds: IntArray,
        timeoutForEach: Long = 2000,
    ) {
        val glanceManager = GlanceAppWidgetManager(context)
        // Each widget is handled on its own, so a failure or timeout on one is logged and the loop
        // still moves on to the next id.
        appWidgetIds.forEach { id ->
            val glanceId = glanceManager.getGlanceIdBy(id)
            try {
                withTimeout(timeoutForEach) {
                    this@UbiUpdateWidgetWorker.updateWidgetByGlanceId(context, glanceId)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                UbiLog.i("Update widget[$id] failed. Ignored.")
            }
        }
    }

    /**
     * A widget with no stored expected-channel id makes error() throw with the localized waiting
     * text, which the catch below then shows on the widget as its error message.
     */
    suspend fun updateWidgetByGlanceId(context: Context, glanceId: GlanceId) {
        try {
            val status = getAppWidgetState(context, PreferencesGlanceStateDefinition, glanceId)
            val expectChannelId = status[stringPreferencesKey(UbiAppWidget.UBI_WIDGET_PREFS_KEY_EXPECT_CHANNEL_ID)]
                ?: error(context.getString(R.string.error_WidgetWaitingForChannel))
            updateWidgetWithChannelIdByGlanceId(context, glanceId, expectChannelId)
        } catch (e: Exception) {
            updateWidgetWithErrorByGlanceId(context, glanceId, e)
        }
    }

    @Suppress("LocalVariableName")
    private suspend fun updateWidgetWithChannelIdByGlanceId(
        context: Context,
        glanceId: GlanceId,
        channelId: String, /* Not null */
    ) {
        val glanceManager = GlanceAppWidgetManager(context)

        // error() wraps the UbiError as the message of an IllegalStateException, so the error
        // branch receives that exception rather than the UbiError itself. The token check runs
        // before the channel is fetched.
        val token = UbiAuthService.getToken() ?: error(UbiError(UbiError.Type.InvalidAuthentication))
        val LAST_UPDATED = UbiConstantService.dateFormatYMD.format(Date())
        val channel = UbiChannelService.view(channelId)
        val CHANNEL_ID = channelId
        val CHANNEL_NAME = channel.name ?: "N/A"
        val CHANNEL_ONLINE = channel.isOnline

        val channelAvatarUrl = channel.getIconUrl()
        // Current epoch milliseconds in the file name give each refresh a distinct avatar path.
        val timestamp = abs(Date().getTime())
        var CHANNEL_AVATAR: String? = null
        // The avatar is attempted only when both the channel's own id and its icon URL are
        // non-null; otherwise CHANNEL_AVATAR stays null in the payload.
        channel.channelId?.let { channelId ->
            val filename = "ubi-channel-avatar-${channelId}-$timestamp"
            val destinationPath = File(context.filesDir, filename).absolutePath
            if (channelAvatarUrl != null) {
                try {
                    loadImageUrlToFile(context, channelAvatarUrl, destinationPath)
                    CHANNEL_AVATAR = destinationPath
                } catch (e: Exception) {
                    // The widget is shown without an avatar when the image can't be loaded.
                }
            }
        }
        // A channel with no last entry date shows the literal "N/A", as a missing name does.
        val CHANNEL_LAST_ENTRY_DATE = channel.lastEntryDate?.let { lastEntryDate -> UbiConstantService.dateFormatFull.format(lastEntryDate) } ?: "N/A"
        val CHANNEL_FIELDS = extractFields(channel)

        val payloadMap = mapOf(
            DataKey.TOKEN_ID to token,
            DataKey.LAST_UPDATED to LAST_UPDATED,
            DataKey.CHANNEL_ID to CHANNEL_ID,
            DataKey.CHANNEL_NAME to CHANNEL_NAME,
            DataKey.CHANNEL_ONLINE to CHANNEL_ONLINE,
            DataKey.CHANNEL_AVATAR to CHANNEL_AVATAR,
            DataKey.CHANNEL_LAST_ENTRY_DATE to CHANNEL_LAST_ENTRY_DATE,
            DataKey.CHANNEL_FIELDS to CHANNEL_FIELDS,
        )
        val payloadJson = JSONObject(payloadMap)
        val payload = UbiAppWidgetPayload(payloadJson)

        updateGlanceAppWidget(context, glanceManager, glanceId, payload)
    }

    /**
     * UbiError is rendered with toString(), and any other exception with localizedMessage, which
     * can be null.
     */
    private suspend fun updateWidgetWithErrorByGlanceId(context: Context, glanceId: GlanceId, error: Exception) {
        val glanceManager = GlanceAppWidgetManager(context)
        val errorText = if (error is UbiError) {
            error.toString()
        } else {
            error.localizedMessage
        }
        updateGlanceAppWidget(context, glanceManager, glanceId, UbiAppWidgetPayload(errorMessage = errorText))
    }

    /**
     * Only visibleFields are exported; a null field name becomes an empty string, and the value
     * uses getLastValueFormatted(false).
     */
    private fun extractFields(channel: UbiChannel): List<JSONObject> {
        return channel.visibleFields.map { field ->
            mapOf(
                FieldDataKey.FieldIconImage to field.iconImage.toString(),
                FieldDataKey.FieldName to (field.name ?: ""),
                FieldDataKey.FieldValue to field.getLastValueFormatted(false),
                FieldDataKey.FieldUnit to field.unit,
            ).let { JSONObject(it) }
        }
    }

    /**
     * fileName is a full absolute path, as built by the caller. Any failure, including a drawable
     * that is not a BitmapDrawable, is rethrown as a UbiError carrying the original message.
     */
    private suspend fun loadImageUrlToFile(context: Context, iconUrl: String, fileName: String) {
        var outputStream: FileOutputStream? = null
        try {
            val request = ImageRequest.Builder(context)
                .data(iconUrl)
                .allowHardware(false)
                .build()

            val imageFile = File(fileName)
            val imageLoader = Coil.imageLoader(context)
            val drawable = imageLoader.execute(request).drawable
            val bitmap = (drawable as BitmapDrawable).bitmap.let { convertToRoundedBitmap(it) }
            UbiLog.i("Loaded image(widget avatar) size: ${bitmap.byteCount}")

            outputStream = withContext(Dispatchers.IO) {
                FileOutputStream(imageFile)
            }
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
        } catch (e: Exception) {
            e.printStackTrace()
            throw UbiError(errorMessage = e.localizedMessage ?: "Load image failed")
        } finally {
            // The stream is closed on the IO dispatcher whether or not compression succeeded; it
            // stays null if the failure came before it was opened.
            withContext(Dispatchers.IO) {
                outputStream?.close()
            }
        }
    }

    private fun convertToRoundedBitmap(bitmap: Bitmap): Bitmap {
        try {
            // The corner radius is half the shorter side, using integer division. A 120×80 image
            // gives 40 and a pill shape, and a square image gives a circle.
            val roundPx = minOf(bitmap.width, bitmap.height) / 2
            val output: Bitmap =
                Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(output)
            val paint = Paint()
            val rect = Rect(0, 0, bitmap.width, bitmap.height)
            val rectF = RectF(rect)
            paint.setAntiAlias(true)
            canvas.drawARGB(0, 0, 0, 0)
            // The colour int has no alpha byte, so it starts fully transparent, and setAlpha(255)
            // is what makes the mask opaque enough for SRC_IN to keep the image pixels.
            paint.setColor(0xBDBDBD)
            paint.setAlpha(255)
            canvas.drawRoundRect(rectF, roundPx.toFloat(), roundPx.toFloat(), paint)
            paint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.SRC_IN)) // 计算重叠部分的相交区域
            canvas.drawBitmap(bitmap, rect, rect, paint) // 在画布上重叠绘制原图与矩形范围圆形 此时即绘制出圆形内接Bitmap
            return output
        } catch (e: Exception) {
            e.printStackTrace()
            throw e
        }
    }

}
