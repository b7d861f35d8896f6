/*
 * Adds two fragment helpers: one collects a flow only while the fragment's view is at least
 * STARTED, and the other returns the fragment's simple class name. Collection restarts each time
 * the view returns to STARTED and is cancelled when the view drops below it or is destroyed.
 */
package com.zennetra.Zennetra.util

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

fun <T> Fragment.launchAndCollectLatestFlow(
    flow: Flow<T>,
    dispatcher: CoroutineDispatcher,
    onCollect: suspend (value: T) -> Unit
) {
    // viewLifecycleOwner throws if the fragment has no view, so call this between onCreateView and
    // onDestroyView.
    this.viewLifecycleOwner.lifecycleScope.launch(dispatcher) {
        repeatOnLifecycle(Lifecycle.State.STARTED) {
            // A newer value cancels any onCollect call still running for the previous value.
            flow.collectLatest { onCollect(it) }
        }
    }
}

// Returns class name but doesn't include a package name
fun Fragment.name(): String = this::class.java.simpleName
