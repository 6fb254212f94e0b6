/*
 * Keeps a list of pending confirmation prompts and draws one dialog per entry. show and hide
 * change the list under its lock, then emit a copy to a flow that Compose collects as state, so
 * each emission redraws the dialogs; button handlers remove their entry before running its
 * callback.
 */
package cn.seltedex.ubibot_mini_android.components.modals

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.res.stringResource
import cn.seltedex.ubibot_mini_android.R
import cn.seltedex.ubibot_mini_android.base.UbiConfirm
import cn.seltedex.ubibot_mini_android.components.UbiConfirmDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableSharedFlow

class UBiConfirmComponent {
    private val current = arrayListOf<UbiConfirm>()
    /**
     * Has no replay, so a list emitted before Compose starts collecting is not shown until the
     * next emission.
     */
    private val flow = MutableSharedFlow<List<UbiConfirm>>()

    suspend fun show(definition: UbiConfirm) {
        synchronized(current) { current.add(definition) }
        // Emits a copy, so later changes to the list don't alter what collectors hold.
        flow.emit(synchronized(current) { current.toList() })
    }

    suspend fun hide(definition: UbiConfirm) {
        // Removes only the first equal entry; an absent entry still emits the unchanged list.
        synchronized(current) { current.remove(definition) }
        flow.emit(synchronized(current) { current.toList() })
    }

    @Composable
    fun Compose() {
        val coroutineScope = rememberCoroutineScope()
        val confirms by flow.collectAsState(emptyList())
        confirms.forEach {
            UbiConfirmDialog(
                title = it.title ?: stringResource(id = R.string.app_name),
                message = it.message,
                okButtonText = it.okButtonText,
                onClickOk = {
                    coroutineScope.async(Dispatchers.IO){
                        // Hiding first takes the dialog away before the callback runs.
                        hide(it)
                        it.onClickOk()
                    }
                },
                onClickCancel = {
                    coroutineScope.async(Dispatchers.IO){
                        hide(it);
                        it.onClickCancel()
                    }
                }
            )
        }
    }
}
