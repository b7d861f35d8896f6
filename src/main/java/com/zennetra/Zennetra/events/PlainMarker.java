/*
 * Data-free class; instances carry meaning only through their type.
 */
package com.zennetra.Zennetra.events;

public class PlainMarker {

}
