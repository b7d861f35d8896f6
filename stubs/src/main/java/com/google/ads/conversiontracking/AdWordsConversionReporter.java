// Stand-in for com.google.ads.conversiontracking.AdWordsConversionReporter (Google Ads conversion-tracking
// SDK, not served here): reports an in-app conversion. The stand-in sends nothing.
package com.google.ads.conversiontracking;

import android.content.Context;

public class AdWordsConversionReporter {
    public static void reportWithConversionId(Context context, String conversionId, String label, String value,
                                              boolean isRepeatable) {}
}
