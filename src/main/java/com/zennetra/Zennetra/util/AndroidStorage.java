/*
 * Emarsys Predict Storage backed by the default SharedPreferences, persisting only String values.
 */
package com.zennetra.Zennetra.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.emarsys.predict.Storage;

public class AndroidStorage implements Storage {
    private SharedPreferences sharedPref;

    public AndroidStorage(Context context) {
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = sharedPref.edit();
        // Values that are not Strings are ignored, yet the editor is still applied, and apply
        // writes asynchronously.
        if (value instanceof String) {
            editor.putString(key, (String) value);
        }
        editor.apply();
    }

    @Override
    public Object get(String key) {
        // Returns null for a missing key.
        return sharedPref.getString(key, null);
    }
}
