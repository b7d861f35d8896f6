// Stand-in for com.zendesk.service.ErrorResponse (Zendesk SDK, not served here).
package com.zendesk.service;

public interface ErrorResponse {
    String getReason();
}
