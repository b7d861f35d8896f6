/*
 * Response adding a public message field that stays null until assigned.
 */
package com.zennetra.Zennetra.events;

public class MessageResponse extends ApiResponse {
    public String message;
}
