/*
 * Marker response holding only the success and error state inherited from ApiResponse.
 */
package com.zennetra.Zennetra.events;

public class AckResponse extends ApiResponse {
}
