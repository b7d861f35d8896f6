/*
 * Collects gifting details: a gift message with a live remaining-character counter, the sender's
 * name, and the sender's phone, formatted as it is typed. For orders that are not shipped, it also
 * offers a spinner that chooses who schedules delivery. The pickup flag selects the spinner item
 * layout, and the shipping flag hides the spinner entirely. Choosing the second spinner entry asks
 * the host activity to open delivery scheduling for the stored store id, while the first entry
 * clears the cart's selected delivery times. The host reads results through the getters,
 * validateData and getGiftType, which all use view fields and so need onCreateView to have run.
 */
package com.zennetra.Zennetra.activities.gifting;

import android.os.Bundle;
import com.google.android.material.textfield.TextInputEditText;
import androidx.fragment.app.Fragment;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zennetra.Zennetra.App;
import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.analytics.AnalyticsHelper;
import com.zennetra.Zennetra.analytics.ApHelper;
import com.zennetra.Zennetra.customviews.BorderedFormLayout;
import com.zennetra.Zennetra.model.GiftingModel;
import com.zennetra.Zennetra.util.Tools;

import java.util.regex.Matcher;

public class MoreGiftingInfoFragment extends Fragment {

    /**
     * Set as the root view's tag in onCreateView.
     */
    private String TAG = MoreGiftingInfoFragment.class.getName();

    private static final String IS_PICKUP = "is_pickup";
    private static final String STORE_ID = "store_id";
    private static final String IS_SHIPPING = "is_shipping";

    private EditText mGiftMessage;
    private TextView mCharacterCount;
    /**
     * The counter only displays 250 minus the current length. Nothing here blocks longer text, so
     * 260 characters shows -10.
     */
    private static final int MAX_MESSAGE_CHAR = 250;

    private boolean mIsPickup;
    private int mStoreId;
    private boolean mIsShipping = false;

    private Spinner mSpinner;
    private ArrayAdapter<String> mSpinnerAdapter;
    private BorderedFormLayout mSenderNameForm;
    private BorderedFormLayout mSenderPhoneForm;

    private TextInputEditText mSenderPhoneInput;
    private TextInputEditText mSenderNameInput;

    private ScrollView mScrollView;

    public MoreGiftingInfoFragment() {
    }

