/*
 * Disposable effect body that sends lifecycle events from the current owner to a handler. It
 * registers an observer when the effect starts and removes it when the effect is disposed.
 */
package cn.seltedex.ubibot_mini_android.pages

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.State
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

private class BuildLifecycleHandlerEffect(
    private val lifecycleOwner: State<LifecycleOwner>,
    private val eventHandler: State<(LifecycleOwner, Lifecycle.Event) -> Unit>
) : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(
        scope: DisposableEffectScope
    ): DisposableEffectResult {
        // The lifecycle is captured once, so dispose removes the observer from the same lifecycle
        // it was added to.
        val lifecycle = lifecycleOwner.value.lifecycle
        // The handler is read from State on each event, so a newer handler applies without
        // registering again.
        val observer = LifecycleEventObserver { owner, event ->
            eventHandler.value(
                owner,
                event
            )
        }
        lifecycle.addObserver(observer)
        return scope.onDispose {
            lifecycle.removeObserver(observer)
        }
    }
}
