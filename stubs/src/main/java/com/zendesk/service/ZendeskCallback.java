// Stand-in for com.zendesk.service.ZendeskCallback (Zendesk SDK, not served here).
package com.zendesk.service;

public abstract class ZendeskCallback<T> {
    public abstract void onSuccess(T result);

    public abstract void onError(ErrorResponse error);
}
