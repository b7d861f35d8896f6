/*
 * Class with no members; it carries no data beyond its type.
 */
package com.zennetra.Zennetra.events;

public class VoidMarker {
}
