/*
 * Signals a store reload; reloadHome stays false unless the boolean constructor sets it.
 */
package com.zennetra.Zennetra.events;

public class StoreReloadedEvent {
	
	public boolean reloadHome = false;
	public StoreReloadedEvent(){
		reloadHome = false;
	}
	public StoreReloadedEvent(boolean reload){
		this.reloadHome = reload;
	}
}
