/*
 * Animates a four-stop order tracker in which colored circles are joined by a progress bar.
 * performUpdateAnimation sets mCurrentState and mFinalState and starts updateAnimation. That
 * method runs progressBarAnimator to fill the bar to the next stop, and the animator's end
 * listener then calls animateExpandingCurrentStatusCircle to grow that stop's circle and shrink
 * the previous one. When the growth ends, mCurrentState goes up by one and updateAnimation runs
 * again while it is still below mFinalState. In three-stop or canceled mode the third stop is
 * skipped and the bar goes from the second stop straight to the end.
 */
package com.zennetra.Zennetra.activities.ordersummary;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zennetra.Zennetra.R;

import org.jetbrains.annotations.Nullable;

/**
 * Drives a step-by-step delivery tracker: four status circles joined by a progress bar. Each step
 * fills the bar to the next stop and then grows that stop's circle. When the circle finishes
 * growing, mCurrentState moves on and the next step starts, until mCurrentState reaches
 * mFinalState.
 */
public class AnimateDeliveryStateChanges {
    /**
     * State indices used as mCurrentState and mFinalState; updateAnimation also accepts -1, which
     * grows the start circle before any bar movement.
     */
    public static final int FIRST_STATE = 0;
    public static final int SECOND_STATE = 1;
    public static final int THIRD_STATE = 2;
    public static final int END_STATE = 3;
    /**
     * Progress values the bar animates to: 33, 66 and 100 in the four-stop layout, or 50 and then
     * 100 when showing three stops or a canceled order.
     */
    private static final int DISTANCE_TO_PICKUP_SECOND_STATE = 50;
    private static final int DISTANCE_TO_SECOND_STATE = 33;
    private static final int DISTANCE_TO_THIRD_STATE = 66;
    private static final int DISTANCE_TO_END_STATE = 100;

    private Context mContext;
    private ProgressBar mProgressBar;

    private ImageView mStartStateImage;
    private ImageView mSecondStateImage;
    private ImageView mThirdStateImage;
    private ImageView mEndStateImage;

    private TextView mStartStateText;
    private TextView mSecondStateText;
    private TextView mThirdStateText;
    private TextView mEndStateText;

    private View mStartStateView;
    private View mSecondStateView;
    private View mThirdStateView;
    private View mEndStateView;

    private int mCurrentState;
    private int mFinalState;

    /**
     * Either flag sends SECOND_STATE straight to the end stop and makes FIRST_STATE stop at 50
     * instead of 33.
     */
    private boolean mShowThreeStates;
    private boolean mIsCanceled;

    public AnimateDeliveryStateChanges(View startStateView, View secondStateView, View thirdStateView, View endStateView, Context context, ProgressBar progressBar,
                                       ImageView startStateImage, ImageView secondStateImage,
                                       ImageView thirdStateImage, ImageView endStateImage,
                                       TextView startStateText, TextView secondStateText,
                                       TextView thirdStateText, TextView endStateText,
                                       boolean showThreeStates, boolean isCanceled
    ) {
        mContext = context;
        mProgressBar = progressBar;
        mStartStateImage = startStateImage;
        mSecondStateImage = secondStateImage;
        mThirdStateImage = thirdStateImage;
        mEndStateImage = endStateImage;
        mStartStateText = startStateText;
        mSecondStateText = secondStateText;
        mThirdStateText = thirdStateText;
        mEndStateText = endStateText;
        mStartStateView = startStateView;
        mSecondStateView = secondStateView;
        mThirdStateView = thirdStateView;
        mEndStateView = endStateView;
        mShowThreeStates = showThreeStates;
        mIsCanceled = isCanceled;
    }

    /**
     * Does nothing when endState is below startState; equal values also produce no animation,
     * because updateAnimation returns at once. Example: (0, 2) fills to 33 and grows the second
     * circle, then fills to 66 and grows the third.
     */
    public void performUpdateAnimation(int startState, int endState) {
        mCurrentState = startState;
        mFinalState = endState;
        if (mFinalState >= mCurrentState) {
            updateAnimation();
        }
    }

    /**
     * Only repaints the second circle red and starts no animation.
     */
    public void showCanceledStatus(){
        mSecondStateView.setBackground(drawRedCircle(mContext));
    }

