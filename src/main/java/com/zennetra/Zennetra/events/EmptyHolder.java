/*
 * Holder with no fields or methods; only its type distinguishes it.
 */
package com.zennetra.Zennetra.events;

public class EmptyHolder {
}
