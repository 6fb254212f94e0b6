/*
 * Shows a Material confirmation dialog whose two buttons report the choice through the caller's
 * callbacks; it holds no state, so the caller closes it by no longer composing it.
 */
package cn.seltedex.ubibot_mini_android.components

import androidx.compose.material.AlertDialog
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 *
 * @param title String : 标题
 * @param message String : 内容
 */
@Composable
fun UbiConfirmDialog(
    modifier: Modifier = Modifier,
    title: String,
    message: String,
    okButtonText: String,
    onClickOk: () -> Unit,
    onClickCancel: () -> Unit
) {
    // Dismiss requests are ignored, so tapping outside or pressing back leaves the dialog open.
    AlertDialog(
        onDismissRequest = {},
        confirmButton = {
            TextButton(onClick = onClickOk) {
                Text(okButtonText)
            }
        },
        modifier = modifier,
        dismissButton = {
            TextButton(onClick = onClickCancel) {
                // Unlike the confirm label, this label is fixed.
                Text("Cancel")
            }
        },
        title = {
            Text(title)
        },
        text = {
            Text(message)
        }
    )
}
