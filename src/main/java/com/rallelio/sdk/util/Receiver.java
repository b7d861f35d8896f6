package com.rallelio.sdk.util;

/**
 * Receives one value, e.g. the outcome of an asynchronous request.
 */
public interface Receiver<T> {
    void receive(T value);
}
