package com.zennetra.Zennetra.util

/**
 * Class representing one of two possible types.
 */

sealed class Either<out L, out R> {

    /** Represents the right side of [Either] class which by convention is "Success".*/
    data class Right<out T>(val value: T) : Either<Nothing, T>()

    /** Represents the left side of [Either] class which by convention is "Failure".*/
    data class Left<out E>(val error: E) : Either<E, Nothing>()

}
