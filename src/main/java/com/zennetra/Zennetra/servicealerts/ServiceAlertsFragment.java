/*
 * Displays one service alert message, rendered from HTML, with a dismiss icon that asks the
 * hosting MainActivity to remove the alert. The message goes from newInstance into the fragment
 * arguments, is read in onCreate and drawn in onCreateView. It can be replaced later through
 * updateServiceAlert once the view exists.
 */
package com.zennetra.Zennetra.servicealerts;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.activities.main.MainActivity;

public class ServiceAlertsFragment extends Fragment {

    private static final String TAG = ServiceAlertsFragment.class.getName();
    private static final String ALERT_MESSAGE = "alert_message";

    private String mAlertMessage;
    private TextView mAlertMessageView;

    public static ServiceAlertsFragment newInstance(final String alertMessage) {
        ServiceAlertsFragment fragment = new ServiceAlertsFragment();
        Bundle args = new Bundle();
        // The message lives in the arguments bundle, so it is available again when the system
        // recreates the fragment.
        args.putString(ALERT_MESSAGE, alertMessage);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mAlertMessage = getArguments().getString(ALERT_MESSAGE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.service_alert_fragment, container, false);
        // Tags the root view with the class name.
        view.setTag(TAG);

        mAlertMessageView = (TextView) view.findViewById(R.id.alert_text);
        mAlertMessageView.setText(Html.fromHtml(mAlertMessage));

        ImageView dismissView = (ImageView) view.findViewById(R.id.service_alert_dismiss);
        // The handler casts the host activity to MainActivity, so a tap throws ClassCastException
        // under any other activity.
        dismissView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).dismissServiceAlert();
            }
        });
        return view;
    }

    //////////////////////////////////////////////////////////////////////
    // PUBLIC METHODS ////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////


    public void updateServiceAlert(String alertMessage) {
        // Only valid after onCreateView, since mAlertMessageView is assigned there. The new text
        // is kept in mAlertMessage but is not written back to the arguments.
        mAlertMessage = alertMessage;
        mAlertMessageView.setText(Html.fromHtml(mAlertMessage));
    }

}
