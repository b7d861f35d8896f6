/*
 * Stores the given user repository in the fragment's userRepository field, replacing any earlier
 * value.
 */
package com.zennetra.Zennetra.activities.main.browse;

import com.zennetra.Zennetra.repository.UserRepository;

public final class CallbacksInjector {
    public static void setCallbacks(MyReviewsFragment fragment, UserRepository repository) {
        fragment.userRepository = repository;
    }
}
