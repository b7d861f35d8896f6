/*
 * Carries a rating as a double and a review count; success is never set here, so it stays as
 * BaseEvent sets it.
 */
package com.zennetra.Zennetra.events;

public class YotpoRatingEvent extends BaseEvent {

    private double mRating;
    private int mNumberOfReviews;

    public YotpoRatingEvent(double rating, int numberOfReviews){
        mRating = rating;
        mNumberOfReviews = numberOfReviews;
    }

    public double getRating(){
        return mRating;
    }

    public int getNumberOfReviews(){
        return mNumberOfReviews;
    }

}
