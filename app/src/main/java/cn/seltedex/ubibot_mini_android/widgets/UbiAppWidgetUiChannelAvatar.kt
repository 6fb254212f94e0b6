/*
 * Draws a Glance widget avatar that fills its parent: the bitmap decoded from the given file path
 * when that succeeds, otherwise the bundled rounded logo.
 */
package cn.seltedex.ubibot_mini_android.widgets

import android.graphics.BitmapFactory
import androidx.compose.runtime.Composable
import androidx.glance.GlanceModifier
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.layout.Box
import androidx.glance.layout.ContentScale
import androidx.glance.layout.fillMaxSize
import cn.seltedex.ubibot_mini_android.R

@Composable
fun UbiAppWidgetUiChannelAvatar(
    modifier: GlanceModifier = GlanceModifier,
    avatarFile: String? = null
) {
    Box(modifier = modifier.fillMaxSize()) {
        // A missing or undecodable file yields null, so the logo is shown instead
        val imageProvider = avatarFile?.let {
            // Any exception thrown while decoding the file or wrapping the bitmap is caught and
            // treated like a missing file.
            try {
                val bitmap = BitmapFactory.decodeFile(it)
                ImageProvider(bitmap)
            } catch (e: Exception) {
                null
            }
        }

        if (imageProvider != null) {
            // Both branches use FillBounds, so a non-square image is stretched to the box rather
            // than cropped or letterboxed.
            Image(
                provider = imageProvider,
                contentDescription = "Channel Avatar",
                modifier = GlanceModifier.fillMaxSize(),
                contentScale = ContentScale.FillBounds
            )
        } else {
            Image(
                provider = ImageProvider(R.drawable.logo_rounded),
                contentDescription = "Channel Avatar",
                modifier = GlanceModifier.fillMaxSize(),
                contentScale = ContentScale.FillBounds
            )
        }
    }
}
