/*
 * Response for a checkout that holds the Order and an optional ZennetraCheckoutError set after
 * construction. It overrides both error-message accessors to use its own message field, so the
 * field in ApiResponse is bypassed for this type. Success stays at the inherited default.
 */
package com.zennetra.Zennetra.events;

import com.zennetra.Zennetra.model.ZennetraCheckoutError;
import com.zennetra.Zennetra.model.Order;

public class CheckoutResponse extends ApiResponse {
	private String message;
	private Order order;
	private ZennetraCheckoutError checkoutError;
	
	public CheckoutResponse(Order order) {
		this.order = order;
	}

	public ZennetraCheckoutError getCheckoutError() {
		return checkoutError;
	}
	
	public Order getOrder() {
		return order;
	}
	
	public void setCheckoutError(ZennetraCheckoutError checkoutError) {
		this.checkoutError = checkoutError;
	}
	
	@Override
	public String getErrorMessage() {
		return message;
	}

	@Override
	public void setErrorMessage(String errorMessage) {
		this.message = errorMessage;
	}
}
