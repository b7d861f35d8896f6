/*
 * Checkout fragment base that, on attach, writes the subclass's header text into the host
 * activity's title; the host must implement SchedulerInterface or the cast throws.
 */
package com.zennetra.Zennetra.activities.checkout;

import android.content.Context;
import androidx.fragment.app.Fragment;

public abstract class CheckoutBaseFragment extends Fragment implements CheckoutInterface {
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ((SchedulerInterface)getActivity()).setTitleText(getHeaderText());
    }

    @Override
    public String getActivityHeaderText() {
        return getHeaderText();
    }

    protected abstract String getHeaderText();
}
