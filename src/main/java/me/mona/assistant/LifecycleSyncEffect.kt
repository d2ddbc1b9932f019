/*
 * Ties the view model's live sync to the lifecycle as a disposable effect, starting sync on each
 * start event and stopping it on each stop event.
 */
package me.mona.assistant

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

internal class LifecycleSyncEffect(
    private val lifecycle: Lifecycle,
    private val activity: MainActivity,
) : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> activity.vm.startLiveSync()
                Lifecycle.Event.ON_STOP -> activity.vm.stopLiveSync()
                else -> Unit
            }
        }
        lifecycle.addObserver(observer)
        return scope.onDispose {
            lifecycle.removeObserver(observer)
            // Stopping again here means sync does not keep running if the effect leaves
            // composition while the lifecycle is still started.
            activity.vm.stopLiveSync()
        }
    }
}
