package com.rallelio.sdk.internal.functional;

/**
 * Something that observers of type T can follow.
 */
public interface Observable<T> {

    /** Adds an observer held weakly, so following does not keep it alive. */
    void subscribeWeak(T observer);

    void unsubscribe(T observer);
}
