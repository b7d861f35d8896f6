/*
 * Fetches a token asynchronously through FirebaseInstanceId and passes it to the callback when the
 * task succeeds and App.y().k0() is non-null.
 */
package com.zennetra.Zennetra.util;

import com.zennetra.Zennetra.App;
import com.zennetra.Zennetra.y1;
import com.google.firebase.iid.FirebaseInstanceId;

public class TokenTools {

    public static void updateTokenAsync(final y1 callback) {
        FirebaseInstanceId.i().j()
                .addOnCompleteListener(task -> {
                    // A failed task returns silently, so the callback is never called.
                    if (!task.isSuccessful()) {
                        return;
                    }
                    // With a null result, the callback receives an empty string.
                    String gcm_token = "";
                    if (task.getResult() != null) {
                        gcm_token = task.getResult().a();
                    }
                    if (App.y().k0() != null) {
                        callback.X1(gcm_token);
                    }
                });
    }
}
