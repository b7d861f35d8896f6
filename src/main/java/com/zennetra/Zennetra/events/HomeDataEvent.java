/*
 * Has no fields, so a receiver can act only on the event's type.
 */
package com.zennetra.Zennetra.events;

public class HomeDataEvent {

    public HomeDataEvent(){}
}
