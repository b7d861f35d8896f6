/*
 * Empty type carrying no data; only its class identifies it.
 */
package com.zennetra.Zennetra.events;

public class MarkerHolder {
}
