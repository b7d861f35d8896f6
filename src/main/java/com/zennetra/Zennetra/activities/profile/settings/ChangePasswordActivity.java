/*
 * Lets the user change their password. Three fields (current, new and repeated new) are validated
 * locally, and if all pass, the change is sent through locationPresenter while a loading state
 * shows. The reply arrives as a MessageResponse at the Otto @Subscribe method
 * onChangePasswordEvent. That method clears the loading state and either finishes with RESULT_OK
 * or shows a toast with the server message or a generic error. The apply menu item starts
 * submission, the home item leaves with RESULT_CANCELED, and the navigator is attached in onResume
 * and detached in onPause.
 */
package com.zennetra.Zennetra.activities.profile.settings;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.activities.BaseActivity;
import com.zennetra.Zennetra.analytics.AnalyticsTracker;
import com.zennetra.Zennetra.customviews.BorderedFormLayout;
import com.zennetra.Zennetra.events.MessageResponse;
import com.zennetra.Zennetra.util.UITools;
import com.google.android.material.textfield.TextInputEditText;

import com.squareup.otto.Subscribe;

public class ChangePasswordActivity extends BaseActivity {
    private static final String TAG = ChangePasswordActivity.class.getName();

    private Toolbar toolbar;
    private BorderedFormLayout oldPasswordForm;
    private TextInputEditText oldPasswordText;
    private BorderedFormLayout newPasswordForm;
    private TextInputEditText newPasswordText;
    private BorderedFormLayout newPassword2Form;
    private TextInputEditText newPassword2Text;

    @Override
    public String getScreenName() { return "Change Password"; }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_change_password);

        toolbar = findViewById(R.id.account_change_password_toolbar);
        oldPasswordForm = findViewById(R.id.account_change_password_old_password_form);
        oldPasswordText = findViewById(R.id.account_change_password_old_password_text);
        newPasswordForm = findViewById(R.id.account_change_password_new_password_form);
        newPasswordText = findViewById(R.id.account_change_password_new_password_text);
        newPassword2Form = findViewById(R.id.account_change_password_new_password2_form);
        newPassword2Text = findViewById(R.id.account_dchange_password_new_password2_text);

        setupViews();
    }

    private void submitPasswordChange() {
        // The update is tracked on every apply tap before validation, so attempts that fail
        // validation are counted too.
        AnalyticsTracker.instance.trackChangePasswordUpdate(getActivityContext());
        // Errors from the previous attempt are cleared first, so only the current problems show.
        clearErrors();

        String oldPasswordValue = oldPasswordText.getText().toString();
        String newPasswordValue = newPasswordText.getText().toString();
        String newPassword2Value = newPassword2Text.getText().toString();

        // Every check runs even after one fails, so all fields show their errors together.
        boolean validationSuccess = true;

        if (oldPasswordValue.isEmpty()) {
            oldPasswordForm.setError(getString(R.string.account_details_empty_password));
            validationSuccess = false;
        }

        if (newPasswordValue.isEmpty()) {
            newPasswordForm.setError(getString(R.string.account_details_empty_password));
            validationSuccess = false;
        }

        if (newPassword2Value.isEmpty()) {
            newPassword2Form.setError(getString(R.string.account_details_empty_password));
            validationSuccess = false;
        }

        // A mismatch sets the same error on both new-password forms and overwrites an
        // empty-password error there. For example, an empty new field with "abc" repeated shows
        // the mismatch text on both forms. Two empty new fields count as equal here but were
        // already flagged above.
        if (!newPasswordValue.equals(newPassword2Value)) {
            newPasswordForm.setError(getString(R.string.account_details_password_not_matched));
            newPassword2Form.setError(getString(R.string.account_details_password_not_matched));
            validationSuccess = false;
        }

        if (validationSuccess) {
            // Loading stays on until onChangePasswordEvent turns it off.
            setLoading(true);
            locationPresenter.changePassword(oldPasswordValue, newPasswordValue);
        }
    }

    private void cancelAndExit() {
        setResult(RESULT_CANCELED);
        onBackPressed();
    }

    /*
        region UI Methods
     */

    private void clearErrors() {
        oldPasswordForm.setError("");
        newPasswordForm.setError("");
        newPassword2Form.setError("");
    }

    private void finishWithSuccess() {
        // RESULT_OK tells a caller that started this screen for a result that the password was
        // changed.
        setResult(RESULT_OK);
        finish();
    }

    private void setupViews() {
        /*
            Setup Toolbar
         */
        setSupportActionBar(toolbar);

        oldPasswordText.requestFocus();
    }

    /*
       endregion
    */

    /*
        region Overrides
     */

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Analytics and keyboard hiding run on every back press, including the home item's path
        // through cancelAndExit.
        AnalyticsTracker.instance.trackChangePasswordCancel(this);
        UITools.hideKeyboard(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        UITools.setupMenu(this, menu, R.menu.menu_change_password, 16);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                cancelAndExit();
                return true;
            case R.id.menu_change_password_apply:
                submitPasswordChange();
                // If validation failed, the screen stays open with its field errors; either way
                // the item is also passed to the base class.
                return super.onOptionsItemSelected(item);
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with attachNavigator in onResume, so the navigator is attached only while this
        // screen is in the foreground.
        detachNavigator();
    }

    @Override
    protected void onResume() {
        super.onResume();
        attachNavigator();
    }

    @Subscribe
    public void onChangePasswordEvent(MessageResponse msgResponse) {
        // Clears the loading state set in submitPasswordChange, for both success and failure.
        setLoading(false);
        if (msgResponse.isSuccessful()) {
            UITools.shortToast(getString(R.string.account_details_saved_changes));
            finishWithSuccess();
        } else {
            String message = msgResponse.message;
            // A null or empty server message falls back to a generic error text.
            if (message == null || message.isEmpty()) {
                UITools.shortToast(getString(R.string.account_details_error_unknown));
            } else {
                UITools.shortToast(msgResponse.message);
            }
        }
    }

    /*
        endregion
     */
}
