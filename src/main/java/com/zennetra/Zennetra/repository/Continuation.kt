/*
 * Adapts the coroutine Continuation interface to a callback pair: subclasses supply a context and
 * implement resume and resumeWithException, and resumeWith routes each Result to one of them.
 */
package com.zennetra.Zennetra.repository

import kotlin.coroutines.CoroutineContext

internal abstract class Continuation<T>(): kotlin.coroutines.Continuation<T> {
    abstract fun resume(value: T): Unit

    abstract fun resumeWithException(exception: Throwable): Unit

    abstract override val context: CoroutineContext

    override fun resumeWith(result: Result<T>) {
        val exception = result.exceptionOrNull()
        if (exception == null) {
            resume(result.getOrThrow())
        } else {
            resumeWithException(exception)
        }
    }
}
