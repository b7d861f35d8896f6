/*
 * Shows an email form and hands any non-empty email to the hosting AddressComingSoonActivity.
 * onCreateView binds the field, the submit button and the terms link, and pre-fills the field from
 * the arguments that newInstance(String) stored. The button and the keyboard's done or Enter
 * action both lead to submit. submit either flags the empty field through the TextInputLayout, or
 * clears the error and calls the activity's submitEmail.
 */
package com.zennetra.Zennetra.activities.address.pickaddress;

import android.os.Bundle;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import androidx.fragment.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import com.appsee.Appsee;
import com.zennetra.Zennetra.Constants;
import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.util.NavTools;
import com.zennetra.Zennetra.util.UITools;

public class AddressComingSoonFragment extends Fragment implements TextView.OnEditorActionListener {

    private Button mButton;
    private TextInputEditText mEmail;
    private TextView mTerms;
    private TextInputLayout mTilEmail;

    public AddressComingSoonFragment() {
        // Required empty public constructor
    }

    public static AddressComingSoonFragment newInstance() {
        AddressComingSoonFragment fragment = new AddressComingSoonFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /** The email the user already saved is shown in the form, ready to submit. */
    public static AddressComingSoonFragment newInstance(String email) {
        // Reuses the no-argument factory so the arguments Bundle exists before the email is put
        // into it.
        AddressComingSoonFragment fragment = newInstance();
        fragment.getArguments().putString(NavTools.EXTRA_USER_EMAIL, email);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_coming_soon, container, false);

        mEmail = (TextInputEditText) view.findViewById(R.id.email_form);
        mTilEmail = (TextInputLayout) view.findViewById(R.id.til_email);
        mEmail.setOnEditorActionListener(this);
        // Both checks are needed because the arguments or the email key may be absent; in that
        // case the field starts empty.
        if (getArguments() != null && getArguments().getString(NavTools.EXTRA_USER_EMAIL) != null) {
            mEmail.setText(getArguments().getString(NavTools.EXTRA_USER_EMAIL));
        }


        mButton = (Button) view.findViewById(R.id.submit_button);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        mTerms = (TextView) view.findViewById(R.id.terms);
        mTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavTools.openWebPage(getContext(), Constants.WEB_TERMS(), true, false);
            }
        });


        // Marks the email field as sensitive for Appsee.
        Appsee.markViewAsSensitive(mEmail);

        return view;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handledEvent = false;

        // Handles the IME done action and any Enter key event; every other action returns false so
        // the system handles it.
        if (actionId == EditorInfo.IME_ACTION_DONE
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                ) {
            handledEvent = true;
            // IME actions arrive with a null event, while a hardware Enter press delivers both a
            // down and an up event. Submitting only on null or ACTION_DOWN gives one submission
            // per press, and the up event is still reported as handled.
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                submit();
                UITools.hideKeyboard(getActivity());
            }
            return handledEvent;
        }

        return handledEvent;
    }


    private void submit() {
        // The cast requires the fragment to be hosted by AddressComingSoonActivity; any other host
        // throws ClassCastException here.
        AddressComingSoonActivity context = (AddressComingSoonActivity) getContext();
        // Only zero-length text is rejected: a single space passes and is submitted as " ".
        if (mEmail.getText().toString().isEmpty()) {
            flagEmailAsError(getString(R.string.reset_password_email_empty));
        } else {
            resetEmailError();
            context.submitEmail(mEmail.getText().toString());
        }
    }

    public void flagEmailAsError(String errorMessage) {
        mTilEmail.setError(errorMessage);
    }

    public void resetEmailError() {
        // Disabling the error as well as clearing it removes the space the error line took in the
        // layout.
        mTilEmail.setError(null);
        mTilEmail.setErrorEnabled(false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
