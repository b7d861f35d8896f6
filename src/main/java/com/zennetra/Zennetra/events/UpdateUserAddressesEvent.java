/*
 * Empty marker type with no fields; its type alone carries the meaning.
 */
package com.zennetra.Zennetra.events;

public class UpdateUserAddressesEvent {

}
