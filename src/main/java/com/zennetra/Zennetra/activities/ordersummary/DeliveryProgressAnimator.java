/*
 * Animates a four-step delivery tracker made of a progress bar plus four step circles, each with
 * an icon and a label. setStepProgress sets the start step and the step count, then calls
 * advanceStep, which moves the bar. When the bar animation ends, animateStepComplete fills and
 * grows the next circle and shrinks the one before it. When that scale animation ends, currentStep
 * goes up by one and advanceStep runs again, until currentStep equals totalSteps. If either option
 * flag is set, the third step is skipped and the bar moves in halves instead of thirds.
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

public class DeliveryProgressAnimator {

    private View firstStepView, secondStepView, thirdStepView, fourthStepView;

    private Context context;

    private ProgressBar progressBar;

    private ImageView firstIcon, secondIcon, thirdIcon, fourthIcon;

    private TextView firstLabel, secondLabel, thirdLabel, fourthLabel;

    private int totalSteps;

    private boolean isFirstOption, isSecondOption;

    /**
     * Shared across the chained callbacks. advanceStep reads it to pick a case, and each finished
     * completion animation increments it.
     */
    private int currentStep;

    public DeliveryProgressAnimator(View firstView, View secondView, View thirdView, View fourthView,
                                    Context ctx, ProgressBar pb,
                                    ImageView first, ImageView second, ImageView third, ImageView fourth,
                                    TextView fl, TextView sl, TextView tl, TextView fol,
                                    boolean isFirstOption, boolean isSecondOption) {

        context = ctx;

        progressBar = pb;

        firstIcon  = first;
        secondIcon = second;
        thirdIcon  = third;
        fourthIcon = fourth;

        firstLabel  = fl;
        secondLabel = sl;
        thirdLabel  = tl;
        fourthLabel = fol;

        firstStepView = firstView;
        secondStepView = secondView;
        thirdStepView = thirdView;
        fourthStepView = fourthView;

        this.isFirstOption = isFirstOption;
        this.isSecondOption = isSecondOption;
    }

    /**
     * Marks stepView as done: it gets the filled background and grows from nothing to 1.2x about
     * its center over 800 ms, then holds that size. On start, mLabel and mIcon turn onyx. Callers
     * pass the step just finished as nextStepView; when it is non-null, nextLabel turns manatee
     * and that view shrinks back.
     */
    private void animateStepComplete(final View stepView, final View nextStepView, final Context context,
                                     final ProgressBar progressBar, final ImageView mIcon, final TextView nextLabel,
                                     TextView mLabel) {
        stepView.setBackground(createCompletedBackground(context));

        // Scale the step view up from nothing
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                0.0f, 1.2f, 0.0f, 1.2f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
        );
        scaleAnimation.setDuration(800);
        scaleAnimation.setFillAfter(true);

        final TextView currLabel = mLabel;

        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                currLabel.setTextColor(DeliveryProgressAnimator.this.context.getResources().getColor(R.color.onyx));
                mIcon.setColorFilter(DeliveryProgressAnimator.this.context.getResources().getColor(R.color.onyx));

                if (nextStepView != null) {
                    nextLabel.setTextColor(DeliveryProgressAnimator.this.context.getResources().getColor(R.color.manatee));
                    animateStepReset(nextStepView, context);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // The chain ends only when the incremented value equals totalSteps exactly.
                currentStep = currentStep + 1;
                if (currentStep != totalSteps) {
                    advanceStep();
                }
            }

        });
        stepView.startAnimation(scaleAnimation);
    }

    /**
     * Shrinks a step from 1.2x back to normal size over 800 ms, then gives it the filled
     * background.
     */
    private void animateStepReset(final View stepView, final Context context) {
        // Shrink the view back to its normal size
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                1.2f, 1.0f, 1.2f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
        );
        scaleAnimation.setDuration(800);
        scaleAnimation.setFillAfter(true);

        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                stepView.setBackground(createCompletedBackground(context));
            }

            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationRepeat(Animation animation) {}
        });

        stepView.startAnimation(scaleAnimation);
    }

    private GradientDrawable createCompletedBackground(Context context) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(context.getResources().getColor(R.color.onyx));
        background.setShape(GradientDrawable.OVAL);
        background.setStroke(1, context.getResources().getColor(R.color.onyx));
        return background;
    }

    /**
     * Red fill with a 1 px onyx ring, unlike the all-onyx fill from createCompletedBackground.
     */
    private GradientDrawable createActiveBackground(Context context) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(context.getResources().getColor(R.color.zennetra_red));
        background.setShape(GradientDrawable.OVAL);
        background.setStroke(1, context.getResources().getColor(R.color.onyx));
        return background;
    }

    /**
     * A zero-length animation with fillAfter pins the view at 1.2x at once, so the later shrink to
     * 1.0 starts from the size the view is showing.
     */
    private void pulseView(View stepView) {
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                1.2f, 1.2f, 1.2f, 1.2f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
        );
        scaleAnimation.setDuration(0);
        scaleAnimation.setFillAfter(true);
        stepView.startAnimation(scaleAnimation);
    }

    /**
     * Animates the bar's progress over 1000 ms. When it finishes, this completes nextStepView and
     * shrinks stepView. The currentStep parameter, not the field, picks the icon and labels: for
     * example, 3 uses fourthIcon and fourthLabel and dims secondLabel when an option is set,
     * because the third step was skipped.
     */
    private void animateProgress(final ProgressBar progressBar, int currentProgress, int targetProgress,
                                 final int currentStep, final View stepView, final View nextStepView,
                                 final Context context) {
        ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", currentProgress, targetProgress);
        animation.setDuration(1000);

        animation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                switch (currentStep) {
                    case 1:
                        animateStepComplete(nextStepView, stepView, context, progressBar, secondIcon, firstLabel,
                                secondLabel);
                        break;
                    case 2:
                        animateStepComplete(nextStepView, stepView, context, progressBar, thirdIcon, secondLabel,
                                thirdLabel);
                        break;
                    case 3:
                        animateStepComplete(nextStepView, stepView, context, progressBar, fourthIcon,
                                (isFirstOption || isSecondOption) ? secondLabel : thirdLabel,
                                fourthLabel);
                        break;
                }
            }
        });
        animation.start();
    }

    private void advanceStep() {
        // This check also covers direct calls: setStepProgress(2, 2) starts nothing.
        if (currentStep == totalSteps) return;

        switch (currentStep) {
            // Fills the first circle with no earlier step to shrink, and passes its label as both
            // labels. When that animation ends, currentStep becomes 0.
            case -1:
                animateStepComplete(
                        firstStepView,
                        null,
                        context,
                        progressBar,
                        firstIcon,
                        firstLabel,
                        firstLabel
                );

                break;

            case 0:
                pulseView(firstStepView);
                // The target is 33 of a three-interval bar, or 50 when a step is skipped. Starting
                // from getProgress avoids pulling back a bar that has already advanced.
                animateProgress(progressBar, progressBar.getProgress(),
                        (isFirstOption || isSecondOption) ? 50 : 33, 1,
                        firstStepView, secondStepView, context);
                break;

            // Example with an option set, setStepProgress(0, 3): case 0 moves the bar to 50 and
            // completes step two, which moves currentStep to 1. This case then moves the bar to
            // 100 and completes step four. currentStep is set to 2 before that animation ends, so
            // its increment gives 3 and the chain stops. Without options, the same call moves the
            // bar to 33, 66 and 100.
            case 1:
                pulseView(secondStepView);
                animateProgress(progressBar, progressBar.getProgress(),
                        (isFirstOption || isSecondOption) ? 100 : 66,
                        (isFirstOption || isSecondOption) ? 3 : 2,
                        secondStepView,
                        (isFirstOption || isSecondOption) ? fourthStepView : thirdStepView,
                        context);
                currentStep = (isFirstOption || isSecondOption) ? 2 : currentStep; // either option skips the third step
                break;

            case 2:
                pulseView(thirdStepView);
                animateProgress(progressBar, progressBar.getProgress(), 100, 3, thirdStepView, fourthStepView,
                        context);
                break;
            // Reached with currentStep 3 or above. The fourth circle gets its filled background at
            // once and is then animated like the others, with the third step shrunk behind it.
            default:
                pulseView(fourthStepView);
                fourthStepView.setBackground(createCompletedBackground(context));
                animateStepComplete(
                        fourthStepView,
                        thirdStepView,
                        context,
                        progressBar,
                        fourthIcon,
                        thirdLabel,
                        fourthLabel
                );
                break;
        }
    }

    /**
     * Starts the chain only when step does not exceed totalSteps. Step -1 begins with the first
     * circle, and step 0 begins with the bar moving toward step two.
     */
    public void setStepProgress(int step, int totalSteps) {
        currentStep = step;
        this.totalSteps = totalSteps;

        if (totalSteps >= step) {
            advanceStep();
        }
    }

    /**
     * Only sets the red background on the second circle. It is separate from the animated
     * sequence.
     */
    public void activateSecondStepView() {
        secondStepView.setBackground(createActiveBackground(context));
    }
}
