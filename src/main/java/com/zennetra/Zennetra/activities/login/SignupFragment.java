/*
 * Collects a new account's name, address, phone, birthday, email, password, country and optional
 * corporate details, checks them, and passes them to the hosting SignupActivity. Pressing the
 * sign-up button runs checkForErrors, then geocode resolves the typed address off the UI thread,
 * and checkAvailability either asks the user to confirm an unusual street line or calls
 * storeResolve on the activity's service. attemptSignup sends getSignupInfo together with the
 * coordinates held in mAddress. The held address is spread over mAddress, mSelectedPlace,
 * mSelectedAddressInfo and mSelectedCoords, which onCreate, geocode, onPlaceOk and clearAddress
 * update together. Corporate picker choices come back through onActivityResult under request codes
 * 1 to 3, and firstErroredField keeps the first failing view so that checkFirstError can focus it.
 */
package com.zennetra.Zennetra.activities.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.material.textfield.TextInputEditText;
import androidx.fragment.app.Fragment;
import androidx.appcompat.widget.SwitchCompat;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zennetra.Zennetra.App;
import com.zennetra.Zennetra.Constants;
import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.analytics.ApHelper;
import com.zennetra.Zennetra.browse.FieldHolder;
import com.zennetra.Zennetra.customviews.BorderedFormLayout;
import com.zennetra.Zennetra.model.Address;
import com.zennetra.Zennetra.model.CorpoOption;
import com.zennetra.Zennetra.model.CorporateOptions;
import com.zennetra.Zennetra.model.SignupInfo;
import com.zennetra.Zennetra.util.ClearableAutoCompleteTextView;
import com.zennetra.Zennetra.util.ClearableTextView;
import com.zennetra.Zennetra.util.PlaceTools;
import com.zennetra.Zennetra.util.NavTools;
import com.zennetra.Zennetra.util.Tools;
import com.zennetra.Zennetra.util.UITools;
import com.github.florent37.viewtooltip.ViewTooltip;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements ClearableTextView.Interactions, so the address field's clear and place-picked
 * callbacks arrive here as onTextClear and onPlaceOk.
 */
public class SignupFragment extends Fragment implements ClearableTextView.Interactions {
    public static final String TAG = SignupFragment.class.getName();

    private ScrollView mScroller;
    private BorderedFormLayout mFormFirstName;
    private TextInputEditText mTextFirstName;
    private BorderedFormLayout mFormLastName;
    private TextInputEditText mTextLastName;
    private BorderedFormLayout mFormAddress;
    private ClearableAutoCompleteTextView mTextAddress;
    private BorderedFormLayout mFormAddress2;
    private TextInputEditText mTextAddress2;
    private BorderedFormLayout mFormCity;
    private TextInputEditText mTextCity;
    private BorderedFormLayout mFormState;
    private TextInputEditText mTextState;
    private BorderedFormLayout mFormZip;
    private TextInputEditText mTextZip;
    private BorderedFormLayout mFormPhone;
    private TextInputEditText mTextPhone;
    private BorderedFormLayout mFormMonth;
    private TextInputEditText mTextMonth;
    private BorderedFormLayout mFormDay;
    private TextInputEditText mTextDay;
    private BorderedFormLayout mFormYear;
    private TextInputEditText mTextYear;
    private BorderedFormLayout mFormEmail;
    private TextInputEditText mTextEmail;
    private BorderedFormLayout mFormPassword;
    private TextInputEditText mTextPassword;
    private LinearLayout mPromoLayout;
    private CheckBox mPromoCheck;
    private TextView mBtnTerms;
    private Spinner mSpinner;
    private Button mBtnSignup;
    private ImageView mTipAge;

    private SwitchCompat corpoSwitch;
    private LinearLayout corpoLayout;
    private BorderedFormLayout corpoCompanyNameForm;
    private TextInputEditText corpoCompanyNameText;
    private LinearLayout corpoJobTitlePicker;
    private TextView corpoJobTitlePickerTitle;
    private TextView corpoJobTitlePickerText;
    private BorderedFormLayout corpoJobTitleForm;
    private TextInputEditText corpoJobTitleText;
    private LinearLayout corpoIndustryPicker;
    private TextView corpoIndustryPickerTitle;
    private TextView corpoIndustryPickerText;
    private BorderedFormLayout corpoIndustryForm;
    private TextInputEditText corpoIndustryText;
    private LinearLayout corpoFrequencyPicker;
    private TextView corpoFrequencyPickerTitle;
    private TextView corpoFrequencyPickerText;

    private ArrayAdapter<String> mSpinnerAdapter;
    /**
     * Adapter positions for the country spinner. setup adds the USA label first and the Canada
     * label second, so these values must stay in that order.
     */
    private final int SPINNER_USA = 0;
    private final int SPINNER_CANADA = 1;

    /**
     * Read from SignupActivity in onCreateView. When true, the address detail block is hidden,
     * address and phone are not checked in checkForErrors, and checkAvailability skips all of its
     * street-line checks.
     */
    private boolean mInCheckoutFlow;
    private ViewTooltip.TooltipView mTooltipViewAge;

    /**
     * -1 means no option has been picked yet, which verifyPicker treats as an error. The
     * update*Option methods replace it with the chosen option's id.
     */
    private int corpoJobChoice = -1;
    private int corpoIndustryChoice = -1;
    private int corpoFrequencyChoice = -1;

    private List<String> mSpinnerOptions = new ArrayList<>();
    /**
     * Set by selectSpinnerOption. It picks the age shown in the tooltip (18 for Canada, 21
     * otherwise), the terms page to open, and the country sent in SignupInfo.
     */
    private Locale mCountrySelection = Locale.US;

