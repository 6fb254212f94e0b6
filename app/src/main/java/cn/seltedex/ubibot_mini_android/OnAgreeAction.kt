/*
 * Saves acceptance of the terms in local storage, then closes the terms screen.
 */
package cn.seltedex.ubibot_mini_android

import cn.seltedex.ubibot_mini_android.services.UbiLocalStorageService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class OnAgreeAction(
    private val scope: CoroutineScope,
    private val activity: TermsActivity,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            UbiLocalStorageService.setString(UbiLocalStorageService.Key.AgreedTerms, "yes")
            // This runs only after setString returns, so the screen closes once the flag is
            // stored.
            activity.finish()
        }
    }

}
