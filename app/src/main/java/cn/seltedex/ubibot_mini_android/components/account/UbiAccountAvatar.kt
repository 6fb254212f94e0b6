/*
 * Shows an account's avatar by loading the image at the account's icon URL with Coil. The image is
 * framed by a thin border and clipped to rounded corners. Its content lambda switches on the
 * painter state: a spinner while loading, the app logo when loading fails or there is nothing to
 * load, and the fetched image once it succeeds.
 */
package cn.seltedex.ubibot_mini_android.components.account

import androidx.compose.foundation.Image
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import cn.seltedex.ubibot_mini_android.R
import cn.seltedex.ubibot_mini_android.domains.UbiAccount
import cn.seltedex.ubibot_mini_android.ui.theme.UbiAppStyle
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImage
import coil.compose.SubcomposeAsyncImageContent

@Composable
fun UbiAccountAvatar(
    modifier: Modifier = Modifier,
    account: UbiAccount,
) {
    val styles = UbiAppStyle.styleSheet
    val url = account.getIconUrl()
    // One shape value feeds both the border and the clip, so the stroke's outline follows the same
    // 24dp corners that trim the image.
    val shape = RoundedCornerShape(24.dp)

    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        SubcomposeAsyncImage(
            model = url,
            contentDescription = "Avatar",
            modifier = Modifier
                .fillMaxSize()
                .border(
                    border = BorderStroke(
                        width = 1.dp,
                        color = styles.accountAvatarBorderColor
                    ),
                    shape = shape
                )
                .clip(shape = shape),
            contentScale = ContentScale.Fit,
            content = {
                when (painter.state) {
                    is AsyncImagePainter.State.Error,
                    is AsyncImagePainter.State.Loading,
                    is AsyncImagePainter.State.Empty -> {
                        // This inner switch keeps Loading apart from Error and Empty, which share
                        // the fallback logo below.
                        when (painter.state) {
                            is AsyncImagePainter.State.Loading -> {
                                CircularProgressIndicator()
                            }

                            else -> {
                                // The fallback logo sits 8dp inside the border and uses
                                // FillBounds, so it stretches to the box without keeping its
                                // aspect ratio.
                                Image(
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .padding(8.dp),
                                    contentScale = ContentScale.FillBounds,
                                    painter = painterResource(id = R.drawable.logo_no_bg),
                                    contentDescription = null
                                )
                            }
                        }
                    }

                    else -> {
                        // Reached only for the Success state, the one state not caught above; it
                        // draws the loaded image with the outer ContentScale.Fit.
                        SubcomposeAsyncImageContent()
                    }
                }
            }
        )
    }
}
