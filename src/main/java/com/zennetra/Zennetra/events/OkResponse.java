/*
 * Response with no members beyond ApiResponse, so success defaults to true.
 */
package com.zennetra.Zennetra.events;

public class OkResponse extends ApiResponse {
}
