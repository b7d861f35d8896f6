/*
 * Reports the position of a newly chosen day bucket as an int index.
 */
package com.zennetra.Zennetra.events;

public class ScheduleDayBucketChangeEvent {

    private int position;

    public ScheduleDayBucketChangeEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

}
