/*
 * Wraps a list of HeadlineBanner. The list reference is kept as given, and success stays at its
 * default of true.
 */
package com.zennetra.Zennetra.events;

import com.zennetra.Zennetra.model.HeadlineBanner;

import java.util.List;

public class HomeHeadlinesEvent extends BaseEvent {
    private List<HeadlineBanner> mHeadlines;

    public HomeHeadlinesEvent(List<HeadlineBanner> headlines) {
        mHeadlines = headlines;
    }
    public List<HeadlineBanner> getHeadlines() {
        return mHeadlines;
    }
}
