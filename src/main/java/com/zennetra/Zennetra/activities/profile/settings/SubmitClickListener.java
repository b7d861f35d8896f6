/*
 * Click listener that submits its CardFormFragment only when the fragment reports the form as
 * valid.
 */
package com.zennetra.Zennetra.activities.profile.settings;

import android.view.View;

class SubmitClickListener implements View.OnClickListener {

    SubmitClickListener(CardFormFragment fragment) {
        this.fragment = fragment;
    }

    final CardFormFragment fragment;

    @Override
    public void onClick(View view) {
        if (this.fragment.isValid()) {
            this.fragment.submit();
        }

    }

}
