/*
 * Draws a channel's icon as a round avatar loaded from a URL, with the channel's online flag
 * choosing both the ring color and the color matrix applied to the picture. While the image loads
 * a spinner shows; if loading fails or yields nothing, a bundled logo is drawn instead, and a
 * successful load shows the fetched image.
 */
package cn.seltedex.ubibot_mini_android.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.BorderStroke
import cn.seltedex.ubibot_mini_android.R
import cn.seltedex.ubibot_mini_android.domains.UbiChannel
import cn.seltedex.ubibot_mini_android.ui.theme.UbiAppStyle
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImage
import coil.compose.SubcomposeAsyncImageContent

@Composable
fun UbiChannelAvatar(
    modifier: Modifier = Modifier,
    channel: UbiChannel
) {
    val avatarUrl = channel.getIconUrl()

    val borderColor = if (channel.isOnline)
        UbiAppStyle.styleSheet.channel_Online else UbiAppStyle.styleSheet.channel_Offline

    // The same matrix is applied to the fallback logo and the loaded image, so an offline channel
    // looks gray either way.
    val colorFilter = if (channel.isOnline)
        ColorFilter.colorMatrix(UbiAppStyle.Matrix.normal) else ColorFilter.colorMatrix(UbiAppStyle.Matrix.gray)

    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // The border comes before the clip, so the 4dp ring follows the circle's outline and is
        // not cut off.
        SubcomposeAsyncImage(
            model = avatarUrl,
            contentDescription = "Avatar",
            modifier = Modifier
                .fillMaxSize()
                .border(
                    BorderStroke(4.dp, borderColor),
                    shape = CircleShape
                )
                .clip(CircleShape),
            contentScale = ContentScale.Fit
        ) {
            val painterState = painter.state
            // The content lambda re-runs on each painter state change; the else branch is reached
            // only on a successful load.
            when (painterState) {
                is AsyncImagePainter.State.Loading -> {
                    CircularProgressIndicator()
                }
                is AsyncImagePainter.State.Error, AsyncImagePainter.State.Empty -> {
                    // The 8dp padding keeps the logo clear of the 4dp ring, and FillBounds
                    // stretches it to fill the space that remains.
                    Image(
                        painter = painterResource(R.drawable.logo_no_bg),
                        contentDescription = null,
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(8.dp),
                        contentScale = ContentScale.FillBounds,
                        colorFilter = colorFilter
                    )
                }
                else -> {
                    // This draws the fetched painter using the modifier and content scale given
                    // above, plus the status color filter.
                    SubcomposeAsyncImageContent(
                        colorFilter = colorFilter
                    )
                }
            }
        }
    }
}
