package com.zennetra.Zennetra.util

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

/** Launches [action] on a new coroutine on the [LifecycleOwner]'s [lifecycleScope]
 * but only when [LifecycleOwner] is at least in [minActiveState].  Suspends [action] until
 * [LifecycleOwner] reaches [minActiveState].  MinActiveState defaults to [Lifecycle.State.STARTED]
 */
fun <T> Flow<T>.launchAndCollectIn(
    owner: LifecycleOwner,
    minActiveState: Lifecycle.State = Lifecycle.State.STARTED,
    action: suspend CoroutineScope.(T) -> Unit
) = owner.lifecycleScope.launch {
    // repeatOnLifecycle cancels the block when the owner drops below minActiveState and restarts
    // it on return, so the flow is collected again from the start each time.
    owner.repeatOnLifecycle(minActiveState) {
        collect { action(it) }
    }
}
