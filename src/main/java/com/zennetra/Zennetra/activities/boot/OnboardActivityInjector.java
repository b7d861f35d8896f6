/*
 * Lets the onboarding base class inject an OnboardActivity's fields.
 */
package com.zennetra.Zennetra.activities.boot;

public interface OnboardActivityInjector {
    void inject(OnboardActivity onboardActivity);
}
