/*
 * A Fragment that shows an address form, pre-fills it from an Address passed in its arguments and
 * from the signed-in user, and lets the user edit and submit it. It has two layouts: a regular one
 * with first name, last name and phone, and a gift one with the recipient's full name, phone and
 * email. Continue copies the fields into mAddress, validates them, and compares street, city,
 * state and zip with the snapshot taken in onCreate. If they changed, it geocodes the address and
 * checks it before asking the host activity's service to resolve a store; otherwise it calls the
 * empty onSaveButtonClick hook. The autocomplete listener registered in onCreateView calls back
 * into updateAddressFields and clearAddress, which share mAddress with the continue path.
 */
package com.zennetra.Zennetra.activities.address.editaddress;

import android.location.Geocoder;
import android.os.Bundle;
import androidx.annotation.Nullable;
import com.google.android.material.textfield.TextInputEditText;
import androidx.transition.TransitionManager;
import androidx.fragment.app.Fragment;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.zennetra.Zennetra.App;
import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.activities.ZennetraBaseActivity;
import com.zennetra.Zennetra.analytics.ApHelper;
import com.zennetra.Zennetra.customviews.BorderedFormLayout;
import com.zennetra.Zennetra.injection.DaggerZennetraInjectionComponent;
import com.zennetra.Zennetra.model.Address;
import com.zennetra.Zennetra.model.GiftingModel;
import com.zennetra.Zennetra.model.User;
import com.zennetra.Zennetra.util.AutocompleteClickListener;
import com.zennetra.Zennetra.util.ClearableAutoCompleteTextView;
import com.zennetra.Zennetra.util.LocationUtil;
import com.zennetra.Zennetra.util.Tools;
import com.zennetra.Zennetra.util.UITools;
import com.github.florent37.viewtooltip.ViewTooltip;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;

import javax.inject.Inject;

public class BaseEditAddressFragment extends Fragment implements AutocompleteClickListener.AutocompleteUpdateAddressFieldsInterface {

    private static final String TAG = BaseEditAddressFragment.class.getName();

    /**
     * Argument keys read in onCreate. FOUND_ADDRESS holds the parcelable Address to edit; the
     * others are boolean flags, and a missing flag reads as false.
     */
    protected static final String FOUND_ADDRESS = "found_address";
    public static final String SHOW_DEFAULT_SWITCH = "show_default_switch";
    public static final String HIDE_COUNTRY = "hide_country";
    public static final String DISPLAY_IN_GIFT_CONTEXT = "display_in_gift_context";
    public static final String FROM_CHECKOUT = "from_checkout";
    public static final String LIMIT_ADDRESS_EDIT = "limit_address_edit";
    /**
     * The address being edited. It comes from the arguments, the whole object is replaced when an
     * autocomplete suggestion is picked, and tappedContinue overwrites its fields from the form.
     * setDefaultAddressIfAvailable and tappedContinue read it without a null check.
     */
    protected Address mAddress;

    @Inject protected LocationUtil mLocationUtil;

    protected ClearableAutoCompleteTextView mTextAddress1;
    protected TextInputEditText mTextAddress2;
    protected TextInputEditText mTextCity;
    protected TextInputEditText mTextState;
    protected TextInputEditText mTextPostal;
    protected TextInputEditText mTextPhone;
    protected TextInputEditText mTextCountry;
    protected TextInputEditText mTextFirstName;
    protected TextInputEditText mTextCompany;
    private TextView mAddCompanyLink;
    protected TextInputEditText mTextLastName;
    protected TextInputEditText mTextGiftFullName;
    protected TextInputEditText mTextGiftPhone;
    protected TextInputEditText mTextGiftEmail;
    protected BorderedFormLayout mFormAddress1;
    protected BorderedFormLayout mFormAddress2;
    protected BorderedFormLayout mFormCity;
    protected BorderedFormLayout mFormState;
    protected BorderedFormLayout mFormPostal;
    protected BorderedFormLayout mFormPhone;
    protected BorderedFormLayout mFormCountry;
    protected BorderedFormLayout mFormFirstName;
    protected BorderedFormLayout mFormCompany;
    protected BorderedFormLayout mFormLastName;
    protected BorderedFormLayout mFormGiftFullName;
    protected BorderedFormLayout mFormGiftPhone;
    protected BorderedFormLayout mFormGiftEmail;
    private ScrollView mScrollView;
    private TextView mStep1Label;
    protected Switch mDefaultSwitch;
    private Button mContinueButton;
    private LinearLayout mGiftPhoneLayout;
    private LinearLayout mGiftEmailLayout;
    private ImageView mTipGiftPhone;
    private ImageView mTipGiftEmail;

