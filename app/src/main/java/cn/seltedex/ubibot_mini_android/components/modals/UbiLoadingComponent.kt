/*
 * Shows at most one loading dialog. show emits a definition, hide emits the UbiLoading.none
 * sentinel, and Compose draws whichever value it collected last.
 */
package cn.seltedex.ubibot_mini_android.components.modals

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.res.stringResource
import cn.seltedex.ubibot_mini_android.R
import cn.seltedex.ubibot_mini_android.base.UbiLoading
import cn.seltedex.ubibot_mini_android.components.UbiLoadingDialog
import kotlinx.coroutines.flow.MutableSharedFlow

class UbiLoadingComponent {

    private val flow = MutableSharedFlow<UbiLoading>()

    suspend fun show(definition: UbiLoading) {
        flow.emit(definition)
    }

    suspend fun hide() {
        flow.emit(UbiLoading.none)
    }

    @Composable
    fun Compose() {
        val loading = flow.collectAsState(
            initial = UbiLoading.none
        ).value

        // Equality with the none sentinel means nothing is drawn.
        if (loading == UbiLoading.none) {
            return
        }

        UbiLoadingDialog(
            title = loading.title ?: stringResource(id = R.string.app_name),
            message = loading.message ?: "Loading..."
        )
    }

}