    /**
     * Each check sets this only while it is still null, so the earliest failing view in check
     * order wins. checkFirstError focuses it and then resets it to null.
     */
    private View firstErroredField = null;

    /**
     * Held address state. mSelectedCoords is (0,0) when there is no place, mSelectedPlace is the
     * place that checkAvailability resolves, and mSelectedAddressInfo holds placeInfo's five
     * strings for it.
     */
    private LatLng mSelectedCoords;
    private Address mSelectedPlace;
    private String[] mSelectedAddressInfo;
    /**
     * Source of the latitude and longitude that attemptSignup and getAddressInfo read.
     * clearAddress sets it to null, and geocode either fills or creates it.
     */
    private Address mAddress;
    private String mAddressString;

    /**
     * Attaches an empty arguments bundle; no values are passed in.
     */
    public static SignupFragment newInstance(){
        SignupFragment f = new SignupFragment();

        Bundle args = new Bundle();
        f.setArguments(args);

        return f;
    }

    /**
     * Public no-argument constructor, which Android uses to recreate the fragment after it has
     * been destroyed.
     */
    public SignupFragment(){ super(); }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        mAddress = App.get().getUserLocation();
        if(mAddress != null && !mAddress.isAddressNull()){
            mSelectedCoords = new LatLng(mAddress.getLatitude(), mAddress.getLongitude());
            mSelectedPlace = mAddress;
            mSelectedAddressInfo = placeInfo(mSelectedPlace);
        }else{
            mSelectedCoords = new LatLng(0,0);
            mSelectedPlace = null;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The host must be a SignupActivity. The flag is read before setup so that setup can hide
        // the address details in checkout flow.
        mInCheckoutFlow = ((SignupActivity)getActivity()).isInCheckoutFlow();
        View view = inflater.inflate(R.layout.v4_fragment_signup, container, false);
        findViews(view);
        setup(view);
        return view;
    }

    /**
     * Binds every view once per onCreateView. The three corporate pickers reuse the same child
     * ids, so their title and text views are looked up inside each picker rather than in the whole
     * layout.
     */
    private void findViews(View view){
        mScroller = (ScrollView) view.findViewById(R.id.v4_signup_scroller);
        mFormFirstName = (BorderedFormLayout) view.findViewById(R.id.v4_signup_first_name_form);
        mTextFirstName = (TextInputEditText) view.findViewById(R.id.v4_signup_first_name_text);
        mFormLastName = (BorderedFormLayout) view.findViewById(R.id.v4_signup_last_name_form);
        mTextLastName = (TextInputEditText) view.findViewById(R.id.v4_signup_last_name_text);
        mFormAddress = (BorderedFormLayout) view.findViewById(R.id.v4_signup_address_form);
        mTextAddress = (ClearableAutoCompleteTextView) view.findViewById(R.id.v4_signup_address_text);
        mFormAddress2 = (BorderedFormLayout) view.findViewById(R.id.v4_signup_add2_form);
        mTextAddress2 = (TextInputEditText) view.findViewById(R.id.v4_signup_add2_text);
        mFormCity = (BorderedFormLayout) view.findViewById(R.id.v4_signup_city_form);
        mTextCity = (TextInputEditText) view.findViewById(R.id.v4_signup_city_text);
        mFormState = (BorderedFormLayout) view.findViewById(R.id.v4_signup_state_form);
        mTextState = (TextInputEditText) view.findViewById(R.id.v4_signup_state_text);
        mFormZip = (BorderedFormLayout) view.findViewById(R.id.v4_signup_zip_form);
        mTextZip = (TextInputEditText) view.findViewById(R.id.v4_signup_zip_text);
        mFormPhone = (BorderedFormLayout) view.findViewById(R.id.v4_signup_phone_form);
        mTextPhone = (TextInputEditText) view.findViewById(R.id.v4_signup_phone_text);
        // Formats the phone number while it is typed. The value that is sent goes through
        // Tools.getUnFormattedPhoneString.
        mTextPhone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        mFormMonth = (BorderedFormLayout) view.findViewById(R.id.v4_signup_birthday_month_form);
        mTextMonth = (TextInputEditText) view.findViewById(R.id.v4_signup_birthday_month_text);
        mFormDay = (BorderedFormLayout) view.findViewById(R.id.v4_signup_birthday_day_form);
        mTextDay = (TextInputEditText) view.findViewById(R.id.v4_signup_birthday_day_text);
        mFormYear = (BorderedFormLayout) view.findViewById(R.id.v4_signup_birthday_year_form);
        mTextYear = (TextInputEditText) view.findViewById(R.id.v4_signup_birthday_year_text);
        mFormEmail = (BorderedFormLayout) view.findViewById(R.id.v4_signup_email_form);
        mTextEmail = (TextInputEditText) view.findViewById(R.id.v4_signup_email_text);
        mFormPassword = (BorderedFormLayout) view.findViewById(R.id.v4_signup_password_form);
        mTextPassword = (TextInputEditText) view.findViewById(R.id.v4_signup_password_text);
        mPromoLayout = (LinearLayout) view.findViewById(R.id.v4_signup_promo_opt_in_layout);
        mPromoCheck = (CheckBox) view.findViewById(R.id.v4_signup_promo_opt_in_check);
        mBtnTerms = (TextView) view.findViewById(R.id.v4_signup_terms_link);
        mBtnSignup = (Button) view.findViewById(R.id.v4_signup_button);
        mSpinner = (Spinner) view.findViewById(R.id.v4_signup_country_spinner);
        mTipAge = (ImageView) view.findViewById(R.id.v4_signup_tip_age);

        corpoSwitch = (SwitchCompat) view.findViewById(R.id.corpo_switch);
        corpoLayout = (LinearLayout) view.findViewById(R.id.corpo_layout);
        corpoCompanyNameForm = (BorderedFormLayout) view.findViewById(R.id.corpo_company_name_form);
        corpoCompanyNameText = (TextInputEditText) view.findViewById(R.id.corpo_company_name_text);
        corpoJobTitlePicker = (LinearLayout) view.findViewById(R.id.corpo_job_title_picker);
        corpoJobTitlePickerTitle = (TextView) corpoJobTitlePicker.findViewById(R.id.corpo_option_picker_title);
        corpoJobTitlePickerText = (TextView) corpoJobTitlePicker.findViewById(R.id.corpo_option_picker_text);
        corpoJobTitleForm = (BorderedFormLayout) view.findViewById(R.id.corpo_job_title_form);
        corpoJobTitleText = (TextInputEditText) view.findViewById(R.id.corpo_job_title_text);
        corpoIndustryPicker = (LinearLayout) view.findViewById(R.id.corpo_industry_picker);
        corpoIndustryPickerTitle = (TextView) corpoIndustryPicker.findViewById(R.id.corpo_option_picker_title);
        corpoIndustryPickerText = (TextView) corpoIndustryPicker.findViewById(R.id.corpo_option_picker_text);
        corpoIndustryForm = (BorderedFormLayout) view.findViewById(R.id.corpo_industry_form);
        corpoIndustryText = (TextInputEditText) view.findViewById(R.id.corpo_industry_text);
        corpoFrequencyPicker = (LinearLayout) view.findViewById(R.id.corpo_frequency_picker);
        corpoFrequencyPickerTitle = (TextView) corpoFrequencyPicker.findViewById(R.id.corpo_option_picker_title);
        corpoFrequencyPickerText = (TextView) corpoFrequencyPicker.findViewById(R.id.corpo_option_picker_text);

        // Passes the personal-data fields, including the phone form and the country spinner, to
        // ApHelper.INSTANCE.markViewAsSensitive.
        ApHelper.INSTANCE.markViewAsSensitive(mTextFirstName, mTextLastName, mTextAddress, mTextAddress2, mTextCity, mTextState, mTextZip, mTextPhone, mFormPhone, mTextMonth, mTextDay, mTextYear, mTextPassword, mTextEmail, mSpinner);
    }

