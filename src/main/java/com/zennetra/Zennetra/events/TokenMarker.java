/*
 * Data-free class with an explicit empty public constructor.
 */
package com.zennetra.Zennetra.events;

public class TokenMarker {
	public TokenMarker() {
	}
}
