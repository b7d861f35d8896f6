/*
 * Address form for creating a new address, built on BaseEditAddressFragment, which holds the form
 * fields and option flags used here. newInstance stores the address and five flags in the
 * arguments bundle. On save, the street line is checked: if it has no digit, or if it contains a
 * dash, a two-button dialog lets the user save anyway or go back and edit. Confirming, or passing
 * both checks, reads the form through getAddressData and hands the Address to
 * EditAddressActivity.saveAddress.
 */
package com.zennetra.Zennetra.activities.address.editaddress;

import android.os.Bundle;

import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.analytics.AnalyticsHelper;
import com.zennetra.Zennetra.model.Address;
import com.zennetra.Zennetra.util.Tools;
import com.zennetra.Zennetra.util.UITools;

public class CreateNewAddressFragment extends BaseEditAddressFragment {

    private static final String TAG = CreateNewAddressFragment.class.getName();

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment CreateNewAddressFragment.
     */
    public static CreateNewAddressFragment newInstance(Address address, boolean showDefault, boolean hideCountry, boolean limitAddressEdit, boolean giftContext, boolean fromCheckout) {
        CreateNewAddressFragment fragment = new CreateNewAddressFragment();
        Bundle args = new Bundle();
        // Each option goes into the arguments under its own key, so it survives the fragment being
        // recreated.
        args.putParcelable("found_address", address);
        args.putBoolean("show_default_switch", showDefault);
        args.putBoolean("hide_country", hideCountry);
        args.putBoolean("limit_address_edit", limitAddressEdit);
        args.putBoolean("display_in_gift_context", giftContext);
        args.putBoolean("from_checkout", fromCheckout);
        fragment.setArguments(args);
        return fragment;
    }

    public CreateNewAddressFragment() {
        // Required empty public constructor
    }

    @Override
    public void onStart() {
        super.onStart();
        // The analytics screen name depends on whether the form was opened from checkout.
        String screenName = mFromCheckout ? "Checkout Address" : "New Address";
        AnalyticsHelper.INSTANCE.gaAddressViewOnLoad(getActivity(), screenName);
    }

    @Override
    public void onSaveButtonClick() {
        // Read only for the checks; saveNewAddress reads the form again, so what is saved is what
        // the fields hold when the user confirms.
        Address address = getAddressData();
        int dashIndex;

        // A street line with no digit at all gets the first dialog; its edit action calls
        // requestFormFocusOnTextAddress with -1.
        if (!Tools.containsDigit(address.address1)) {
            UITools.zennetraDialogTwo(getContext(), getString(R.string.alert_dialog),
                    getString(R.string.address_no_numbers, address.address1), getString(R.string.address_alert_confirm),
                    new Runnable() {
                        @Override
                        public void run() {
                            saveNewAddress();
                        }
                    },
                    getString(R.string.address_alert_edit), new Runnable() {
                        @Override
                        public void run() {
                            requestFormFocusOnTextAddress(-1);
                        }
                    }, null);
        } else if (address.address1.contains("-")) {
            dashIndex = address.address1.indexOf("-");
            // Copied into a final local so the anonymous Runnable can capture it. Example: "12-B
            // Main" has the dash at index 2, so the edit action puts the cursor at 3, just after
            // it.
            final int finalDashIndex = dashIndex;
            UITools.zennetraDialogTwo(getContext(), getString(R.string.alert_dialog),
                    getString(R.string.address_dash_found, address.address1), getString(R.string.address_alert_confirm),
                    new Runnable() {
                        @Override
                        public void run() {
                            saveNewAddress();
                        }
                    }, getString(R.string.address_alert_edit),
                    new Runnable() {
                        @Override
                        public void run() {
                            requestFormFocus(mTextAddress1, finalDashIndex + 1, mFormAddress1);
                        }
                    }, null);
        } else {
            saveNewAddress();
        }
    }

    private void saveNewAddress() {
        final Address address = getAddressData();
        // The hosting context must be an EditAddressActivity or this cast throws
        // ClassCastException.
        EditAddressActivity activity = (EditAddressActivity) getContext();
        activity.saveAddress(address, true);
    }

    @Override
    public Address getAddressData() {
        Address address = new Address();
        if (mDisplayInGiftContext) {
            // The single full-name field is split on runs of whitespace: "Ann Marie Lee" gives
            // first name "Ann" and last name "Marie Lee". One word leaves the last name empty, and
            // an empty field gives an empty first name.
            String[] names = mTextGiftFullName.getText().toString().trim().split("\\s+");
            address.first_name = names[0];

            StringBuilder lastName = new StringBuilder("");
            for (int i = 1; i < names.length; i++) {
                // The space goes only between parts, so the last name never starts with one.
                if (!lastName.toString().isEmpty()) {
                    lastName.append(" ");
                }
                lastName.append(names[i]);
            }
            address.last_name = lastName.toString();
        } else {
            address.first_name = mTextFirstName.getText().toString();
            address.last_name = mTextLastName.getText().toString();
        }

        address.address1 = mTextAddress1.getText().toString();
        address.address2 = mTextAddress2.getText().toString();
        address.city = mTextCity.getText().toString();
        address.state = mTextState.getText().toString();
        address.zip = mTextPostal.getText().toString();
        address.country_code = mTextCountry.getText().toString();
        // The main phone field wins when it has text; otherwise the gift phone field is used.
        if (mTextPhone.getText() != null && !mTextPhone.getText().toString().isEmpty()) {
            address.phone = Tools.getUnFormattedPhoneString(mTextPhone);
        } else {
            address.phone = Tools.getUnFormattedPhoneString(mTextGiftPhone);
        }
        address.company = mTextCompany.getText().toString();

        if (mAddress != null) {
            // Coordinates are copied from the existing address only when non-zero, so 0 is treated
            // as unset and not carried over.
            if (mAddress.latitude != 0) {
                address.latitude = mAddress.latitude;
            }
            if (mAddress.longitude != 0) {
                address.longitude = mAddress.longitude;
            }
        }

        if (mShowDefaultSwitch) {
            address.is_default_delivery = mDefaultSwitch.isChecked();
        } else {
            // Without the switch, a new address is always the default delivery address.
            address.is_default_delivery = true;
        }

        return address;
    }


    @Override
    public int getSaveButtonText() {
        // String resource ID for the save button label.
        return R.string.new_address_save_button;
    }
}
