// Stand-in for com.google.android.libraries.places.widget.AutocompleteActivity (Google Places SDK,
// not served here). Without the Places service there is nothing to search, so the screen closes
// at once as cancelled.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.os.Bundle;

public class AutocompleteActivity extends Activity {
    public static final int RESULT_ERROR = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
