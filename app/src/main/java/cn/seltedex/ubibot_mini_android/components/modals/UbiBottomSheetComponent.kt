/*
 * Keeps a list of open bottom sheets: show appends one, hide removes one, and each call then emits
 * a copy of the whole list on a shared flow. Compose collects that flow, starting from an empty
 * list, and draws one sheet per entry in list order. When a sheet finishes, it calls hide for
 * itself.
 */
package cn.seltedex.ubibot_mini_android.components.modals

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.rememberCoroutineScope
import cn.seltedex.ubibot_mini_android.base.UbiBottomSheet
import cn.seltedex.ubibot_mini_android.pages.PageHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableSharedFlow

class UbiBottomSheetComponent {

    private val current = mutableListOf<UbiBottomSheet>()
    private val flow = MutableSharedFlow<List<UbiBottomSheet>>()

    suspend fun show(definition: UbiBottomSheet) {
        synchronized(current) { current.add(definition) }
        // A copy is emitted so that later add or remove calls cannot change a list that collectors
        // already hold.
        flow.emit(synchronized(current) { current.toList() })
    }

    suspend fun hide(definition: UbiBottomSheet) {
        // remove drops only the first equal entry. If the sheet is absent, the same list is still
        // emitted again.
        synchronized(current) { current.remove(definition) }
        flow.emit(synchronized(current) { current.toList() })
    }

    @Composable
    fun Compose() {
        val scope = rememberCoroutineScope()
        val sheets = flow.collectAsState(
            initial = listOf()
        ).value

        for (sheet in sheets) {
            PageHelper.BuildBottomSheet(
                title = sheet.title,
                content = sheet.content,
                dismissOnClickOutside = sheet.dismissOnClickOutside,
                onClickOk = sheet.onClickOk,
                onClickDismiss = sheet.onClickDismiss,
                onFinish = {
                    scope.async(Dispatchers.IO) {
                        // hide suspends, so it runs in a coroutine on the IO dispatcher. The lock
                        // on current guards against a concurrent show.
                        hide(sheet)
                    }
                }
            )
        }
    }

}
