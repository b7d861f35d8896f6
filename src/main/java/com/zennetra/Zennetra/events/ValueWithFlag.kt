/*
 * Pairs an integer value with a boolean flag.
 */
package com.zennetra.Zennetra.events

class ValueWithFlag(val value: Int, val flag: Boolean)
