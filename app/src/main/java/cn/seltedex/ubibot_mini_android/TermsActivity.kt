/*
 * Shows the terms screen as full-screen Compose content. It passes TermsContent the Compose
 * context, a coroutine scope tied to the composition, a language flag and this activity, so an
 * agreement action can finish the activity. Back presses are swallowed, so the screen is left only
 * through that path. The activity is also provided through localActivityService to composables
 * below.
 */
package cn.seltedex.ubibot_mini_android

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.intl.Locale
import cn.seltedex.ubibot_mini_android.services.localActivityService
import cn.seltedex.ubibot_mini_android.services.utils.UbiLog
import cn.seltedex.ubibot_mini_android.ui.theme.UbiBotConnectTheme

class TermsActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        UbiLog.i("#### Terms activity start ####")
        super.onCreate(savedInstanceState)
        setContent {
            // Work launched in this scope is cancelled when the content leaves composition.
            val scope = rememberCoroutineScope()
            UbiBotConnectTheme() {
                Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colors.background) {
                    val context = LocalContext.current
                    // matches requires the whole string to fit, so "zh" gives true while "en" or
                    // "zh-CN" gives false.
                    val isZhCn = Regex("^zh").matches(
                        Locale.current.language
                    )

                    // Back presses are consumed and do nothing on this screen
                    BackHandler(onBack = {})
                    CompositionLocalProvider(
                        localActivityService.provides(this@TermsActivity),
                    ) {
                        TermsContent(
                            isZhCn = isZhCn,
                            context = context,
                            scope = scope,
                            activity = this@TermsActivity
                        )
                    }
                }
            }
        }
    }
}
