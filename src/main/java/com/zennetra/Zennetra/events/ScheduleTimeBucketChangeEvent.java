/*
 * Reports a chosen time bucket by position together with the day position it belongs to; the
 * constructor takes the time position first, then the day.
 */
package com.zennetra.Zennetra.events;

public class ScheduleTimeBucketChangeEvent {

    private int timePosition;
    private int dayPosition;

    public ScheduleTimeBucketChangeEvent(int timePosition, int dayPosition) {
        this.timePosition = timePosition;
        this.dayPosition = dayPosition;
    }

    public int getTimePosition() {
        return timePosition;
    }

    public int getDayPosition() {
        return dayPosition;
    }

}
