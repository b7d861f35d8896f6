/*
 * Declares a sealed class with one nested subclass that holds a named companion object.
 */
package l0.b.a.p

sealed class b {
    class a : b() {
        companion object a
    }
}
