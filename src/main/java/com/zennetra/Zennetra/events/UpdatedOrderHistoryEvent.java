/*
 * The boolean constructor sets success; the empty one leaves it as BaseEvent sets it.
 */
package com.zennetra.Zennetra.events;

public class UpdatedOrderHistoryEvent extends BaseEvent {
	
	public UpdatedOrderHistoryEvent(){}
	public UpdatedOrderHistoryEvent(boolean success){
		setSuccess(success);
	}
}
