/*
 * Memberless response that inherits success true and error type 0 from ApiResponse.
 */
package com.zennetra.Zennetra.events;

public class DoneResponse extends ApiResponse {
}
