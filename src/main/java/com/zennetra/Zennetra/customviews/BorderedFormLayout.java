/*
 * Styles a Material TextInputLayout as a bordered form field whose padding, background and hint
 * look follow its error state and a form type read from the child EditText's tag. Adding an
 * EditText child fixes the form type and applies the style. setError, setErrorEnabled and clicks
 * on the layout restyle it again, and a click also focuses the field and raises the soft keyboard.
 * setBackgroundResource is overridden so the layout's padding survives the background swaps that
 * the styling performs.
 */
package com.zennetra.Zennetra.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;

import com.zennetra.Zennetra.R;
import com.google.android.material.textfield.TextInputLayout;

public class BorderedFormLayout extends TextInputLayout implements View.OnClickListener {

    public static final String TAG = BorderedFormLayout.class.getName();

    /**
     * EMAIL has no branch of its own in applyFieldStyle and is styled like DEFAULT.
     */
    private enum FormType {
        EMAIL,
        PASSWORD,
        AUTOCOMPLETE,
        DEFAULT
    }

    /**
     * Set in addView once an EditText child arrives; DEFAULT until then.
     */
    private BorderedFormLayout.FormType formType = BorderedFormLayout.FormType.DEFAULT;

    /**
     * Delegates to the three-argument constructor, which already registers the click listener; the
     * second call sets the same listener again.
     */
    public BorderedFormLayout(Context context, AttributeSet attrs) {
        this(context, attrs, R.style.BaseForm);
        this.setupListeners();
    }

