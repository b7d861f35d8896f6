/*
 * Response with a public message string that starts empty rather than null.
 */
package com.zennetra.Zennetra.events;

public class StringResponse extends ApiResponse {
    public String message = "";
}
