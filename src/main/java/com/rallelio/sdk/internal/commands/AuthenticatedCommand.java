package com.rallelio.sdk.internal.commands;

import com.rallelio.sdk.internal.api.ButtonApi;
import com.rallelio.sdk.internal.core.Storage;

/**
 * A Button API command that needs the app's credentials. key() names the command, so equal commands
 * can be told apart from new ones; execute() runs it (off the main thread).
 */
public abstract class AuthenticatedCommand<T> {
    protected final ButtonApi mApi;
    protected final Storage mStorage;

    protected AuthenticatedCommand(ButtonApi buttonApi, Storage storage) {
        mApi = buttonApi;
        mStorage = storage;
    }

    public abstract String key();

    /** Fails unless the API has an application id to authenticate with; subclasses then do their call. */
    public T execute() throws Exception {
        if (mApi.getApplicationId() == null || mApi.getApplicationId().isEmpty()) {
            throw new IllegalStateException("No Button application id: " + key() + " not executed");
        }
        return null;
    }
}
