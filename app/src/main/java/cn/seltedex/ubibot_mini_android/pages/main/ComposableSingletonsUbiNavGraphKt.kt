/*
 * Holds the pending destination's content as one stored lambda, which ignores its animation scope
 * and back-stack entry and always shows `PendingUi`.
 */
package cn.seltedex.ubibot_mini_android.pages.main

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import cn.seltedex.ubibot_mini_android.pages.pending.PendingUi

object ComposableSingletonsUbiNavGraphKt {

    internal val pendingDestination: @Composable (AnimatedVisibilityScope, NavBackStackEntry) -> Unit = { _, _ ->
        PendingUi()
    }
}
