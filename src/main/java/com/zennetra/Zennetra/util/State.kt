/*
 * Represents loading, success with a value, or failure with a Throwable; the flags test which case
 * applies, and valueOrNull gives the value only for Success.
 */
package com.zennetra.Zennetra.util

sealed class State<out T> {
    val isLoading: Boolean
        get() = this is Loading

    val isSuccess: Boolean
        get() = this is Success<T>

    val isError: Boolean
        get() = this is Error

    val valueOrNull: T?
        get() = (this as? Success<T>)?.value

    object Loading: State<Nothing>()
    data class Success<out T>(val value: T): State<T>()
    data class Error(val error: Throwable): State<Nothing>()
}
