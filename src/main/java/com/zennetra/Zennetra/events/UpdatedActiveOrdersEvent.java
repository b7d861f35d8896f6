/*
 * Adds nothing to BaseEvent; its type alone carries the meaning.
 */
package com.zennetra.Zennetra.events;

public class UpdatedActiveOrdersEvent extends BaseEvent {

	public UpdatedActiveOrdersEvent() {}
}