    private void setup(View view){
        // Only enables the switch, without checking it, and only when the activity has finished
        // loading corporate options. Enabling it also wires the three pickers through
        // setupCorpoViews.
        if(getActivity() != null) setCorpoSwitchChecked(!((SignupActivity)getActivity()).isLoadingCorpoOptions());
        // The corporate section is shown only while the switch is checked, and getSignupInfo and
        // checkForErrors read the same checked state.
        corpoSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> corpoLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE));

        // Re-reads the stored user location. updateAddressFields below either fills the address
        // fields from it or clears them and the held address state.
        mAddress = App.get().getUserLocation();

        // Builds the tooltip on each tap, using the age that matches the current country. It keeps
        // the tooltip view so that the scroll listener can close it.
        mTipAge.setOnClickListener(v -> {
            int age;
            if(mCountrySelection.equals(Locale.CANADA)){
                age = 18;
            }else{
                age = 21;
            }
            mTooltipViewAge = UITools.createToolTip(getActivity(), mTipAge, ViewTooltip.ALIGN.CENTER, ViewTooltip.Position.LEFT, getString(R.string.v4_tip_signup_age, age));
        });
        //hide any old age ToolTips on scroll
        mScroller.getViewTreeObserver().addOnScrollChangedListener(() -> {
            if(mTooltipViewAge != null) mTooltipViewAge.close();
        });


        // Hiding the address block in checkout flow matches checkForErrors, which skips the
        // address fields in that flow.
        if(mInCheckoutFlow) view.findViewById(R.id.address_detail_layout).setVisibility(View.GONE);

        //Auto-Complete
        updateAddressFields(mAddress);
        // This fragment receives the picked address through onPlaceOk and clearAddress.
        mTextAddress.setOnClickListener(v -> PlaceTools.startPlaceAutocomplete(this, requireActivity(), mTextAddress.getText().toString()));
        // Clearing the address text also clears the secondary fields and all held address state
        // through clearAddress.
        mTextAddress.setOnClearListener(() -> clearAddress());
        // setShowSoftInputOnFocus exists only from API 21, so the call is guarded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mTextAddress.setShowSoftInputOnFocus(true);
        }

        // Moves focus from month to day once the month holds two characters, for example after
        // typing "0" then "7".
        mTextMonth.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Checks the whole field length rather than the size of the change, so pasting
                // "12" also moves focus on.
                if(mTextMonth.getText().toString().length()==2){
                    mTextDay.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mTextDay.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same hand-off from the day field to the year field at two characters.
                if(mTextDay.getText().toString().length()==2){
                    mTextYear.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mTextYear.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The year field needs four characters, for example "1990", before focus moves on
                // to email.
                if(mTextYear.getText().toString().length()==4){
                    mTextEmail.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //setup spinner
        mSpinnerOptions = new ArrayList<>();
        // The order in which options are added fixes the positions SPINNER_USA = 0 and
        // SPINNER_CANADA = 1.
        mSpinnerOptions.add(getString(R.string.v4_signup_country_spinner_usa));
        mSpinnerOptions.add(getString(R.string.v4_signup_country_spinner_can));
        mSpinnerAdapter = new CountrySpinnerAdapter(getContext(), R.layout.v4_spinner_base, mSpinnerOptions);
        mSpinner.setAdapter(mSpinnerAdapter);
        // One object handles both touch and item selection, so that only selections that follow a
        // touch change the country.
        SpinnerInteractionListener spinnerListener = new SpinnerInteractionListener();
        // Listeners are detached before the initial setSelection and attached only afterwards.
        // The default choice made from Locale.getDefault() is applied directly: Canada runs
        // selectSpinnerOption, and the US keeps the field and layout defaults.
        mSpinner.setOnItemSelectedListener(null);
        mSpinner.setOnTouchListener(null);
        // Locale.equals compares language as well as country, so only en_CA starts on Canada; any
        // other device locale starts on USA.
        if(Locale.getDefault().equals(Locale.CANADA)){
            mSpinner.setSelection(SPINNER_CANADA);
            selectSpinnerOption(SPINNER_CANADA);
        }else{
            mSpinner.setSelection(SPINNER_USA);
        }
        mSpinner.setOnItemSelectedListener(spinnerListener);
        mSpinner.setOnTouchListener(spinnerListener);

        //Terms Linkout
        mBtnTerms.setOnClickListener(v -> NavTools.openWebPage(getContext(), Constants.WEB_TERMS(mCountrySelection), true, false));

        //Signup Button
        mBtnSignup.setOnClickListener(v -> {
            // Nothing is sent when a check fails, and checkForErrors has already focused the first
            // bad field. On success, geocode leads on to checkAvailability.
            if(checkForErrors()){
                geocode();
            }
        });
    }

    /**
     * new Handler() is bound to the calling thread's looper, so r runs on that thread after the
     * given number of milliseconds. The corporate pickers use it to focus an "other" field 200 ms
     * later.
     */
    protected void delayed(Runnable r, long duration) {
        new Handler().postDelayed(r, duration);
    }

    /**
     * USA hides the promo opt-in and checks it. Canada shows the opt-in unchecked, so the user has
     * to opt in. Any other position changes nothing.
     */
    public void selectSpinnerOption(int position){
        switch(position){
            case SPINNER_USA:
                mCountrySelection = Locale.US;
                mPromoLayout.setVisibility(View.GONE);
                mPromoCheck.setChecked(true);
                break;
            case SPINNER_CANADA:
                mCountrySelection = Locale.CANADA;
                mPromoLayout.setVisibility(View.VISIBLE);
                mPromoCheck.setChecked(false);
                break;
        }
    }

    /**
     * Casts the context to SignupActivity; checkAvailability calls this for showLoading and the
     * service.
     */
    private SignupActivity parent(){
        return (SignupActivity)getContext();
    }

    /**
     * Joins the typed fields as "address1 address2, city, state zip". For example, "12 Main St",
     * "", "Austin", "TX" and "78701" give "12 Main St , Austin, TX 78701".
     */
    private void geocode(){
        String address = "";

        address += mTextAddress.getText().toString();
        address += " " + mTextAddress2.getText().toString();
        address += ", " + mTextCity.getText().toString();
        address += ", " + mTextState.getText().toString();
        address += " " + mTextZip.getText().toString();

        Geocoder geocoder = new Geocoder(getContext());
        final String query = address;

        // The lookup may go to the network, so it runs off the UI thread and its match is
        // handled back on the UI thread.
        new Thread(() -> {
            try {
                // Asks for at most one match, and only that best match is used.
                List<android.location.Address> addresses = geocoder.getFromLocationName(query, 1);
                // Posting through the address view moves the handling back to the UI thread, where
                // views and fragment state are touched.
                mTextAddress.post(() -> {
                    // With no match, or after an IOException, nothing further happens and no store
                    // lookup starts.
                    if(addresses != null && !addresses.isEmpty()){
                        android.location.Address addressResolve = addresses.get(0);
                        // Without a held address, one is built from the typed fields, with the
                        // country code taken from the geocoder result. An existing mAddress keeps
                        // its own text and country and only gets the new coordinates.
                        if(mAddress == null){
                            mAddress = new Address();
                            mAddress.setAddress1(mTextAddress.getText().toString());
                            mAddress.setAddress2(mTextAddress2.getText().toString());
                            mAddress.setCity(mTextCity.getText().toString());
                            mAddress.setState(mTextState.getText().toString());
                            mAddress.setZip(mTextZip.getText().toString());
                            mAddress.setCountryCode(addressResolve.getCountryCode());
                        }
                        mAddress.setLatitude(addressResolve.getLatitude());
                        mAddress.setLongitude(addressResolve.getLongitude());
                        // Refreshes the place and its strings so that checkAvailability reads the
                        // geocoded coordinates and current fields.
                        mSelectedCoords = new LatLng(addressResolve.getLatitude(), addressResolve.getLongitude());
                        mSelectedPlace = mAddress;
                        mSelectedAddressInfo = placeInfo(mSelectedPlace);
                        checkAvailability();
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Shows loading, hides the keyboard and signs up with the form data and mAddress's
     * coordinates. It expects mAddress to be set, as geocode or onPlaceOk leave it.
     */
    public void attemptSignup(){
        SignupActivity parent = (SignupActivity)getContext();
        if (parent != null) {
            parent.showLoading(true);
            UITools.hideKeyboard(getActivity());
            parent.getZennetraService().signUp(getSignupInfo(), mAddress.getLatitude(), mAddress.getLongitude());
        } else {
            Log.e(TAG, "Parent is null");
        }
    }

    private SignupInfo getSignupInfo(){
        // Phone digits go through Tools.getUnFormattedPhoneString, and the promo flag is the
        // checkbox state set by selectSpinnerOption or by the user.
        SignupInfo info = new SignupInfo(mTextFirstName.getText().toString(),
                mTextLastName.getText().toString(),
                mTextEmail.getText().toString(),
                mTextPassword.getText().toString(),
                Tools.getUnFormattedPhoneString(mTextPhone),
                mTextMonth.getText().toString(),
                mTextDay.getText().toString(),
                mTextYear.getText().toString(),
                mCountrySelection,
                true,
                mPromoCheck.isChecked());

        // Corporate details are attached only when the switch is checked. The choice ids cannot
        // still be -1 at this point once checkForErrors has passed.
        if(corpoSwitch.isChecked()){
            info.setCorpoDetails(true, corpoCompanyNameText.getText().toString(), corpoJobChoice, corpoJobTitleText.getText().toString(), corpoIndustryChoice, corpoIndustryText.getText().toString(), corpoFrequencyChoice);
        }

        return info;
    }

    /**
     * Builds a default delivery address from the typed fields. The country code and coordinates
     * come from mAddress, so this needs a held address.
     */
    public Address getAddressInfo(){
        Address a = new Address();
        a.setFirstName(mTextFirstName.getText().toString());
        a.setLastName(mTextLastName.getText().toString());
        a.setAddress1(mTextAddress.getText().toString());
        a.setAddress2(mTextAddress2.getText().toString());
        a.setCity(mTextCity.getText().toString());
        a.setState(mTextState.getText().toString());
        a.setZip(mTextZip.getText().toString());
        a.setCountryCode(Tools.getCountryCode(mAddress.getCountryCode()));
        a.setPhone(Tools.getUnFormattedPhoneString(mTextPhone));
        a.setLatitude(mAddress.getLatitude());
        a.setLongitude(mAddress.getLongitude());
        a.setDefaultDelivery(true);
        return a;
    }

    /**
     * Every check runs even after one fails, so that all bad fields show their errors at once.
     * isValid is threaded through each call and never turns true again.
     */
    private boolean checkForErrors(){
        boolean isValid = true;
        isValid = verifyForm(isValid, mFormFirstName, mTextFirstName);
        isValid = verifyForm(isValid, mFormLastName, mTextLastName);
        //Address and phone are only required outside the checkout flow
        if(!mInCheckoutFlow){
            isValid = verifyForm(isValid, mFormAddress, mTextAddress);
            isValid = verifyForm(isValid, mFormCity, mTextCity);
            isValid = verifyForm(isValid, mFormState, mTextState);
            isValid = verifyForm(isValid, mFormZip, mTextZip);
            isValid = verifyForm(isValid, mFormPhone, mTextPhone);
        }
        isValid = verifyForm(isValid, mFormMonth, mTextMonth);
        isValid = verifyForm(isValid, mFormDay, mTextDay);
        isValid = verifyForm(isValid, mFormYear, mTextYear);
        // Email is checked in two steps: an empty field gets the required-field error, and a
        // non-empty one must match Patterns.EMAIL_ADDRESS.
        if(mTextEmail.getText().toString().isEmpty()){
            mFormEmail.setError(getString(R.string.v4_signup_error_required));
            isValid = false;
            if(firstErroredField == null) firstErroredField = mTextEmail;
        }else if (!Patterns.EMAIL_ADDRESS.matcher(mTextEmail.getText().toString()).matches()){
            mFormEmail.setError(getString(R.string.v4_login_email_error));
            isValid = false;
            if(firstErroredField == null) firstErroredField = mTextEmail;
        }else{
            mFormEmail.setError("");
        }
        if(mTextPassword.getText().toString().isEmpty()){
            mFormPassword.setError(getString(R.string.v4_signup_error_required));
            isValid = false;
            if(firstErroredField == null) firstErroredField = mTextPassword;
        }else if(mTextPassword.getText().length() < 8){
            mFormPassword.setError(getString(R.string.v4_signup_error_password_length));
            isValid = false;
            if(firstErroredField == null) firstErroredField = mTextPassword;
        }else{
            mFormPassword.setError("");
        }

        if(corpoSwitch.isChecked()){
            isValid = verifyForm(isValid, corpoCompanyNameForm, corpoCompanyNameText);
            isValid = verifyPicker(isValid, corpoJobTitlePicker, corpoJobChoice);
            // The free-text "other" fields are checked only while visible, which happens after an
            // option titled "other" has been picked.
            if(corpoJobTitleForm.getVisibility() == View.VISIBLE) isValid = verifyForm(isValid, corpoJobTitleForm, corpoJobTitleText);
            isValid = verifyPicker(isValid, corpoIndustryPicker, corpoIndustryChoice);
            if(corpoIndustryForm.getVisibility() == View.VISIBLE) isValid = verifyForm(isValid, corpoIndustryForm, corpoIndustryText);
            isValid = verifyPicker(isValid, corpoFrequencyPicker, corpoFrequencyChoice);
        }

        // Focuses the first failing view, if there is one, and resets the marker for the next run.
        checkFirstError();
        return isValid;
    }

    /**
     * Returns the incoming isValid unless the field is empty, so one failure carries through the
     * rest of the chain. The text is not trimmed, so a single space counts as filled in.
     */
    private boolean verifyForm(boolean isValid, BorderedFormLayout formLayout, EditText editText){
        if(editText.getText().toString().isEmpty()){
            formLayout.setError(getString(R.string.v4_signup_error_required));
            isValid = false;
            if(firstErroredField == null) firstErroredField = editText;
        }else{
            formLayout.setError("");
        }
        return isValid;
    }

    /**
     * Marks an unpicked choice (-1) with the error border and a picked one with the normal border
     * selector.
     */
    private boolean verifyPicker(boolean isValid, LinearLayout picker, int choice){
        if(choice == -1){
            picker.setBackground(getResources().getDrawable(R.drawable.border_error));
            isValid = false;
            if(firstErroredField == null) firstErroredField = picker;
        }else{
            picker.setBackground(getResources().getDrawable(R.drawable.v4_base_border_selector));
        }
        return isValid;
    }

    /**
     * Shows SignupActivity's values for one field type: NAME is first and last name, BIRTHDAY is
     * month, day and year. A slot's error goes on its form; an empty slot is left as it is.
     */
    public void fillField(FieldHolder.FieldType type, FieldHolder.Data[] values){
        EditText[] texts;
        BorderedFormLayout[] forms;
        switch (type) {
            case NAME: texts = new EditText[]{mTextFirstName, mTextLastName}; forms = new BorderedFormLayout[]{mFormFirstName, mFormLastName}; break;
            case BIRTHDAY: texts = new EditText[]{mTextMonth, mTextDay, mTextYear}; forms = new BorderedFormLayout[]{mFormMonth, mFormDay, mFormYear}; break;
            case PHONE: texts = new EditText[]{mTextPhone}; forms = new BorderedFormLayout[]{mFormPhone}; break;
            case EMAIL: texts = new EditText[]{mTextEmail}; forms = new BorderedFormLayout[]{mFormEmail}; break;
            case PASSWORD: texts = new EditText[]{mTextPassword}; forms = new BorderedFormLayout[]{mFormPassword}; break;
            // Other field types are ignored.
            default: return;
        }
        // Pairs values with fields by index, up to the shorter of the two arrays. For example, two
        // BIRTHDAY values fill month and day and leave the year as it is.
        for (int i = 0; i < texts.length && i < values.length; i++) {
            if (values[i] == null) continue;
            texts[i].setText(values[i].getText());
            forms[i].setError(values[i].getError());
        }
    }

    /**
     * Shows an email error set elsewhere and marks the field for the next checkFirstError, unless
     * an earlier field is already marked.
     */
    public void emailError(String error){
        mFormEmail.setError(error);
        if(firstErroredField == null) firstErroredField = mTextEmail;
    }

    /**
     * Same for the password field.
     */
    public void passwordError(String error){
        mFormPassword.setError(error);
        if(firstErroredField == null) firstErroredField = mTextPassword;
    }

    /**
     * Focusing a null marker does nothing, so calling this with no errors only resets the marker.
     */
    public void checkFirstError(){
        requestViewFocus(firstErroredField);
        firstErroredField = null;
    }


    private void requestViewFocus(final View view){
        requestViewFocus(view, -1);
    }

    /**
     * A cursorPosition of -1 selects all of the text, and any other value places the caret there.
     * The keyboard is shown only for text fields, so pickers just take focus.
     */
    private void requestViewFocus(final View view, int cursorPosition){
        if(view == null) return;
        view.requestFocus();
        if(view instanceof EditText) {
            EditText et = (EditText) view;
            if(cursorPosition == -1){
                et.selectAll();
            }else{
                et.setSelection(cursorPosition);
            }

            UITools.showKeyboard(getActivity(), et);
        }
    }

    private void setAddressText(String text) {
        mTextAddress.setText(text);
        // setText on an auto-complete field can start filtering and open suggestions, so the
        // drop-down is closed right after.
        mTextAddress.dismissDropDown();
    }

    /**
     * Outside checkout flow, the street line, city, state, zip and country must all be non-empty,
     * and the street line is then checked for digits and dashes before the store lookup. In
     * checkout flow the code goes straight to the last branch.
     */
    private void checkAvailability(){
        if(!mInCheckoutFlow && (mSelectedPlace == null || mSelectedAddressInfo[0].isEmpty()
                || mSelectedAddressInfo[1].isEmpty() || mSelectedAddressInfo[2].isEmpty()
                || mSelectedAddressInfo[3].isEmpty() || mSelectedAddressInfo[4].isEmpty())){
            // Loading is turned off because no storeResolve is started on this path.
            parent().showLoading(false);
            mFormAddress.setError(getString(R.string.address_alert_valid_title));
            requestViewFocus(mTextAddress);
        }else if(!mInCheckoutFlow && !Tools.containsDigit(mSelectedAddressInfo[0])){
            //street line without a house number: let the user confirm or edit it
            parent().showLoading(false);
            UITools.zennetraDialogTwo(getContext(), getString(R.string.alert_dialog),
                    getString(R.string.address_no_numbers, mSelectedAddressInfo[0]),
                    getString(R.string.address_alert_confirm), () -> {
                        Log.d(TAG, "Checking availability for " + mSelectedPlace.getFormattedFullAddress() + " at " + mSelectedPlace.getCoords());
                        parent().showLoading(true);
                        LatLng latLng = mSelectedPlace.getCoords();
                        parent().getZennetraService().storeResolve(latLng.latitude, latLng.longitude, true);
                    }, getString(R.string.address_alert_edit), () -> requestViewFocus(mTextAddress), null);
        }else if(!mInCheckoutFlow && mSelectedAddressInfo[0].contains("-")){
            //street line with a dash: let the user confirm or edit it, cursor placed after the dash
            parent().showLoading(false);
            // The Edit action puts the caret just after the first dash of the street line. For
            // "12-14 Main St", indexOf gives 2, so the caret goes to 3, or to the end of a shorter
            // typed field.
            int hyphenIndex = mSelectedAddressInfo[0].indexOf("-");
            UITools.zennetraDialogTwo(getContext(), getString(R.string.alert_dialog),
                    getString(R.string.address_dash_found, mSelectedAddressInfo[0]),
                    getString(R.string.address_alert_confirm), () -> {
                        Log.d(TAG, "Checking availability for " + mSelectedPlace.getFormattedFullAddress() + " at " + mSelectedPlace.getCoords());
                        parent().showLoading(true);
                        LatLng latLng = mSelectedPlace.getCoords();
                        parent().getZennetraService().storeResolve(latLng.latitude, latLng.longitude, true);
                    }, getString(R.string.address_alert_edit), () -> requestViewFocus(mTextAddress, Math.min(hyphenIndex + 1, mTextAddress.length())), null);
        }else{
            // Looks up the store for the held place's coordinates, with loading shown while it
            // runs.
            Log.d(TAG, "Checking availability for " + mSelectedPlace.getFormattedFullAddress() + " at " + mSelectedPlace.getCoords());
            parent().showLoading(true);
            LatLng latLng = mSelectedPlace.getCoords();
            parent().getZennetraService().storeResolve(latLng.latitude, latLng.longitude, true);
        }
    }

    /**
     * userSelect is set only by a touch, so selections from setSelection or from layout are
     * ignored. The flag is cleared after one use.
     */
    public class SpinnerInteractionListener implements AdapterView.OnItemSelectedListener, View.OnTouchListener{
        boolean userSelect = false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            userSelect = true;
            // Returning false lets the spinner handle the touch itself and open its drop-down.
            return false;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if(userSelect){
                selectSpinnerOption(position);
                userSelect = false;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Keeps its own copy of the labels and inflates a fresh row on each call. The closed spinner
     * shows a country title above the chosen name, while drop-down rows show only the name.
     */
    private class CountrySpinnerAdapter extends ArrayAdapter<String>{
        List<String> mFilterOptions;

        private CountrySpinnerAdapter(Context context, int resource, List<String> objects){
            super(context, resource, objects);
            mFilterOptions = new ArrayList<>(objects);
        }

        @Override
        public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.v4_spinner_dropdown, parent,false);
            TextView text = (TextView) row.findViewById(R.id.v4_spinner_text);

            text.setText(mFilterOptions.get(position));

            return row;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.v4_spinner_base, parent,false);
            TextView title = (TextView) row.findViewById(R.id.v4_spinner_base_title);
            TextView text = (TextView) row.findViewById(R.id.v4_spinner_base_text);

            title.setText(getString(R.string.v4_spinner_title_country));
            text.setText(mFilterOptions.get(position));

            return row;
        }
    }

    @Override
    public void onTextClear() {
        // Same reset as the address field's clear listener.
        clearAddress();
    }

    /**
     * The place picked in the Places screen becomes the held address, as geocode would leave it.
     */
    @Override
    public void onPlaceOk(Address address) {
        // A null or empty place leaves the held state alone here, but updateAddressFields then
        // goes to clearAddress, which wipes the held state anyway.
        if (address != null && !address.isAddressNull()) {
            mAddress = address;
            mSelectedPlace = address;
            mSelectedAddressInfo = placeInfo(address);
            mSelectedCoords = address.getCoords();
        }
        updateAddressFields(address);
    }

    /**
     * Street line, city, state, zip and country, in the order checkAvailability reads them.
     */
    private static String[] placeInfo(Address a) {
        return new String[]{a.getAddress1() == null ? "" : a.getAddress1(), a.getCity() == null ? "" : a.getCity(),
                a.getState() == null ? "" : a.getState(), a.getZip() == null ? "" : a.getZip(),
                a.getCountryCode() == null ? "" : a.getCountryCode()};
    }

    /**
     * With a usable address, the fields are filled and the secondary fields are shown. Otherwise
     * clearAddress runs, which also sets mAddress and mSelectedPlace to null.
     */
    public void updateAddressFields(com.zennetra.Zennetra.model.Address address) {
        if(address != null && !address.isAddressNull()){
            setAddressText(address.getAddress1());
            mTextAddress2.setText(address.getAddress2());
            mTextCity.setText(address.getCity());
            mTextState.setText(address.getState());
            mTextZip.setText(address.getZip());
            mFormAddress2.setVisibility(View.VISIBLE);
            mFormCity.setVisibility(View.VISIBLE);
            mFormState.setVisibility(View.VISIBLE);
            mFormZip.setVisibility(View.VISIBLE);
        }else{
            clearAddress();
            mFormAddress2.setVisibility(View.GONE);
            mFormCity.setVisibility(View.GONE);
            mFormState.setVisibility(View.GONE);
            mFormZip.setVisibility(View.GONE);
        }
    }

    public void keysDismissed() {

    }

    /**
     * mSelectedAddressInfo is not reset, but with mSelectedPlace null, checkAvailability still
     * treats the address as blank.
     */
    public void clearAddress() {
        setAddressText("");
        mTextAddress2.setText("");
        mTextCity.setText("");
        mTextState.setText("");
        mTextZip.setText("");
        mFormAddress2.setVisibility(View.GONE);
        mFormCity.setVisibility(View.GONE);
        mFormState.setVisibility(View.GONE);
        mFormZip.setVisibility(View.GONE);
        mAddress = null;
        mSelectedPlace = null;
        mSelectedCoords = new LatLng(0,0);
    }

    /**
     * Enables or disables the switch and does not change whether it is checked. Enabling also
     * wires the pickers; disabling leaves any listeners already set.
     */
    public void setCorpoSwitchChecked(boolean isChecked){
        if(isChecked){
            corpoSwitch.setEnabled(true);
            setupCorpoViews();
        }else{
            corpoSwitch.setEnabled(false);
        }
    }

    /**
     * Does nothing while App has no corporate options. Otherwise each picker opens
     * CorpoOptionsActivity with its title and option list, under request codes 1, 2 and 3, which
     * onActivityResult maps back.
     */
    private void setupCorpoViews(){
        Log.d(TAG, "setupcorpoviews");
        CorporateOptions options = App.get().getCorporateOptions();
        if(options != null){
            corpoJobTitlePickerTitle.setText("");
            corpoJobTitlePickerTitle.setVisibility(View.GONE);
            corpoJobTitlePickerText.setText(R.string.v4_signup_corpo_job_title);
            corpoJobTitlePicker.setOnClickListener(v -> {
                Intent intent = new Intent(getContext(), CorpoOptionsActivity.class);
                intent.putExtra("title", getString(R.string.v4_signup_corpo_job_title));
                intent.putParcelableArrayListExtra("options", options.jobs);
                startActivityForResult(intent, 1);
            });

            corpoIndustryPickerTitle.setText("");
            corpoIndustryPickerTitle.setVisibility(View.GONE);
            corpoIndustryPickerText.setText(R.string.v4_signup_corpo_industry);
            corpoIndustryPicker.setOnClickListener(v -> {
                Intent intent = new Intent(getContext(), CorpoOptionsActivity.class);
                intent.putExtra("title", getString(R.string.v4_signup_corpo_industry));
                intent.putParcelableArrayListExtra("options", options.industries);
                startActivityForResult(intent, 2);
            });

            corpoFrequencyPickerTitle.setText("");
            corpoFrequencyPickerTitle.setVisibility(View.GONE);
            corpoFrequencyPickerText.setText(R.string.v4_signup_corpo_frequency);
            corpoFrequencyPicker.setOnClickListener(v -> {
                Intent intent = new Intent(getContext(), CorpoOptionsActivity.class);
                intent.putExtra("title", getString(R.string.v4_signup_corpo_frequency));
                intent.putParcelableArrayListExtra("options", options.frequencies);
                startActivityForResult(intent, 3);
            });
        }
    }

    /**
     * Stores the option id and shows the picker's title over the chosen text. A title equal to
     * "other" in any letter case shows the free-text field and focuses it 200 ms later.
     */
    private void updateJobOption(CorpoOption option){
        corpoJobChoice = option.getId();
        corpoJobTitlePickerTitle.setVisibility(View.VISIBLE);
        corpoJobTitlePickerTitle.setText(R.string.v4_signup_corpo_job_title);
        corpoJobTitlePickerText.setText(option.getTitle());
        if("other".equalsIgnoreCase(option.getTitle())){
            corpoJobTitleForm.setVisibility(View.VISIBLE);
            delayed(() -> {
                corpoJobTitleText.requestFocus();
                UITools.showKeyboard(getActivity(), corpoJobTitleText);
            }, 200);
        }else{
            corpoJobTitleForm.setVisibility(View.GONE);
        }
        // Called only to reset the error border; its return value is ignored.
        verifyPicker(false, corpoJobTitlePicker, corpoJobChoice);
    }

    private void updateIndustryOption(CorpoOption option){
        corpoIndustryChoice = option.getId();
        corpoIndustryPickerTitle.setVisibility(View.VISIBLE);
        corpoIndustryPickerTitle.setText(R.string.v4_signup_corpo_industry);
        corpoIndustryPickerText.setText(option.getTitle());
        if("other".equalsIgnoreCase(option.getTitle())){
            corpoIndustryForm.setVisibility(View.VISIBLE);
            delayed(() -> {
                corpoIndustryText.requestFocus();
                UITools.showKeyboard(getActivity(), corpoIndustryText);
            }, 200);
        }else{
            corpoIndustryForm.setVisibility(View.GONE);
        }
        verifyPicker(false, corpoIndustryPicker, corpoIndustryChoice);
    }

    /**
     * Frequency has no "other" free-text field, so only the id, title and border are updated.
     */
    private void updateFrequencyOption(CorpoOption option){
        corpoFrequencyChoice = option.getId();
        corpoFrequencyPickerTitle.setVisibility(View.VISIBLE);
        corpoFrequencyPickerTitle.setText(R.string.v4_signup_corpo_frequency);
        corpoFrequencyPickerText.setText(option.getTitle());
        verifyPicker(false, corpoFrequencyPicker, corpoFrequencyChoice);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is passed to PlaceTools first. Place results come back to this fragment
        // through onPlaceOk.
        PlaceTools.onActivityResult(this, requestCode, resultCode, data);
        // Only RESULT_OK results with a non-null option update a picker, so a cancelled picker
        // keeps its previous choice.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    CorpoOption jobUpdate = (CorpoOption) data.getParcelableExtra("options_result");
                    if(jobUpdate != null) updateJobOption(jobUpdate);
                    break;
                case 2:
                    CorpoOption industryUpdate = (CorpoOption) data.getParcelableExtra("options_result");
                    if(industryUpdate != null) updateIndustryOption(industryUpdate);
                    break;
                case 3:
                    CorpoOption frequencyUpdate = (CorpoOption) data.getParcelableExtra("options_result");
                    if(frequencyUpdate != null) updateFrequencyOption(frequencyUpdate);
                    break;
            }
        }
    }

}