    public BorderedFormLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setupListeners();
    }

    /**
     * Counts as an error only when error display is enabled and the message is non-empty; an
     * enabled but empty error is styled as errorless.
     */
    private boolean hasError() {
        return this.isErrorEnabled() && this.getError() != null && this.getError().length() > 0;
    }

    private void showKeyboard() {
        // getEditText() is null before a field is added; the resulting NullPointerException is
        // caught and logged instead of crashing the click.
        try {
            this.getEditText().requestFocus();
            ((InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this.getEditText(), InputMethodManager.SHOW_IMPLICIT);
        } catch (NullPointerException e) {
            Log.e(BorderedFormLayout.TAG, e.toString());
        }
    }

    private void setupListeners() {
        this.setOnClickListener(this);
    }

    private void applyFieldStyle() {
        EditText field = this.getEditText();
        if (field == null) {
            Log.d(TAG, "getEditText null");
            return;
        }

        int paddingLeft = this.getResources().getDimensionPixelSize(R.dimen.frm_hor_padding);
        int paddingRight = this.getResources().getDimensionPixelSize(R.dimen.frm_hor_padding);
        int paddingTop = this.getResources().getDimensionPixelSize(R.dimen.frm_text_padding_top);
        // Top and side padding are fixed; only the bottom padding and hint color depend on the
        // form type and error state.
        int paddingBottom = 0;
        int hintColor = 0;

        switch (this.formType) {
            // The autocomplete field uses the "raised" errorless drawable and padding; in the
            // error state every form type gets the same padding, border and red hint.
            case AUTOCOMPLETE:
                if (!this.hasError()) {
                    paddingBottom = this.getResources().getDimensionPixelSize(R.dimen.frm_text_padding_bottom_errorless_raised);
                    this.setBackgroundResource(R.drawable.form_border_selector_errorless_raised);
                    this.setHintTextAppearance(R.style.Body_Tiny_Hint);
                    hintColor = ContextCompat.getColor(getContext(), R.color.manatee);
                } else {
                    paddingBottom = this.getResources().getDimensionPixelSize(R.dimen.frm_text_padding_bottom);
                    this.setBackgroundResource(R.drawable.form_border_selector_error);
                    this.setHintTextAppearance(R.style.Body_Tiny_Error);
                    hintColor = ContextCompat.getColor(getContext(), R.color.zennetra_red);
                }
                break;
            case PASSWORD:
                if (!this.hasError()) {
                    paddingBottom = this.getResources().getDimensionPixelSize(R.dimen.frm_text_padding_bottom_errorless);
                    this.setBackgroundResource(R.drawable.form_border_selector_errorless);
                    this.setHintTextAppearance(R.style.Body_Tiny_Hint);
                    hintColor = ContextCompat.getColor(getContext(), R.color.manatee);
                } else {
                    paddingBottom = this.getResources().getDimensionPixelSize(R.dimen.frm_text_padding_bottom);
                    this.setBackgroundResource(R.drawable.form_border_selector_error);
                    this.setHintTextAppearance(R.style.Body_Tiny_Error);
                    hintColor = ContextCompat.getColor(getContext(), R.color.zennetra_red);
                }
                // Looked up by the Material library's id; when no toggle is present the height
                // change is skipped.
                ImageButton passwordToggle = (com.google.android.material.internal.CheckableImageButton) findViewById(R.id.text_input_password_toggle);
                if (passwordToggle != null) {
                    passwordToggle.setMinimumHeight(0);
                }
                break;
            default:
                if (!this.hasError()) {
                    paddingBottom = this.getResources().getDimensionPixelSize(R.dimen.frm_text_padding_bottom_errorless);
                    this.setBackgroundResource(R.drawable.form_border_selector_errorless);
                    this.setHintTextAppearance(R.style.Body_Tiny_Hint);
                    hintColor = ContextCompat.getColor(getContext(), R.color.manatee);
                } else {
                    paddingBottom = this.getResources().getDimensionPixelSize(R.dimen.frm_text_padding_bottom);
                    this.setBackgroundResource(R.drawable.form_border_selector_error);
                    this.setHintTextAppearance(R.style.Body_Tiny_Error);
                    hintColor = ContextCompat.getColor(getContext(), R.color.zennetra_red);
                }
                break;
        }

        field.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        field.setHintTextColor(hintColor);
        // Both minimum-height setters are cleared so the field's height comes only from its text
        // and padding.
        field.setMinHeight(0);
        field.setMinimumHeight(0);
    }

    private FormType getFormType() {
        EditText field = this.getEditText();
        FormType formType = FormType.DEFAULT;

        if (field != null) {
            // The EditText must carry a tag because getTag() is dereferenced; a tag that matches
            // no case leaves the type DEFAULT.
            switch (field.getTag().toString()) {
                case "FORM_PASSWORD":
                    formType = FormType.PASSWORD;
                    break;
                case "FORM_EMAIL":
                    formType = FormType.EMAIL;
                    break;
                case "FORM_ADDRESS_AUTO":
                    formType = FormType.AUTOCOMPLETE;
                    break;
                case "FORM_DEFAULT":
                    formType = FormType.DEFAULT;
                    break;
            }
        }

        return formType;
    }

    @Override
    public boolean isErrorEnabled() {
        return super.isErrorEnabled();
    }

    @Override
    public void setBackgroundResource(int resid) {
        // Setting a background drawable can replace the view's padding with the drawable's own, so
        // the padding is saved and restored around the call.
        int paddingLeft = this.getPaddingLeft();
        int paddingTop = this.getPaddingTop();
        int paddingRight = this.getPaddingRight();
        int paddingBottom = this.getPaddingBottom();

        super.setBackgroundResource(resid);

        this.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Only EditText children set the form type; other children are added without restyling.
        if (!(child instanceof EditText)) {
            return;
        }

        this.formType = this.getFormType();
        this.applyFieldStyle();
    }

    @Override
    public void setError(CharSequence error) {
        super.setError(error);
        this.applyFieldStyle();
    }

    @Override
    public void setErrorTextAppearance(int resid) {
        super.setErrorTextAppearance(resid);
    }

    @Override
    public void setErrorEnabled(boolean enabled) {
        // The argument is ignored and error display is always turned on, then the field is
        // restyled.
        super.setErrorEnabled(true);
        this.applyFieldStyle();
    }

    @Override
    public CharSequence getError() {
        return super.getError();
    }

    @Override
    public void onClick(View v) {
        this.showKeyboard();
        this.applyFieldStyle();
    }
}
