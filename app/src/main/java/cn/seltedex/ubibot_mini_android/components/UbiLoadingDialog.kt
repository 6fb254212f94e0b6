/*
 * Shows a modal loading dialog: a white card with rounded 8.dp corners, holding a spinner centred
 * above a message text. The caller's modifier is applied to the card, the column, the spinner box
 * and the spacer alike, so any size or padding it carries repeats at each level.
 */
package cn.seltedex.ubibot_mini_android.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import cn.seltedex.ubibot_mini_android.R
import cn.seltedex.ubibot_mini_android.base.UbiTags
import cn.seltedex.ubibot_mini_android.ui.theme.UbiAppStyle
import cn.seltedex.ubibot_mini_android.ui.theme.UbiBotConnectTheme

@Composable
fun UbiLoadingDialog(
    modifier: Modifier = Modifier,
    title: String = stringResource(id = R.string.app_name),
    message: String = "Loading..."
) {
    // The dismiss callback is empty, so back presses and outside taps leave the dialog open; it
    // goes away only when the caller stops composing it.
    Dialog(onDismissRequest = { }) {
        // The test tag is applied here, so UI tests locate the whole card through UbiTags.Loading.
        Box(
            modifier = modifier
                .testTag(UbiTags.Loading)
                .background(Color.White, RoundedCornerShape(8.dp))
                .padding(
                    horizontal = UbiAppStyle.styleSheet.ubiHorizontalGap,
                    vertical = UbiAppStyle.styleSheet.ubiVerticalGap
                ),
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                modifier = modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Box(
                    modifier = modifier,
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator()
                }
                // The gap is half the style's vertical gap; a 16.dp gap would give an 8.dp square.
                Spacer(
                    modifier = modifier.size(UbiAppStyle.styleSheet.ubiVerticalGap / 2)
                )
                Text(text = message)
            }
        }
    }
}

@Preview(showBackground = true)
@Composable
fun UbiLoadingDialogPreview() {
    UbiBotConnectTheme {
        // Only default arguments are used, so the preview shows the "Loading..." message inside
        // the app theme.
        UbiLoadingDialog()
    }
}