    /**
     * Called again from each circle-growth end listener, so one call here plays all remaining
     * steps one after another.
     */
    private void updateAnimation() {
        if (mCurrentState == mFinalState) {
            return;
        }
        switch (mCurrentState) {
            case -1:
                animateExpandingCurrentStatusCircle(mStartStateView, null, mContext, mProgressBar, mStartStateImage, mStartStateText, mStartStateText);
                break;
            case FIRST_STATE:
                // Snaps the current circle to its enlarged 1.2 scale, so it looks active even if
                // this run never grew it, for example when starting at a later state.
                holdExpandingCurrentStatusCircle(mStartStateView);
                int distance = DISTANCE_TO_SECOND_STATE;
                if (mShowThreeStates || mIsCanceled) {
                    distance = DISTANCE_TO_PICKUP_SECOND_STATE;
                }
                progressBarAnimator(mProgressBar, mProgressBar.getProgress(), distance, SECOND_STATE, mStartStateView, mSecondStateView, mContext);
                break;
            case SECOND_STATE:
                holdExpandingCurrentStatusCircle(mSecondStateView);
                distance = DISTANCE_TO_THIRD_STATE;
                View viewToAnimateTo = mThirdStateView;
                int nextState = THIRD_STATE;
                // Jumps to the end stop; setting mCurrentState to THIRD_STATE here makes the
                // increment after the end circle grows land on END_STATE. Example: (1, 3) fills to
                // 100, grows the end circle, reaches 3 and stops.
                if (mShowThreeStates || mIsCanceled) {
                    distance = DISTANCE_TO_END_STATE;
                    nextState = END_STATE;
                    viewToAnimateTo = mEndStateView;
                    mCurrentState = THIRD_STATE;
                }
                progressBarAnimator(mProgressBar, mProgressBar.getProgress(), distance, nextState, mSecondStateView, viewToAnimateTo, mContext);
                break;
            case THIRD_STATE:
                holdExpandingCurrentStatusCircle(mThirdStateView);
                progressBarAnimator(mProgressBar, mProgressBar.getProgress(), DISTANCE_TO_END_STATE, END_STATE, mThirdStateView, mEndStateView, mContext);
                break;
            // Reached for END_STATE or any other value not listed; it redraws the end circle and
            // grows it again.
            default:
                holdExpandingCurrentStatusCircle(mEndStateView);
                mEndStateView.setBackground(drawBlackCircle(mContext));
                animateExpandingCurrentStatusCircle(mEndStateView, mThirdStateView, mContext, mProgressBar, mEndStateImage, mThirdStateText, mEndStateText);
                break;
        }
    }

    /**
     * Grows the circle from 0 to 1.2 scale around its center. fillAfter keeps it enlarged after
     * the animation. previousView is null only for the first stop, so no earlier circle shrinks
     * and no earlier text turns grey.
     */
    private void animateExpandingCurrentStatusCircle(final View currentView, @Nullable final View previousView, final Context context, final ProgressBar progressBar, final ImageView currentImage, final TextView priorTextView, final TextView currentTextView) {
        currentView.setBackground(drawBlackCircle(context));
        ScaleAnimation animation = new ScaleAnimation(0.0f, 1.2f, 0.0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(800);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                currentTextView.setTextColor(mContext.getResources().getColor(R.color.v4_navy));
                currentImage.setColorFilter(mContext.getResources().getColor(R.color.v4_navy));
                if (previousView != null) {
                    priorTextView.setTextColor(mContext.getResources().getColor(R.color.v4_manatee));
                    deflatePriorStatusCircle(previousView, context);
                }

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Advancing here, and not when the bar finishes, means the next step waits until
                // both the bar and the circle animations are done.
                mCurrentState = mCurrentState + 1;
                if (mCurrentState < mFinalState) {
                    updateAnimation();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        currentView.startAnimation(animation);
    }

    /**
     * Moves the bar forward by 10 from its current value over one second, with no listener, so it
     * starts no state change.
     */
    private void partialProgressAnimation(ProgressBar progressBar) {
        ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", progressBar.getProgress(), progressBar.getProgress() + 10);
        animation.setDuration(1000);
        animation.start();
    }

    /**
     * When the bar finishes, nextState selects which image and text pair are highlighted. Any
     * value other than SECOND_STATE, THIRD_STATE or END_STATE does nothing, which ends the chain.
     */
    private void progressBarAnimator(final ProgressBar progressBar, int currentProgress, int finalProgress, final int nextState, @Nullable final View priorState, @Nullable final View nextStatus, final Context context) {
        ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", currentProgress, finalProgress);
        animation.setDuration(1000);
        animation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                switch(nextState) {
                    case SECOND_STATE:
                        animateExpandingCurrentStatusCircle(nextStatus, priorState, context, progressBar, mSecondStateImage, mStartStateText, mSecondStateText);
                        break;
                    case THIRD_STATE:
                        animateExpandingCurrentStatusCircle(nextStatus, priorState, context, progressBar, mThirdStateImage, mSecondStateText, mThirdStateText);
                        break;
                    case END_STATE:
                        animateExpandingCurrentStatusCircle(nextStatus, priorState, context, progressBar, mEndStateImage, mThirdStateText, mEndStateText);
                        break;
                }
            }
        });
        animation.start();
    }

    /**
     * A zero-length scale with fillAfter holds the view at 1.2 without any visible motion.
     */
    private void holdExpandingCurrentStatusCircle(final View currentView) {
        ScaleAnimation animation = new ScaleAnimation(1.2f, 1.2f, 1.2f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(0);
        animation.setFillAfter(true);
        currentView.startAnimation(animation);
    }

    /**
     * Runs for the same 800 ms as the growth animation, so one circle shrinks while the next one
     * grows; the black background is set again once it ends.
     */
    private void deflatePriorStatusCircle(final View priorView, final Context context) {
        ScaleAnimation animation = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(800);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                priorView.setBackground(drawBlackCircle(context));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        priorView.startAnimation(animation);
    }

    /**
     * A solid black oval with a 1px black outline.
     */
    private GradientDrawable drawBlackCircle(Context context) {
        GradientDrawable circle = new GradientDrawable();
        circle.setColor(context.getResources().getColor(R.color.black));
        circle.setShape(GradientDrawable.OVAL);
        circle.setStroke(1, context.getResources().getColor(R.color.black));
        return circle;
    }

    /**
     * Same oval with a red fill, kept with a black outline.
     */
    private GradientDrawable drawRedCircle(Context context) {
        GradientDrawable circle = new GradientDrawable();
        circle.setColor(context.getResources().getColor(R.color.v4_zennetra_red));
        circle.setShape(GradientDrawable.OVAL);
        circle.setStroke(1, context.getResources().getColor(R.color.black));
        return circle;
    }
}
