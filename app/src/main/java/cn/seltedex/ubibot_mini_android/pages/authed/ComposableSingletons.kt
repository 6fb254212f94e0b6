/*
 * Keeps one composable lambda for each authed navigation destination (inbox, me, empty), each
 * stored once in a singleton object. Every lambda ignores the back-stack entry it is given, first
 * registers a BackHandler that sends system back presses to onBackDefaultHandler, and then
 * composes that destination's graph builder.
 */
package cn.seltedex.ubibot_mini_android.pages.authed

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

/**
 * Because these are vals on objects, each destination gets the same lambda instance every time it
 * is navigated to.
 */
internal object ComposableSingletons {
    // Not named AuthedUiKt: the Compose compiler already generates ComposableSingletons$AuthedUiKt for AuthedUi.kt
    internal object AuthedUiLambdas {
        internal val inboxDestination: @Composable (NavBackStackEntry) -> Unit =
            @Composable { _: NavBackStackEntry ->
                BackHandler(onBack = ::onBackDefaultHandler)
                BuildGraphForInbox()
            }
        internal val meDestination: @Composable (NavBackStackEntry) -> Unit =
            @Composable { _: NavBackStackEntry ->
                BackHandler(onBack = ::onBackDefaultHandler)
                BuildGraphForMe()
            }
        internal val emptyDestination: @Composable (NavBackStackEntry) -> Unit =
            @Composable { _: NavBackStackEntry ->
                BackHandler(onBack = ::onBackDefaultHandler)
                BuildGraphForEmpty()
            }
    }
}
