package com.zennetra.Zennetra.util

/**
 * Class representing one of two possible types. Left holds the error and Right the value; map and
 * flatMap run only on Right and return a Left unchanged.
 */

sealed class Either<out L, out R> {

    /** Represents the right side of [Either] class which by convention is "Success".*/
    data class Right<out T>(val value: T) : Either<Nothing, T>()

    /** Represents the left side of [Either] class which by convention is "Failure".*/
    data class Left<out E>(val error: E) : Either<E, Nothing>()

}

infix fun <LEFT, RIGHT, R> Either<LEFT, RIGHT>.flatMap(onRight: (RIGHT) -> Either<LEFT, R>): Either<LEFT, R> = when (this) {
    is Either.Left -> this
    is Either.Right -> onRight(value)
}

fun <LEFT, RIGHT, RESULT> Either<LEFT, RIGHT>.fold(onLeft: (LEFT) -> RESULT, onRight: (RIGHT) -> RESULT): RESULT = when (this) {
    is Either.Left -> onLeft(error)
    is Either.Right -> onRight(value)
}

/**
 * Throws on Left. A Throwable error becomes the cause; any other error is put into the message
 * text.
 */
@Throws(Exception::class)
fun <LEFT, RIGHT : Any> Either<LEFT, RIGHT>.forceUnwrap(): RIGHT = when (this) {
    is Either.Right -> value
    is Either.Left -> when (error) {
        is Throwable -> throw Exception("Failed to unwrap Either; it was a Left value", error)
        else -> throw Exception("Failed to unwrap Either; it was a Left value: $error")
    }
}

infix fun <LEFT, RIGHT, R> Either<LEFT, RIGHT>.map(onRight: (RIGHT) -> R): Either<LEFT, R> = when (this) {
    is Either.Left -> this
    is Either.Right -> Either.Right(onRight(value))
}

infix fun <LEFT, RIGHT, L2> Either<LEFT, RIGHT>.mapLeft(onLeft: (LEFT) -> L2): Either<L2, RIGHT> = when (this) {
    is Either.Left -> Either.Left(onLeft(error))
    is Either.Right -> this
}

/**
 * Catches only Exception, so an Error thrown by block still propagates.
 */
inline fun <R : Any> tryExecute(block: () -> R): Either<Exception, R> {
    return try {
        Either.Right(block())
    } catch (e: Exception) {
        Either.Left(e)
    }
}
