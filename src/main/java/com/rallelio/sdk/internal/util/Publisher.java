/*
 * Keeps weak references to observers, so an observer nothing else references can be
 * garbage-collected and is pruned from the list later. perform snapshots the live observers under
 * the object's lock, then calls the action on each one.
 */
package com.rallelio.sdk.internal.util;

import com.rallelio.sdk.internal.functional.Observable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Publishes to weakly held observers: perform runs an action on each observer still alive.
 */
public class Publisher<T> implements Observable<T> {
    private final List<WeakReference<T>> mObservers = new ArrayList<>();

    @Override
    public synchronized void subscribeWeak(T observer) {
        // Compares by identity (==), not equals, so the same instance subscribed twice is stored
        // once.
        for (WeakReference<T> ref : mObservers) {
            if (ref.get() == observer) return;
        }
        mObservers.add(new WeakReference<>(observer));
    }

    @Override
    public synchronized void unsubscribe(T observer) {
        Iterator<WeakReference<T>> it = mObservers.iterator();
        while (it.hasNext()) {
            T current = it.next().get();
            // Also prunes references whose observer has been collected, whichever observer is
            // being unsubscribed.
            if (current == null || current == observer) it.remove();
        }
    }

    public void perform(Action<T> action) {
        List<T> observers = new ArrayList<>();
        synchronized (this) {
            Iterator<WeakReference<T>> it = mObservers.iterator();
            while (it.hasNext()) {
                T observer = it.next().get();
                // Collected observers are dropped here, so the list shrinks even when nobody
                // unsubscribes.
                if (observer == null) it.remove(); else observers.add(observer);
            }
        }
        // Run outside the lock, so an observer may unsubscribe from within its action.
        for (T observer : observers) {
            action.perform(observer);
        }
    }

    public interface Action<T> {
        void perform(T observer);
    }
}
