/*
 * Adds nothing to BaseEvent; its type alone carries the meaning.
 */
package com.zennetra.Zennetra.events;

public class ServiceAlertEvent extends BaseEvent{
	
	public ServiceAlertEvent(){}
}
