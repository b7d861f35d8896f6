/*
 * Empty class with no fields; its type is its only content.
 */
package com.zennetra.Zennetra.events;

public class TagMarker {
}
