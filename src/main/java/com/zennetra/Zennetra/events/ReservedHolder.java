/*
 * Empty class with no state; only its type can tell it apart.
 */
package com.zennetra.Zennetra.events;

public class ReservedHolder {
}
