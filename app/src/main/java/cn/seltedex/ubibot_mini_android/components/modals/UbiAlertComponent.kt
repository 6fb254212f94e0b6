/*
 * Keeps a list of pending alerts and shows one dialog per alert in Compose. show and hide change
 * the list under a lock, then emit a copy through a shared flow that Compose collects. Dismissing
 * a dialog hides that alert and runs its callback in a coroutine tied to the composition. Emits
 * are not replayed, so Compose must already be collecting when show is called.
 */
package cn.seltedex.ubibot_mini_android.components.modals

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.res.stringResource
import cn.seltedex.ubibot_mini_android.R
import cn.seltedex.ubibot_mini_android.base.UbiAlert
import cn.seltedex.ubibot_mini_android.components.UbiAlertDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableSharedFlow

class UbiAlertComponent {
    /**
     * Accessed only inside synchronized blocks on itself; keeps insertion order and allows
     * duplicates.
     */
    private val current = arrayListOf<UbiAlert>()
    private val flow = MutableSharedFlow<List<UbiAlert>>()

    suspend fun show(definition: UbiAlert) {
        synchronized(current) { current.add(definition) }
        // Copies under the lock, but emits outside it, because emit can suspend until collectors
        // take the value.
        flow.emit(synchronized(current) { current.toList() })
    }

    suspend fun hide(definition: UbiAlert) {
        // Removes only the first equal entry, so an alert shown twice needs two hides.
        synchronized(current) { current.remove(definition) }
        flow.emit(synchronized(current) { current.toList() })
    }

    @Composable
    fun Compose() {
        val coroutineScope = rememberCoroutineScope()
        // Starts empty until the first emit reaches this collector.
        val alerts by flow.collectAsState(emptyList())
        // Every pending alert gets its own dialog, so several can be open at once.
        alerts.forEach {
            UbiAlertDialog(
                title = it.title ?: stringResource(id = R.string.app_name),
                message = it.message,
                onClickDismiss = {
                    coroutineScope.async(Dispatchers.IO){
                        // Hidden before onClickOk, which then runs on Dispatchers.IO.
                        hide(it)
                        it.onClickOk()
                    }
                }
            )
        }
    }
}
