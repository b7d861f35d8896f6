/*
 * Memberless ApiResponse subclass that inherits success true and error type 0 by default.
 */
package com.zennetra.Zennetra.events;

public class ResultResponse extends ApiResponse {
}
