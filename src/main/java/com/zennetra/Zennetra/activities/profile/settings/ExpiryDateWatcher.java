/*
 * Text watcher for the card expiry field that records, before each edit, whether characters are
 * being added, and afterwards puts a slash at index 2 if one is missing.
 */
package com.zennetra.Zennetra.activities.profile.settings;

import android.text.Editable;
import android.text.TextWatcher;

// Inserts the "/" separator after the month while text is being added
class ExpiryDateWatcher implements TextWatcher {
    private boolean deleting;

    ExpiryDateWatcher(CardFormFragment fragment) {
        this.fragment = fragment;
        this.deleting = false;
    }

    final CardFormFragment fragment;

    @Override
    public void afterTextChanged(Editable editable) {
        // Example: typing "1", "2", "3" gives "123", which becomes "12/3"; the insert fires the
        // watcher again, but index 2 is then "/" so nothing more is added.
        if (this.deleting
                && editable.toString().length() > 2
                && !String.valueOf(editable.charAt(2)).equals("/")) {
            editable.insert(2, "/");
        }

    }

    @Override
    public void beforeTextChanged(CharSequence charsequence, int start, int count, int after) {
        // A replacement or deletion (count > 0) clears the flag; a pure insertion (count 0, after
        // > 0) sets it.
        if (count > 0) {
            this.deleting = false;
        } else if (after > 0) {
            this.deleting = true;
        }

    }

    @Override
    public void onTextChanged(CharSequence charsequence, int start, int before, int count) {
    }
}
