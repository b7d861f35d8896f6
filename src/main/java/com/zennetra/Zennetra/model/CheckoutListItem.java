/*
 * Declares no fields or methods, so its instances carry no state.
 */
package com.zennetra.Zennetra.model;

public class CheckoutListItem {
}
