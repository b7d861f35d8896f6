/*
 * A TextWatcher that rewrites the field after each edit into separated digit groups. Only
 * afterTextChanged does any work.
 */
package com.zennetra.Zennetra.util;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Formats a card number as it is typed: digits in groups of groupSize joined by the separator,
 * e.g. '-' and 4 give 4111-1111-1111-1111. Other characters are dropped.
 */
public class BillingFormatWatcher implements TextWatcher {

    private final char separator;
    private final int groupSize;
    /**
     * True while this watcher's own replace runs. The afterTextChanged call that replace triggers
     * then returns at once instead of recursing.
     */
    private boolean formatting;

    public BillingFormatWatcher(char separator, int groupSize) {
        this.separator = separator;
        this.groupSize = groupSize;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) return;
        StringBuilder formatted = new StringBuilder();
        int digits = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!Character.isDigit(c)) continue;
            // A separator goes before each digit that starts a new group, and never at the end.
            // With groupSize 4, that is before the 5th, 9th and 13th digits.
            if (digits > 0 && digits % groupSize == 0) formatted.append(separator);
            formatted.append(c);
            digits++;
        }
        if (!formatted.toString().equals(s.toString())) {
            formatting = true;
            s.replace(0, s.length(), formatted);
            formatting = false;
        }
    }
}
