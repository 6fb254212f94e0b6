/*
 * Hosts the app's Compose UI and holds it back until the stored terms agreement is checked. On
 * each ON_RESUME, a lifecycle observer reads the AgreedTerms value synchronously. If the value is
 * not "yes", it starts TermsActivity and sets the ready flag to false after 500 ms; otherwise it
 * sets the flag to true after 500 ms. The flag chooses between MainUi and a loading placeholder,
 * and the activity is handed to descendants through localActivityService. resetAgreedTerms clears
 * the value this check reads.
 */
package cn.seltedex.ubibot_mini_android

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.tooling.preview.Preview
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import cn.seltedex.ubibot_mini_android.components.placeholder.UbiLoadingPlaceHolder
import cn.seltedex.ubibot_mini_android.pages.main.MainUi
import cn.seltedex.ubibot_mini_android.services.localActivityService
import cn.seltedex.ubibot_mini_android.services.UbiLocalStorageService
import cn.seltedex.ubibot_mini_android.services.utils.UbiLog
import cn.seltedex.ubibot_mini_android.ui.theme.UbiBotConnectTheme
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        UbiLog.i("#### UbiBot Connect start ####")
        super.onCreate(savedInstanceState)
        setContent {
            // This scope belongs to the composition, so a pending delayed update of ready is
            // cancelled if the composition is disposed before its 500 ms pass.
            val scope = rememberCoroutineScope()
            UbiBotConnectTheme {
                // A surface container using the 'background' color from the theme
                Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colors.background) {
                    // Descendant composables that read localActivityService receive this activity
                    // instance.
                    CompositionLocalProvider(localActivityService provides this@MainActivity) {
                        // ready starts false, so the placeholder shows until a resume passes the
                        // terms check and its delay. remember keeps the flag across recompositions
                        // but not across recreation of the activity.
                        var ready by remember { mutableStateOf(false) }
                        val lifecycleOwner = LocalLifecycleOwner.current

                        // Keyed on the lifecycle owner: if the owner changes, onDispose removes
                        // the old observer before a new one is added, so only one observer reacts
                        // to each resume.
                        DisposableEffect(lifecycleOwner) {
                            val observer = LifecycleEventObserver { _, event ->
                                if (event == Lifecycle.Event.ON_RESUME) {
                                    // 界面重新获得焦点时执行操作
                                    val termsAgreed = runBlocking {
                                        // runBlocking waits on the main thread for the suspend
                                        // read, so the decision is made inside the lifecycle
                                        // callback itself.
                                        UbiLocalStorageService.getString(UbiLocalStorageService.Key.AgreedTerms)
                                    };

                                    // Terms not yet agreed: open the terms screen first
                                    if (termsAgreed != "yes") {
                                        // The application context is not an activity, so
                                        // startActivity needs FLAG_ACTIVITY_NEW_TASK to launch
                                        // from it.
                                        val context: Context = this@MainActivity.applicationContext
                                        val intent =
                                            Intent(this@MainActivity.applicationContext, TermsActivity::class.java)
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        context.startActivity(intent)
                                        // Setting ready back to false means that if an earlier
                                        // resume had shown MainUi, the placeholder returns once
                                        // the stored value is no longer "yes".
                                        scope.launch {
                                            delay(500);
                                            ready = false;
                                        }
                                    } else {
                                        // Any resume that finds "yes", including the return from
                                        // TermsActivity once the value has been stored, shows
                                        // MainUi 500 ms later.
                                        scope.launch {
                                            delay(500);
                                            ready = true;
                                        }
                                    }


                                }

                            }

                            // An observer added while the lifecycle is already started or resumed
                            // is sent the events up to the current state at once, so the check
                            // also runs for the first composition.
                            lifecycleOwner.lifecycle.addObserver(observer)

                            onDispose {
                                lifecycleOwner.lifecycle.removeObserver(observer)
                            }
                        }

                        if (ready) {

                            MainUi()

                        } else {
                            UbiLoadingPlaceHolder()
                        }

                    }
                }
            }
        }
    }

    /**
     * Suspends, so callers need a coroutine.
     */
    internal suspend fun resetAgreedTerms() {
        UbiLocalStorageService.clear(UbiLocalStorageService.Key.AgreedTerms);
    }
}

/**
 * Renders MainUi on its own, with no theme, no localActivityService value and no terms check.
 */
@Preview(showBackground = true)
@Composable
internal fun DefaultPreview() {

    MainUi()
}