    public static MoreGiftingInfoFragment newInstance(boolean isPickUp, int storeid, boolean isShipping) {
        MoreGiftingInfoFragment fragment = new MoreGiftingInfoFragment();
        Bundle args = new Bundle();
        args.putBoolean(IS_PICKUP, isPickUp);
        args.putBoolean(IS_SHIPPING, isShipping);
        args.putInt(STORE_ID, storeid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mIsPickup = getArguments().getBoolean(IS_PICKUP, false);
            mIsShipping = getArguments().getBoolean(IS_SHIPPING, false);
            mStoreId = getArguments().getInt(STORE_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_more_gifting_options, container, false);
        v.setTag(TAG);
        mScrollView = (ScrollView) v.findViewById(R.id.gift_scroll_view);
        mGiftMessage = (EditText) v.findViewById(R.id.message_input);
        mGiftMessage.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit, so the counter always reflects the current length.
                updateMessageCounter(editable.length());
            }
        });

        mCharacterCount = (TextView) v.findViewById(R.id.character_counter);
        // Shows the full 250 before anything is typed.
        mCharacterCount.setText(getString(R.string.v4_character_count, MAX_MESSAGE_CHAR));
        mSenderNameInput = (TextInputEditText) v.findViewById(R.id.sender_from_text);
        mSenderPhoneInput = (TextInputEditText) v.findViewById(R.id.sender_phone_text);
        // The watcher inserts separators as the user types; getSenderPhone strips them through
        // Tools.
        mSenderPhoneInput.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        mSenderNameForm = (BorderedFormLayout) v.findViewById(R.id.sender_from_form);
        mSenderPhoneForm = (BorderedFormLayout) v.findViewById(R.id.sender_phone_form);
        mSpinner = (Spinner) v.findViewById(R.id.gift_schedule_spinner);

        mSpinner.setVisibility(mIsShipping ? View.GONE : View.VISIBLE);

        if (!mIsShipping) {
            mSpinner.setOnItemSelectedListener(null);

            if (mIsPickup) {
                // Both item layouts must contain a text view with id gift_delivery_option, since
                // the adapter writes each entry's text there.
                mSpinnerAdapter = new ArrayAdapter<>(getContext(), R.layout.v4_gifting_pickup_spinner_item_layout, R.id.gift_delivery_option);
            } else {
                mSpinnerAdapter = new ArrayAdapter<>(getContext(), R.layout.v4_gifting_delivery_spinner_item_layout, R.id.gift_delivery_option);
            }
            mSpinnerAdapter.setDropDownViewResource(R.layout.v4_gifting_delivery_spinner_dropdown_layout);
            // Entry order matters: index 0 means the recipient schedules and index 1 means the
            // sender schedules. onItemSelected, resetSpinner and getGiftType all rely on these
            // indexes.
            mSpinnerAdapter.add(getString(R.string.v4_schedule_by_recipient_text));
            mSpinnerAdapter.add(getString(R.string.v4_schedule_for_recipient_text));
            mSpinner.setAdapter(mSpinnerAdapter);

            mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    AnalyticsHelper.INSTANCE.gaGiftingScheduling(getContext());
                    // Only position 1 opens the schedule screen; any other position clears the
                    // cart's delivery times.
                    if (position == 1) {
                        showSchedule();
                    } else {
                        //schedule by recipient; clear selected delivery times
                        App.get().getCart().clearSelectedDeliveryTimes();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        // Mark views holding personal data as sensitive
        ApHelper.INSTANCE.markViewAsSensitive(mSenderNameInput, mSenderPhoneInput, mGiftMessage);

        return v;
    }

    /**
     * The host must be a MoreGiftingInfoActivity or the cast fails.
     */
    private void showSchedule() {
        ((MoreGiftingInfoActivity) getActivity()).openScheduleDelivery(mStoreId);
    }

    /**
     * The counter turns red below 10 remaining. For example, 241 characters leaves 9 and shows
     * red, while 240 leaves 10 and keeps the normal color.
     */
    private void updateMessageCounter(int i) {
        int counter = MAX_MESSAGE_CHAR - i;
        mCharacterCount.setText(getString(R.string.v4_character_count, counter));
        if (counter < 10) {
            mCharacterCount.setTextColor(getResources().getColor(R.color.v4_zennetra_red));
        } else {
            mCharacterCount.setTextColor(getResources().getColor(R.color.v4_outer_space));
        }
    }

    public String getGiftMessage() {
        return mGiftMessage.getText().toString();
    }

    public String getFromText() {
        return mSenderNameInput.getText().toString();
    }

    public String getSenderPhone() {
        return Tools.getUnFormattedPhoneString(mSenderPhoneInput);
    }

    public void setFromDefaultText(String textFrom) {
        mSenderNameInput.setText(textFrom);
    }

    /**
     * Both checks always run, and each sets its own form error, so both errors can show at once.
     * The phone check matches Patterns.PHONE against the raw text, including any separators the
     * formatting watcher inserted. The method returns false if either check fails.
     */
    public boolean validateData() {
        boolean isValid = true;

        if (mSenderNameInput == null || mSenderNameInput.getText().toString().isEmpty()) {
            isValid = false;
            mSenderNameForm.setError(getString(R.string.from_error_message));
        }

        Matcher matcher = Patterns.PHONE.matcher(mSenderPhoneInput.getText());
        if (!matcher.matches()) {
            isValid = false;
            mSenderPhoneForm.setError(getString(R.string.phone_error_message));
        }

        return isValid;

    }

    /**
     * Selecting position 0 means the recipient schedules; if the selection actually changes, the
     * item listener fires.
     */
    public void resetSpinner() {
        mSpinner.setSelection(0);
    }

    public GiftingModel.GiftType getGiftType() {
        // Any position other than 0 counts as sender-scheduled. That includes the spinner's
        // no-selection value of -1 when no adapter was set, as in the shipping case.
        if(mSpinner.getSelectedItemPosition() != 0) {
            return GiftingModel.GiftType.GIFT_TYPE_SCHEDULED_BY_SENDER;
        } else {
            return GiftingModel.GiftType.GIFT_TYPE_SCHEDULED_BY_RECIPIENT;
        }
    }

    /**
     * Clears both the error text and the error-enabled flag on each form; call this before
     * validating again.
     */
    public void clearErrors() {
        mSenderPhoneForm.setError(null);
        mSenderPhoneForm.setErrorEnabled(false);

        mSenderNameForm.setError(null);
        mSenderNameForm.setErrorEnabled(false);
    }

    /**
     * Returns false until the view exists. A negative direction checks upward and a positive
     * direction checks downward.
     */
    public boolean canScrollVertically(int direction) {
        return mScrollView != null && mScrollView.canScrollVertically(direction);
    }

    /**
     * Does nothing until the view exists. direction is a View focus constant such as FOCUS_UP or
     * FOCUS_DOWN.
     */
    public void fullScroll(int direction) {
        if (mScrollView != null) {
            mScrollView.fullScroll(direction);
        }
    }
}
