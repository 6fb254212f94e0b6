/*
 * Draws a Material top app bar on the theme's primary color, with a centered one-line title. When
 * no back callback is given, the navigation slot shows the app logo tinted white; otherwise it
 * shows a back button that runs the callback.
 */
package cn.seltedex.ubibot_mini_android.components.topbar

import androidx.compose.foundation.Image
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import cn.seltedex.ubibot_mini_android.R

/**
 * Whether onNavigateBack is null decides which navigation content appears, and callers must always
 * supply the title.
 */
@Composable
fun UbiAppTopBar(
    modifier: Modifier = Modifier,
    title: String,
    onNavigateBack: (() -> Unit)? = null,
) {
    val systemUiController = rememberSystemUiController()
    val useDarkIcons = !isSystemInDarkTheme()
    var color = MaterialTheme.colors.primary
    val backgroundColor = MaterialTheme.colors.background
    TopAppBar(
        modifier = modifier,
        title = {
            Row(modifier = Modifier.fillMaxWidth()) {
                // The 1f weight stretches the text across the whole row, so the center alignment
                // measures against that width; a long title stays on one line and ends in an
                // ellipsis.
                Text(text = title,
                    modifier = Modifier.weight(1f),
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1)
            }
        },
        navigationIcon = {
            if (onNavigateBack == null) {
                val logoPainter = painterResource(id = R.drawable.logo_no_bg)
                // The 36dp box caps the logo's size, and ContentScale.Fit scales the image inside
                // it without changing its aspect ratio.
                Box(modifier = Modifier.size(36.dp)) {
                    Image(painter = logoPainter,
                        contentDescription = "Logo", modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Fit,
                        colorFilter = ColorFilter.tint(Color.White))
                }
            } else {
                val imagePainter = painterResource(id = R.drawable.ic_chevron_left_24)
                // Tapping the button calls onNavigateBack directly. The icon tint is the content
                // color that pairs with the primary color, which is the bar's own background.
                IconButton(onClick = onNavigateBack) {
                    Icon(painter = imagePainter, contentDescription = "Back",
                        tint = contentColorFor(backgroundColor = MaterialTheme.colors.primary))
                }
            }
        },
        actions = {
            Spacer(modifier = Modifier.size(48.dp))
        },
        backgroundColor = MaterialTheme.colors.primary,
    )
}