    protected boolean mShowDefaultSwitch;
    private boolean mHideCountry;
    private ViewGroup mAddressContainer;
    private ViewGroup mCompanyContainer;
    protected boolean mFromCheckout;
    protected boolean mDisplayInGiftContext = false;

    /**
     * A snapshot of only the four fields that verifyChange compares. It is built as a separate
     * object because tappedContinue writes straight into mAddress's fields, which would otherwise
     * change the values it is compared against.
     */
    private Address mOriginalAddress;

    private ViewTooltip.TooltipView mTooltipViewPhone;
    private ViewTooltip.TooltipView mTooltipViewEmail;
    /**
     * Controls which validation error takes focus. A flag call moves focus only while this is true
     * and then clears it, and every reset call sets it again.
     */
    private boolean mRequestFocusFlag = true;

    /**
     * When set, the state and country inputs are disabled, and autocomplete fill and clear leave
     * the state text as it is.
     */
    private boolean mLimitAddressEdit = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to happen before onCreateView, which uses mLocationUtil to register the
        // autocomplete listener.
        DaggerZennetraInjectionComponent.create().inject(this);
        if (getArguments() != null) {
            // A null result leaves mOriginalAddress null, and verifyChange then treats the address
            // as changed.
            mAddress = getArguments().getParcelable(FOUND_ADDRESS);
            if (mAddress != null) {
                // Only address1, city, state and zip are copied, because these are the only fields
                // verifyChange checks.
                mOriginalAddress = new Address();
                mOriginalAddress.address1 = mAddress.address1;
                mOriginalAddress.city = mAddress.city;
                mOriginalAddress.state = mAddress.state;
                mOriginalAddress.zip = mAddress.zip;
            }
            mShowDefaultSwitch = getArguments().getBoolean(SHOW_DEFAULT_SWITCH);
            mHideCountry = getArguments().getBoolean(HIDE_COUNTRY);
            mLimitAddressEdit = getArguments().getBoolean(LIMIT_ADDRESS_EDIT);
            mDisplayInGiftContext = getArguments().getBoolean(DISPLAY_IN_GIFT_CONTEXT, false);
            mFromCheckout = getArguments().getBoolean(FROM_CHECKOUT, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_address_editor, container, false);
        mScrollView = view.findViewById(R.id.address_scroll_view);

        mStep1Label = view.findViewById(R.id.step_text);

        mAddCompanyLink = view.findViewById(R.id.add_company_link);
        mAddCompanyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCompanyField();
            }
        });

        mCompanyContainer = view.findViewById(R.id.company_name_container);

        mAddressContainer = view.findViewById(R.id.address_container);

        mFormFirstName = view.findViewById(R.id.first_name);
        mTextFirstName = view.findViewById(R.id.first_name_text);

        mFormLastName = view.findViewById(R.id.last_name);
        mTextLastName = view.findViewById(R.id.last_name_text);

        mFormGiftFullName = view.findViewById(R.id.gift_full_name_form);
        mTextGiftFullName = view.findViewById(R.id.gift_full_name_text);

        mFormGiftPhone = view.findViewById(R.id.gift_phone_form);
        mTextGiftPhone = view.findViewById(R.id.gift_phone_text);
        // The formatter changes the typed text, so length checks later read the value through
        // Tools.getUnFormattedPhoneString rather than the raw text.
        mTextGiftPhone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

        mFormGiftEmail = view.findViewById(R.id.gift_email_form);
        mTextGiftEmail = view.findViewById(R.id.gift_email_text);

        mGiftPhoneLayout = view.findViewById(R.id.v4_gift_phone_layout);

        mTipGiftPhone = view.findViewById(R.id.v4_gift_phone_tip);
        // The returned tooltip is kept so the scroll listener below can close it. Each tap
        // replaces the stored reference.
        mTipGiftPhone.setOnClickListener(tipView ->
                mTooltipViewPhone = UITools.createToolTip(getActivity(), mTipGiftPhone, ViewTooltip.ALIGN.CENTER, ViewTooltip.Position.LEFT, getString(R.string.v4_tip_gift_phone)));

        mGiftEmailLayout = view.findViewById(R.id.v4_gift_email_layout);

        mTipGiftEmail = view.findViewById(R.id.v4_gift_email_tip);
        mTipGiftEmail.setOnClickListener(tipView ->
                mTooltipViewEmail = UITools.createToolTip(getActivity(), mTipGiftEmail, ViewTooltip.ALIGN.CENTER, ViewTooltip.Position.LEFT, getString(R.string.v4_tip_gift_email)));

        // dismiss any shown tooltips on scroll
        mScrollView.getViewTreeObserver().addOnScrollChangedListener(() -> {
            if (mTooltipViewPhone != null) {
                mTooltipViewPhone.close();
            }

            if (mTooltipViewEmail != null) {
                mTooltipViewEmail.close();
            }
        });

        mFormAddress1 = view.findViewById(R.id.v4_signup_address_form);
        mTextAddress1 = view.findViewById(R.id.v4_signup_address_text);
        // Passes this fragment as the callback, so picking or clearing a suggestion calls
        // updateAddressFields or clearAddress. The host activity must be a ZennetraBaseActivity,
        // or this cast fails.
        mLocationUtil.registerAutoCompleteClickListener((ZennetraBaseActivity) getActivity(), mTextAddress1, mFormAddress1, this);
        mFormAddress2 = view.findViewById(R.id.address2);
        mTextAddress2 = view.findViewById(R.id.address2_text);

        mFormPhone = view.findViewById(R.id.phone);
        mTextPhone = view.findViewById(R.id.phone_text);
        mTextPhone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

        mFormCompany = view.findViewById(R.id.company);
        mTextCompany = view.findViewById(R.id.company_text);

        mFormCity = view.findViewById(R.id.city);
        mTextCity = view.findViewById(R.id.city_text);

        mFormState = view.findViewById(R.id.state);
        mTextState = view.findViewById(R.id.state_text);

        mFormPostal = view.findViewById(R.id.postal);
        mTextPostal = view.findViewById(R.id.postal_text);

        mFormCountry = view.findViewById(R.id.country);
        mTextCountry = view.findViewById(R.id.country_text);

        // Disabling the inputs and making them unfocusable keeps state and country fixed, and
        // updateAddressFields and clearAddress also skip the state text.
        if (mLimitAddressEdit) {
            mTextState.setEnabled(false);
            mTextState.setFocusable(false);

            mTextCountry.setEnabled(false);
            mTextCountry.setFocusable(false);
        }

        // When the country input is hidden, the step label takes its place, and verifyFields no
        // longer requires a country.
        if (mHideCountry) {
            mFormCountry.setVisibility(View.GONE);
            mStep1Label.setVisibility(View.VISIBLE);
        } else {
            mFormCountry.setVisibility(View.VISIBLE);
            mStep1Label.setVisibility(View.GONE);
        }

        mContinueButton = view.findViewById(R.id.continue_button);
        mContinueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tappedContinue();
            }
        });

        // This has to run after every view above is looked up, because it writes into those inputs
        // and may reveal the company form.
        setDefaultAddressIfAvailable();

        // The gift layout swaps the separate name and phone fields for a single full-name field
        // plus gift phone and email rows. verifyFields checks the same split of fields.
        if (mDisplayInGiftContext) {
            mFormGiftFullName.setVisibility(View.VISIBLE);

            mFormFirstName.setVisibility(View.GONE);
            mFormLastName.setVisibility(View.GONE);
            mFormPhone.setVisibility(View.GONE);

            mGiftPhoneLayout.setVisibility(View.VISIBLE);
            mGiftEmailLayout.setVisibility(View.VISIBLE);
        } else {
            mFormGiftFullName.setVisibility(View.GONE);

            mFormFirstName.setVisibility(View.VISIBLE);
            mFormLastName.setVisibility(View.VISIBLE);
            mFormPhone.setVisibility(View.VISIBLE);

            mGiftPhoneLayout.setVisibility(View.GONE);
            mGiftEmailLayout.setVisibility(View.GONE);
        }

        // Passes all thirteen text inputs, including both phone and both name variants, whichever
        // layout is visible.
        ApHelper.INSTANCE.markViewAsSensitive(
            mTextAddress1,
            mTextAddress2,
            mTextCity,
            mTextCompany,
            mTextCountry,
            mTextFirstName,
            mTextGiftEmail,
            mTextGiftFullName,
            mTextGiftPhone,
            mTextLastName,
            mTextPhone,
            mTextPostal,
            mTextState
        );

        return view;
    }

    /**
     * Returns a string resource id, not text.
     */
    public int getSaveButtonText() {
        return R.string.new_address_save_button;
    }

    /**
     * Called from tappedContinue when validation passes and street, city, state and zip are
     * unchanged. Here it does nothing.
     */
    public void onSaveButtonClick() {
        // Override
    }

    /**
     * Copies the form into mAddress before any validation, so mAddress and the gifting model are
     * updated even when verifyFields later fails.
     */
    public void tappedContinue() {
        if (mDisplayInGiftContext) {
            // Trims, then splits on runs of whitespace. For example, "  Ana  Maria de Souza "
            // becomes ["Ana","Maria","de","Souza"], giving first_name "Ana" and last_name "Maria
            // de Souza". Empty input splits to [""], so both names become "".
            String[] separated = mTextGiftFullName.getText().toString().trim().split("\\s+");
            mAddress.first_name = separated[0];

            String more = "";
            // Joins the remaining tokens with single spaces. The isEmpty check keeps a space from
            // being added before the first one.
            for (int i = 1; i < separated.length; i++) {
                if (!more.isEmpty()) {
                    more += " ";
                }

                more += separated[i];
            }
            mAddress.last_name = more;
        } else {
            mAddress.first_name = mTextFirstName.getText().toString();
            mAddress.last_name = mTextLastName.getText().toString();
        }

        mAddress.company = mTextCompany.getText().toString();
        mAddress.address1 = mTextAddress1.getText().toString();
        mAddress.address2 = mTextAddress2.getText().toString();
        mAddress.city = mTextCity.getText().toString();
        mAddress.state = mTextState.getText().toString();
        mAddress.zip = mTextPostal.getText().toString();
        mAddress.country_code = mTextCountry.getText().toString();

        if (mDisplayInGiftContext) {
            // Writes the gift email and phone into the cart's gifting model, storing the phone
            // through Tools.getUnFormattedPhoneString.
            GiftingModel giftingModel = App.get().getCart().getGiftingModel();
            giftingModel.setEmail(mTextGiftEmail.getText().toString());
            giftingModel.setPhone(Tools.getUnFormattedPhoneString(mTextGiftPhone));
        }

        // The else belongs to the inner if, so when verifyFields fails nothing more happens beyond
        // the error markers it set.
        if (verifyFields())
            if (verifyChange()) {
                geocode();
            } else {
                Log.d(TAG, getAddressData().country_code);
                onSaveButtonClick();
            }

    }

    /**
     * Casts the context to EditAddressActivity, so this works only under that host. In this class
     * getAddressData returns a new empty Address, and that object is what gets logged and saved.
     */
    public void addressChangeValidated(boolean newAddress) {
        EditAddressActivity context = (EditAddressActivity) getContext();
        Log.d(TAG, getAddressData().country_code);
        context.saveAddress(getAddressData(), newAddress);
    }

    public Address getAddressData() {
        return new Address();
    }

    /**
     * Focuses the field only while mRequestFocusFlag is set. Selecting all text (cursor -1) lets
     * the user retype the value at once.
     */
    private void requestFocusForError(final EditText editText, final BorderedFormLayout formLayout) {
        if (mRequestFocusFlag) {
            mRequestFocusFlag = false;
            requestFormFocus(editText, -1, formLayout);
        }
    }

    /**
     * Each flag/reset pair below follows the same pattern. Flag sets the message on the form
     * layout and may take focus; reset clears and disables the error and re-arms focus. For
     * example, with an empty first name, a valid phone and an empty city, the first name takes
     * focus, the phone reset re-arms the flag, and then the city takes focus.
     */
    public void flagFirstNameError(String errorMessage) {
        mFormFirstName.setError(errorMessage);
        requestFocusForError(mTextFirstName, mFormFirstName);
    }

    public void resetFirstNameError() {
        mFormFirstName.setError(null);
        mFormFirstName.setErrorEnabled(false);
        mRequestFocusFlag = true;
    }

    public void flagLastNameError(String errorMessage) {
        mFormLastName.setError(errorMessage);
        requestFocusForError(mTextLastName, mFormLastName);
    }

    public void resetLastNameError() {
        mFormLastName.setError(null);
        mFormLastName.setErrorEnabled(false);
        mRequestFocusFlag = true;
    }

    public void flagGiftFullNameError(String errorMessage) {
        mFormGiftFullName.setError(errorMessage);
        requestFocusForError(mTextGiftFullName, mFormGiftFullName);
    }

    public void resetGiftFullNameError() {
        mFormGiftFullName.setError(null);
        mFormGiftFullName.setErrorEnabled(false);
        mRequestFocusFlag = true;
    }

    public void flagGiftEmailError(String errorMessage) {
        mFormGiftEmail.setError(errorMessage);
        requestFocusForError(mTextGiftEmail, mFormGiftEmail);
    }

    public void resetGiftEmailError() {
        mFormGiftEmail.setError(null);
        mFormGiftEmail.setErrorEnabled(false);
        mRequestFocusFlag = true;
    }

    public void flagGiftPhoneError(String errorMessage) {
        mFormGiftPhone.setError(errorMessage);
        requestFocusForError(mTextGiftPhone, mFormGiftPhone);
    }

    public void resetGiftPhoneError() {
        mFormGiftPhone.setError(null);
        mFormGiftPhone.setErrorEnabled(false);
        mRequestFocusFlag = true;
    }

    public void flagAddress1Error(String errorMessage) {
        mFormAddress1.setError(errorMessage);
        requestFocusForError(mTextAddress1, mFormAddress1);
    }

    public void resetAddress1Error() {
        mFormAddress1.setError(null);
        mFormAddress1.setErrorEnabled(false);
        mRequestFocusFlag = true;
    }

    public void flagCityError(String errorMessage) {
        mFormCity.setError(errorMessage);
        requestFocusForError(mTextCity, mFormCity);
    }

    public void resetCityError() {
        mFormCity.setError(null);
        mFormCity.setErrorEnabled(false);
        mRequestFocusFlag = true;
    }

    public void flagStateError(String errorMessage) {
        mFormState.setError(errorMessage);
        requestFocusForError(mTextState, mFormState);
    }

    public void resetStateError() {
        mFormState.setError(null);
        mFormState.setErrorEnabled(false);
        mRequestFocusFlag = true;
    }

    public void flagZipError(String errorMessage) {
        mFormPostal.setError(errorMessage);
        requestFocusForError(mTextPostal, mFormPostal);
    }

    public void resetZipError() {
        mFormPostal.setError(null);
        mFormPostal.setErrorEnabled(false);
        mRequestFocusFlag = true;
    }

    public void flagBusinessError(String errorMessage) {
        mFormCompany.setError(errorMessage);
        requestFocusForError(mTextCompany, mFormCompany);
    }

    public void resetBusinessError() {
        mFormCompany.setError(null);
        mFormCompany.setErrorEnabled(false);
        mRequestFocusFlag = true;
    }

    public void flagCountryError(String errorMessage) {
        mFormCountry.setError(errorMessage);
        requestFocusForError(mTextCountry, mFormCountry);
    }

    public void resetCountryError() {
        mFormCountry.setError(null);
        mFormCountry.setErrorEnabled(false);
        mRequestFocusFlag = true;
    }

    public void flagPhoneError(String errorMessage) {
        mFormPhone.setError(errorMessage);
        requestFocusForError(mTextPhone, mFormPhone);
    }

    public void resetPhoneError() {
        mFormPhone.setError(null);
        mFormPhone.setErrorEnabled(false);
        mRequestFocusFlag = true;
    }

    /**
     * Answers whether the address needs geocoding. It is true when there is no snapshot or when
     * any of address1, city, state or zip differs, ignoring case, so "Main St" and "main st" count
     * as the same. Edits only to address2, company, names, phone or country return false.
     */
    public boolean verifyChange() {

        if (mOriginalAddress == null) {
            return true;
        }

        if (!mAddress.address1.equalsIgnoreCase(mOriginalAddress.address1)) {
            return true;
        }

        if (!mAddress.city.equalsIgnoreCase(mOriginalAddress.city)) {
            return true;
        }

        if (!mAddress.state.equalsIgnoreCase(mOriginalAddress.state)) {
            return true;
        }

        if (!mAddress.zip.equalsIgnoreCase(mOriginalAddress.zip)) {
            return true;
        }

        return false;
    }

    /**
     * Checks every field without stopping at the first failure, so all errors show in one pass,
     * and returns whether none failed. Emptiness checks do not trim, so text made only of spaces
     * counts as filled, except the gift full name, which is trimmed before it is split.
     */
    public boolean verifyFields() {
        boolean success = true;

        if (mDisplayInGiftContext) {
            // Gift recipient full name
            if (mTextGiftFullName.getText().toString().isEmpty()) {
                flagGiftFullNameError(getString(R.string.empty_field));
                success = false;
            } else {
                String[] separated = mTextGiftFullName.getText().toString().trim().split("\\s+");

                // A single word such as "Ana" fails here, because tappedContinue needs at least
                // one token after the first name for last_name.
                if (separated.length < 2) {
                    flagGiftFullNameError(getString(R.string.v4_gifting_recipient_name_error));
                    success = false;
                } else {
                    resetGiftFullNameError();
                }
            }

            // Gift recipient phone number
            if (mTextGiftPhone.getText().toString().isEmpty()) {
                flagGiftPhoneError(getString(R.string.empty_field));
                success = false;
            } else {
                // Counts the length of the unformatted phone string. Anything under 10 characters
                // is rejected.
                if (Tools.getUnFormattedPhoneString(mTextGiftPhone).length() < 10) {
                    flagGiftPhoneError(getString(R.string.error_phone_length));
                    success = false;
                } else {
                    resetGiftPhoneError();
                }
            }

            // Gift recipient email
            if (mTextGiftEmail.getText().toString().isEmpty()) {
                flagGiftEmailError(getString(R.string.empty_field));
                success = false;
            } else {
                // Uses the platform's EMAIL_ADDRESS pattern. It must match the whole text.
                if (!Patterns.EMAIL_ADDRESS.matcher(mTextGiftEmail.getText().toString()).matches()) {
                    flagGiftEmailError(getString(R.string.v4_login_email_error));
                    success = false;
                } else {
                    resetGiftEmailError();
                }
            }
        } else {
            if (mTextFirstName.getText().toString().isEmpty()) {
                flagFirstNameError(getString(R.string.empty_field));
                success = false;
            } else {
                resetFirstNameError();
            }

            if (mTextLastName.getText().toString().isEmpty()) {
                flagLastNameError(getString(R.string.empty_field));
                success = false;
            } else {
                resetLastNameError();
            }

            if (mTextPhone.getText().toString().isEmpty()) {
                flagPhoneError(getString(R.string.empty_field));
                success = false;
            } else {
                if (Tools.getUnFormattedPhoneString(mTextPhone).length() < 10) {
                    flagPhoneError(getString(R.string.error_phone_length));
                    success = false;
                } else {
                    resetPhoneError();
                }
            }
        }

        // Street Address
        if (mTextAddress1.getText().toString().isEmpty()) {
            flagAddress1Error(getString(R.string.empty_field));
            success = false;
        } else {
            resetAddress1Error();
        }

        // Apt/Suite number (optional)
        if (mTextAddress2.getText().toString().isEmpty()) {
            mTextAddress2.setText("");
        }

        if (mTextCity.getText().toString().isEmpty()) {
            flagCityError(getString(R.string.empty_field));
            success = false;
        } else {
            resetCityError();
        }

        if (mTextState.getText().toString().isEmpty()) {
            flagStateError(getString(R.string.empty_field));
            success = false;
        } else {
            resetStateError();
        }

        if (mTextPostal.getText().toString().isEmpty()) {
            flagZipError(getString(R.string.empty_field));
            success = false;
        } else {
            resetZipError();
        }

        // The country is only required when its input is shown.
        if (!mHideCountry) {
            if (mTextCountry.getText().toString().isEmpty()) {
                flagCountryError(getString(R.string.empty_field));
                success = false;
            } else {
                resetCountryError();
            }
        }

        // Business name (optional)
        if (mTextCompany.getText().toString().isEmpty()) {
            mTextCompany.setText("");
        }

        return success;
    }

    /**
     * Values from the passed address take priority. Only the first and last name fall back to the
     * signed-in user when the address value is null or empty. The gift full-name input is not
     * pre-filled.
     */
    private void setDefaultAddressIfAvailable() {
        User user = App.get().getUser_2();

        if (mDisplayInGiftContext) {
            GiftingModel giftingModel = App.get().getCart().getGiftingModel();

            // Stored gift email and phone are restored only in the gift layout and only when they
            // are non-empty.
            if (giftingModel != null) {
                if (giftingModel.getEmail() != null && !giftingModel.getEmail().isEmpty()) {
                    mTextGiftEmail.setText(giftingModel.getEmail());
                }

                if (giftingModel.getPhone() != null && !giftingModel.getPhone().isEmpty()) {
                    mTextGiftPhone.setText(giftingModel.getPhone());
                }
            }
        }

        if (mAddress.first_name != null && !mAddress.first_name.isEmpty()) {
            mTextFirstName.setText(mAddress.first_name);
        } else if (user != null) {
            mTextFirstName.setText(user.first_name);
        }

        if (mAddress.last_name != null && !mAddress.last_name.isEmpty()) {
            mTextLastName.setText(mAddress.last_name);
        } else if (user != null) {
            mTextLastName.setText(user.last_name);
        }

        if (mAddress.address1 != null && !mAddress.address1.isEmpty()) {
            mTextAddress1.setText(mAddress.address1);
        }

        if (mAddress.address2 != null && !mAddress.address2.isEmpty()) {
            mTextAddress2.setText(mAddress.address2);
        }

        if (mAddress.phone != null && !mAddress.phone.isEmpty()) {
            mTextPhone.setText(mAddress.phone);
        }

        // A stored company reveals the company form and hides the link that would otherwise reveal
        // it.
        if (mAddress.company != null && !mAddress.company.isEmpty()) {
            mTextCompany.setText(mAddress.company);
            mFormCompany.setVisibility(View.VISIBLE);
            mAddCompanyLink.setVisibility(View.GONE);
        }

        if (mAddress.city != null && !mAddress.city.isEmpty()) {
            mTextCity.setText(mAddress.city);
        }

        if (mAddress.state != null && !mAddress.state.isEmpty()) {
            mTextState.setText(mAddress.state);
        }

        if (mAddress.zip != null && !mAddress.zip.isEmpty()) {
            mTextPostal.setText(mAddress.zip);
        }

        if (mAddress.country_code != null && !mAddress.country_code.isEmpty()) {
            mTextCountry.setText(mAddress.country_code);
        }
    }

    private void showCompanyField() {
        // Starting the transition before the visibility changes animates the new form and the
        // removed link within the address container.
        TransitionManager.beginDelayedTransition(mAddressContainer);
        mFormCompany.setVisibility(View.VISIBLE);
        mAddCompanyLink.setVisibility(View.GONE);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    // Fill the address fields from the selected autocomplete address
    @Override
    public void updateAddressFields(Address address) {
        // A null address is ignored. Otherwise mAddress is replaced by the suggestion; a state
        // that limited editing locks keeps its value.
        // mOriginalAddress is untouched, so verifyChange still compares against the address the
        // screen opened with.
        if (address != null) {
            // Besides filling the text, this reveals the address2, city and state forms.
            setAddressText(address.address1);
            mTextAddress2.setText(address.address2);
            mTextCity.setText(address.city);
            if (!mLimitAddressEdit) mTextState.setText(address.state);
            mTextPostal.setText(address.zip);
            mFormAddress2.setVisibility(View.VISIBLE);
            mFormCity.setVisibility(View.VISIBLE);
            mFormState.setVisibility(View.VISIBLE);
            mAddress = address;
        }
    }

    // Clear the address fields
    @Override
    public void clearAddress() {
        // Empties the same inputs that updateAddressFields fills, and keeps a locked state.
        // Country is never touched here.
        setAddressText("");
        mTextAddress2.setText("");
        mTextCity.setText("");
        if (!mLimitAddressEdit) mTextState.setText("");
        mTextPostal.setText("");
    }

    private void setAddressText(String text) {
        mTextAddress1.setText(text);
        // Closes the suggestion list after the text is set from code.
        mTextAddress1.dismissDropDown();
    }

    /**
     * Builds the query as "address1 address2, city, state zip", for example "12 Oak St Apt 4,
     * Springfield, IL 62701". If address2 is empty, two spaces are left before the comma. Asks the
     * geocoder for at most one match.
     */
    private void geocode() {
        String strAddress = "";
        strAddress += mTextAddress1.getText().toString();
        strAddress += " " + mTextAddress2.getText().toString();
        strAddress += ", " + mTextCity.getText().toString();
        strAddress += ", " + mTextState.getText().toString();
        strAddress += " " + mTextPostal.getText().toString();

        Geocoder coder = new Geocoder(getContext());
        List<android.location.Address> addresses;

        try {

            // May throw an IOException
            addresses = coder.getFromLocationName(strAddress, 1);
            // With no match or an IOException, the flow stops here: no coordinates are stored and
            // no availability check or loading change happens.
            if (addresses != null && !addresses.isEmpty()) {
                android.location.Address location = addresses.get(0);
                mAddress.latitude = location.getLatitude();
                mAddress.longitude = location.getLongitude();

                LatLng position = new LatLng(mAddress.latitude, mAddress.longitude);
                // The Place is built from mAddress, which now carries the geocoded coordinates,
                // not from the geocoder's own result.
                Place place = Tools.addressToPlace(mAddress);  // passing our Address not suggestion
                checkAvailability(Tools.getPlaceInfo(place), place);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }

    }

    // Check serviceability with the selected address
    private void checkAvailability(String[] parsedPlaceInfo, final Place selectedPlace) {
        // All five parsed entries must be non-empty. Otherwise the address form shows an error and
        // regains focus without calling the service.
        if(selectedPlace != null && !parsedPlaceInfo[0].isEmpty()
                && !parsedPlaceInfo[1].isEmpty()
                && !parsedPlaceInfo[2].isEmpty()
                && !parsedPlaceInfo[3].isEmpty()
                && !parsedPlaceInfo[4].isEmpty()) {

            // When the first entry contains no digit, the user must choose in a dialog. Confirm
            // resolves anyway; edit selects the whole address text.
            if(!Tools.containsDigit(parsedPlaceInfo[0])) {
                ((ZennetraBaseActivity) getActivity()).showLoading(false);
                UITools.zennetraDialogTwo(getContext(), getString(R.string.alert_dialog),
                    getString(R.string.address_no_numbers, parsedPlaceInfo[0]),
                    getString(R.string.address_alert_confirm), new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "Checking availability for "+ selectedPlace.getAddress() +
                                    " at " + selectedPlace.getLatLng());
                            ((ZennetraBaseActivity) getActivity()).showLoading(true);
                            LatLng latlng = selectedPlace.getLatLng();
                            ((ZennetraBaseActivity) getActivity()).zennetraService
                                    .storeResolve(latlng.latitude, latlng.longitude, true);
                        }}, getString(R.string.address_alert_edit), new Runnable() {
                            @Override
                            public void run() {
                                requestFormFocus(mTextAddress1, -1, mFormAddress1);
                            }
                        }, null);
            } else if (parsedPlaceInfo[0].contains("-")) {
                ((ZennetraBaseActivity) getActivity()).showLoading(false);
                final int index = parsedPlaceInfo[0].indexOf("-");
                UITools.zennetraDialogTwo(getContext(), getString(R.string.alert_dialog),
                    getString(R.string.address_dash_found, parsedPlaceInfo[0]),
                    getString(R.string.address_alert_confirm), new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "Checking availability for "+ selectedPlace.getAddress() +
                                    " at " + selectedPlace.getLatLng());
                            ((ZennetraBaseActivity) getActivity()).showLoading(true);
                            LatLng latlng = selectedPlace.getLatLng();
                            ((ZennetraBaseActivity) getActivity()).zennetraService
                                    .storeResolve(latlng.latitude, latlng.longitude, true);
                        }}, getString(R.string.address_alert_edit), new Runnable() {
                            @Override
                            public void run() {
                                requestFormFocus(mTextAddress1, index + 1, mFormAddress1);
                            }
                        }, null);
            } else {
                Log.d(TAG, "Checking availability for "+ selectedPlace.getAddress() +
                        " at " + selectedPlace.getLatLng());
                ((ZennetraBaseActivity) getActivity()).showLoading(true);
                LatLng latlng = selectedPlace.getLatLng();
                ((ZennetraBaseActivity) getActivity()).zennetraService
                        .storeResolve(latlng.latitude, latlng.longitude, true);
            }
        } else {
            ((ZennetraBaseActivity) getActivity()).showLoading(false);
            mFormAddress1.setError(getString(R.string.address_alert_valid_title));
            requestFormFocus(mTextAddress1, -1, mFormAddress1);
        }
    }

    /**
     * A cursor of -1 selects all text; any other value places the caret there. If a view is given,
     * the scroll view moves to that view's x and y. Asking for the keyboard is tried first, and if
     * the input method is not accepting text yet, the keyboard is toggled from the field's window.
     */
    public void requestFormFocus(EditText e, int cursor, @Nullable View v) {
        InputMethodManager imm = ((ZennetraBaseActivity) getContext()).getImm();
        if(cursor == -1) {
            e.selectAll();
        } else {
            e.setSelection(cursor);
        }
        e.requestFocus();

        if (v != null) {
            mScrollView.smoothScrollTo((int) v.getX(), (int) v.getY());
        }

        imm.showSoftInput(e, 0);
        if (!imm.isAcceptingText()) {
            imm.toggleSoftInputFromWindow(e.getWindowToken(), 0, 0);
        }
    }

    /**
     * Same focus and keyboard steps as requestFormFocus, fixed to the street address input and
     * without scrolling.
     */
    public void requestFormFocusOnTextAddress(int cursor) {
        InputMethodManager imm = ((ZennetraBaseActivity) getContext()).getImm();
        if(cursor == -1) {
            mTextAddress1.selectAll();
        } else {
            mTextAddress1.setSelection(cursor);
        }
        mTextAddress1.requestFocus();
        imm.showSoftInput(mTextAddress1, 0);
        if (!imm.isAcceptingText()) { // verify if the soft keyboard is open
            imm.toggleSoftInputFromWindow(mTextAddress1.getWindowToken(), 0, 0);
        }
    }

    @Override
    public void keysDismissed(){

    }
}
