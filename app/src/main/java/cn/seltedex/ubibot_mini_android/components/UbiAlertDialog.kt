/*
 * Renders a one-button Material alert dialog in which both the confirm button and an outside
 * dismissal call the same onClickDismiss callback.
 */
package cn.seltedex.ubibot_mini_android.components

import androidx.compose.material.AlertDialog
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import cn.seltedex.ubibot_mini_android.R
import cn.seltedex.ubibot_mini_android.base.UbiTags

/**
 * UbiBot's dialog, to handle simple message display
 * */
@Composable
fun UbiAlertDialog(
    title: String = stringResource(id = R.string.app_name),
    message: String,
    modifier: Modifier = Modifier,
    onClickDismiss: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onClickDismiss,
        confirmButton = {
            TextButton(onClick = onClickDismiss, modifier = Modifier.testTag(UbiTags.Ok)) {
                // The button is tagged with UbiTags.Ok so that UI tests can find it. Its label is
                // a fixed string, unlike the title, which defaults to the app name resource.
                Text("Ok")
            }
        },
        modifier = modifier,
        title = { Text(title) },
        text = { Text(message) }
    )
}
