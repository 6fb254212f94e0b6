/*
 * Runs once at process start: it logs, stores the application Context in the injection dictionary,
 * and then launches a coroutine that restores a saved user session. Its companion object holds
 * shared modal and snackbar component instances for use across the app.
 */
package cn.seltedex.ubibot_mini_android

import android.app.Application
import android.content.Context

import cn.seltedex.ubibot_mini_android.components.modals.UBiConfirmComponent
import cn.seltedex.ubibot_mini_android.components.modals.UbiAlertComponent
import cn.seltedex.ubibot_mini_android.components.modals.UbiBottomSheetComponent
import cn.seltedex.ubibot_mini_android.components.modals.UbiLoadingComponent
import cn.seltedex.ubibot_mini_android.components.modals.UbiSnackbarComponent
import cn.seltedex.ubibot_mini_android.services.UbiInjectService
import cn.seltedex.ubibot_mini_android.services.domain.UbiAuthService
import cn.seltedex.ubibot_mini_android.services.utils.UbiLog

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class UbiApp : Application() {

    /**
     * With an empty context, launch runs on Dispatchers.Default in a new scope that nothing here
     * cancels.
     */
    private val coroutineContext: CoroutineContext = EmptyCoroutineContext

    override fun onCreate() {
        super.onCreate()

        UbiLog.i("Init...")

        // Inject general context
        UbiInjectService.dict[Pair("applicationContext", Context::class)] = applicationContext

        // Try to recover user session from local storage
        CoroutineScope(coroutineContext).launch {
            UbiLog.i("Try to recover user session...")
            // This is launched after the Context entry is stored, so that entry is already present
            // when recovery starts.
            UbiAuthService.tryToRecoverFromLocal()
        }
    }

    /**
     * These are created once per process and shared by every caller.
     */
    companion object {
        val alert = UbiAlertComponent()
        val confirm = UBiConfirmComponent()
        val loading = UbiLoadingComponent()
        val bottomSheet = UbiBottomSheetComponent()
        val snackbar = UbiSnackbarComponent()
    }
}
