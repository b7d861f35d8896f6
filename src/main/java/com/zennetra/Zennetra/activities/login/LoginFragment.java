/*
 * Login screen that reads an email and password, checks them locally and hands them to the hosting
 * LoginActivity. onCreateView inflates the layout and wires both the password field's Done key and
 * the login button to login(); forgot-password taps log an analytics event and open
 * ResetPasswordActivity. login() shows inline errors through emailError and passwordError on the
 * bordered form layouts and moves focus, with the soft keyboard, to the field that needs input.
 * Only when both fields are non-empty does it clear the errors, hide the keyboard and call
 * requestLogin. The two error setters are public, so code outside the fragment can set the same
 * errors.
 */
package com.zennetra.Zennetra.activities.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import com.google.android.material.textfield.TextInputEditText;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.analytics.AnalyticsHelper;
import com.zennetra.Zennetra.analytics.ApHelper;
import com.zennetra.Zennetra.customviews.BorderedFormLayout;
import com.zennetra.Zennetra.util.UITools;

public class LoginFragment extends Fragment {

    public static final String TAG = LoginFragment.class.getName();

    private BorderedFormLayout mFormEmail;
    private TextInputEditText mTextEmail;
    private BorderedFormLayout mFormPassword;
    private TextInputEditText mTextPassword;
    private TextView mBtnForgotPassword;
    private Button mBtnLogin;

    public static LoginFragment newInstance() {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public LoginFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.v4_fragment_login, container, false);

        mFormEmail = (BorderedFormLayout) rootView.findViewById(R.id.v4_login_email_form);
        mTextEmail = (TextInputEditText) rootView.findViewById(R.id.v4_login_email_text);
        mFormPassword = (BorderedFormLayout) rootView.findViewById(R.id.v4_login_password_form);
        mTextPassword = (TextInputEditText) rootView.findViewById(R.id.v4_login_password_text);
        mBtnForgotPassword = (TextView) rootView.findViewById(R.id.v4_login_forgot_password);
        mBtnLogin = (Button) rootView.findViewById(R.id.v4_login_button);

        mTextPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action submits; returning true consumes it, and any other action
                // returns false so the default editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    login();
                    return true;
                }
                return false;
            }
        });

        mBtnForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHelper.INSTANCE.gaPasswordReset(getContext());
                startActivity(new Intent(getContext(), ResetPasswordActivity.class));
            }
        });

        mBtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        ApHelper.INSTANCE.markViewAsSensitive(mTextEmail, mTextPassword);

        return rootView;
    }

    private void login() {

        // The cast runs before validation, so a host that is not a LoginActivity throws
        // ClassCastException even for blank input; a null host only reaches the log below.
        LoginActivity activity = (LoginActivity) getActivity();

        String email = mTextEmail.getText().toString();
        String password = mTextPassword.getText().toString();

        // The "@" check is reached only inside this branch, that is when at least one field is
        // empty. Example: email "a@b" with an empty password clears the email error, shows the
        // blank-password warning and moves focus to the password field.
        if (email.isEmpty() || password.isEmpty()) {
            if (email.isEmpty()) {
                emailError(getString(R.string.blank_email_warning));
            }
            else if (!email.contains("@")) {
                emailError(getString(R.string.v4_login_email_error));
            }
            else {
                emailError("");
            }

            if (password.isEmpty()) {
                passwordError(getString(R.string.blank_password_warning));
            }
            else {
                passwordError("");
            }



            // Focus goes to the password field only when the email is filled and the password is
            // blank; every other case, including a blank email, focuses the email field.
            if (!email.isEmpty() && password.isEmpty()) {
                requestFocus(mTextPassword, 0);
            }
            else {
                requestFocus(mTextEmail, 0);
            }

            return;
        }
        else {
            emailError("");
            passwordError("");
        }

        // The keyboard is hidden only after validation passes, so it stays open while errors are
        // shown.
        UITools.hideKeyboard(getActivity());

        if (activity != null) {
            activity.requestLogin(email, password);
        }
        else {
            Log.e(TAG, "Activity is null, this shouldn't happen");
        }

    }

    public void emailError(String error) {
        mFormEmail.setError(error);
    }

    public void passwordError(String error) {
        mFormPassword.setError(error);
    }

    /**
     * A selectionIndex of -1 selects all the text; any other value becomes the cursor position and
     * must not exceed the text length, or setSelection throws. Callers here pass 0, which is
     * always valid.
     */
    private void requestFocus(EditText view, int selectionIndex) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (selectionIndex == -1) {
            view.selectAll();
        }
        else {
            view.setSelection(selectionIndex);
        }

        view.requestFocus();

        if (imm != null) {
            imm.showSoftInput(view, 0);
            // If the input method is still not accepting text after showSoftInput, the keyboard is
            // toggled from the view's window as a fallback.
            if (!imm.isAcceptingText()) { // verify if the soft keyboard is open
                imm.toggleSoftInputFromWindow(view.getWindowToken(), 0, 0);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume returns focus to the email field, including a resume after returning from
        // the reset-password screen.
        mTextEmail.requestFocus();
    }
}
