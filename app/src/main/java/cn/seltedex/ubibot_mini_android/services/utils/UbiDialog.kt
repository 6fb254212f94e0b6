/*
 * Offers suspend helpers that wrap each request in an alert, loading, confirm, snackbar or
 * bottom-sheet value and pass it to the matching shared component on UbiApp.
 */
package cn.seltedex.ubibot_mini_android.services.utils

import androidx.compose.runtime.Composable
import cn.seltedex.ubibot_mini_android.UbiApp
import cn.seltedex.ubibot_mini_android.base.UbiAlert
import cn.seltedex.ubibot_mini_android.base.UbiBottomSheet
import cn.seltedex.ubibot_mini_android.base.UbiConfirm
import cn.seltedex.ubibot_mini_android.base.UbiLoading
import cn.seltedex.ubibot_mini_android.base.UbiSnackbar

/**
 * Hands each request on to the shared modal components of UbiApp.
 */
object UbiDialog {
    suspend fun showError(ubiError: Exception) {
        // The message is the exception's toString, which gives the class name followed by the
        // message when there is one.
        UbiApp.alert.show(UbiAlert(message = ubiError.toString()))
    }

    suspend fun showLoading(label: String) {
        // Unlike hideLoading, this goes through showUbiLoading rather than calling UbiApp.loading
        // directly.
        showUbiLoading(UbiLoading(message = label))
    }

    suspend fun hideLoading() {
        UbiApp.loading.hide()
    }

    suspend fun showConfirm(confirm: UbiConfirm) {
        UbiApp.confirm.show(confirm)
    }

    suspend fun showSnackbar(message: String) {
        UbiApp.snackbar.show(UbiSnackbar(message = message))
    }

    suspend fun showBottomSheetForWebView(url: String, onDismiss: () -> Unit) {
        // The sheet content passes its argument on to the composable that
        // WebViewBottomSheetContent builds for this url.
        UbiApp.bottomSheet.show(
            UbiBottomSheet(content = { WebViewBottomSheetContent(url)(it) }, onClickDismiss = onDismiss)
        )
    }

    suspend fun <T> showBottomSheetForSelect(
        title: String,
        options: List<T>,
        onDisplayLabel: @Composable (T) -> String,
        onSelectItem: (T) -> Unit
    ) {
        // onClickDismiss is empty, so closing the sheet without a choice reports nothing back to
        // the caller. A choice reaches the caller only through onSelectItem.
        UbiApp.bottomSheet.show(
            UbiBottomSheet(
                title = title,
                content = { BottomSheetSelectContent(options, onSelectItem, onDisplayLabel)(it) },
                onClickDismiss = {}
            )
        )
    }
}
