/*
 * Response whose no-argument form keeps success true, while the other form sets it explicitly.
 */
package com.zennetra.Zennetra.events;

public class DefaultResponse extends ApiResponse {

    public DefaultResponse() {
        super();
    }

    public DefaultResponse(boolean success) {
        setSuccess(success);
    }
}
