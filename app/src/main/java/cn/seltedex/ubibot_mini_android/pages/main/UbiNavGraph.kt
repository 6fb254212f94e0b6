/*
 * Hosts the app's animated navigation graph and moves between the login and authed screens each
 * time the auth state emits. On entering composition, a launched effect does three things. It logs
 * route changes. It collects UbiAuthService.authState, navigating to authed for a non-null state
 * and to login for null, and refreshes widgets. It also opens any deep link the activity was
 * started with. The host starts on a pending route, which stays on screen until the first auth
 * emission picks a screen.
 */
package cn.seltedex.ubibot_mini_android.pages.main

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.core.spring
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraph.Companion.findStartDestination
import cn.seltedex.ubibot_mini_android.pages.authed.AuthedUi
import cn.seltedex.ubibot_mini_android.pages.channels.view.ChannelViewUi
import cn.seltedex.ubibot_mini_android.pages.login.LoginUi
import cn.seltedex.ubibot_mini_android.pages.register.RegisterUi
import cn.seltedex.ubibot_mini_android.services.localActivityService
import cn.seltedex.ubibot_mini_android.services.UbiWidgetService
import cn.seltedex.ubibot_mini_android.services.domain.UbiAuthService
import cn.seltedex.ubibot_mini_android.services.utils.UbiLog
import com.google.accompanist.navigation.animation.AnimatedNavHost
import com.google.accompanist.navigation.animation.composable
import com.google.accompanist.navigation.animation.rememberAnimatedNavController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

@OptIn(ExperimentalAnimationApi::class)
@Composable
fun UbiNavGraph(model: UbiNavGraphViewModel = viewModel()) {
    model.uiState()

    val coroutineScope = rememberCoroutineScope()
    // The activity is needed here to read the launch intent's data and to clear it.
    val activity = localActivityService.current
    
    val navController = rememberAnimatedNavController()
    
    val context = LocalContext.current.applicationContext
    // Keyed on the application context, so ordinary recomposition does not restart the effect. The
    // collector launched into coroutineScope is cancelled when this composable leaves composition.
    LaunchedEffect(context) {
        navController.addOnDestinationChangedListener { controller, _, _ ->
            UbiLog.i("==>> Changing route to ${controller.currentDestination?.route}")
        }
        UbiAuthService.authState.onEach { state ->
            UbiLog.i("On UbiBot authState changed: state = ${state == null}")
            // Navigation runs on the main dispatcher, since the auth flow may emit from another
            // thread.
            coroutineScope.launch(Dispatchers.Main) {
                if (state != null) {
                    navController.navigate(UbiNavRoute.authed.route) {
                        // Popping up to the start destination inclusively clears the stack. For
                        // example, on the first emission the stack [pending] becomes just [authed]
                        // or [login]. With saveState and restoreState false, no earlier screens
                        // are saved or brought back.
                        popUpTo(navController.graph.findStartDestination().id) {
                            inclusive = true
                            saveState = false
                        }
                        restoreState = false
                    }
                }
                else {
                    navController.navigate(UbiNavRoute.login.route) {
                        popUpTo(navController.graph.findStartDestination().id) {
                            inclusive = true
                            saveState = false
                        }
                        restoreState = false
                    }
                }
            }
            // This runs on every emission, null or not, and does not wait for the navigation
            // launched above.
            UbiWidgetService.notifyWidgetsUpdate(context)
        }.launchIn(coroutineScope)
        
        // Open the deep link the activity was launched with, then clear it
        val uri = activity.intent.data
        if (uri != null) {
            val url = uri.toString()
            UbiLog.i(">>> Received intent url: ${url}")
            delay(10)
            coroutineScope.launch(Dispatchers.Main) {
                // The data is cleared before navigating, so a later run of this effect in the same
                // activity finds no link and does not open it again.
                activity.intent.data = null
                // A link that matches no route is logged and ignored.
                try {
                    // The string navigate overload matches the URL against the graph's deep links
                    // and throws IllegalArgumentException when none matches.
                    navController.navigate(url)
                } catch (e: IllegalArgumentException) {
                    UbiLog.i(">>> No route for intent url: ${url}")
                }
            }
        }
    }
    
    AnimatedNavHost(
        navController = navController,
        startDestination = UbiNavRoute.pending.route,
        modifier = Modifier.fillMaxSize()
    ) {
        // This start screen (PendingUi) shows until the first auth state picks login or authed.
        composable(UbiNavRoute.pending.route, content = ComposableSingletonsUbiNavGraphKt.pendingDestination)
        composable(UbiNavRoute.login.route) {
            // Each screen gets a callback that navigates to whatever route string it passes.
            LoginUi { navController.navigate(it) }
        }
        composable(UbiNavRoute.register.route) {
            RegisterUi { navController.navigate(it) }
        }
        composable(
            UbiNavRoute.authed.route,
            enterTransition = {
                EnterTransition.None
            },
            exitTransition = {
                if (targetState.destination.route == UbiNavRoute.login.route) {
                    // Leaving authed fades out only when the target is login. For any other
                    // target, null leaves the host's default exit transition in place.
                    fadeOut()
                }
                else {
                    null
                }
            }
        ) {
            AuthedUi { navController.navigate(it) }
        }
        composable(
            UbiNavRoute.channelInfo.route,
            enterTransition = {
                slideInHorizontally(
                    animationSpec = spring(),
                    initialOffsetX = { it },
                )
            },
            exitTransition = {
                slideOutHorizontally(
                    targetOffsetX = { it },
                ) + fadeOut()
            }
        ) {
            // The channel screen reads its arguments from the back stack entry. It slides in from
            // a full width to the right and slides back out while fading. Its second callback pops
            // it with navigateUp.
            ChannelViewUi(it.arguments, { navController.navigate(it) }, { navController.navigateUp() })
        }
    }
}
