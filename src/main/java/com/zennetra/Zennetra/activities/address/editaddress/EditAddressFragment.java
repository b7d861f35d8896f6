/*
 * Form for changing an existing address: newInstance stores the address and display flags as
 * fragment arguments. On save, the field values are copied into mAddress and passed to the host
 * activity's updateAddress.
 */
package com.zennetra.Zennetra.activities.address.editaddress;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.model.Address;
import com.zennetra.Zennetra.util.Tools;

public class EditAddressFragment extends BaseEditAddressFragment {
    private static final String TAG = EditAddressFragment.class.getName();

    /**
     * Argument keys: found_address, show_default_switch, display_in_gift_context,
     * limit_address_edit.
     */
    public static EditAddressFragment newInstance(Address address, boolean showSwitch, boolean displayInGiftContext, boolean shouldLimitAddressEdit) {
        EditAddressFragment fragment = new EditAddressFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable("found_address", address);
        bundle.putBoolean("show_default_switch", showSwitch);
        bundle.putBoolean("display_in_gift_context", displayInGiftContext);
        bundle.putBoolean("limit_address_edit", shouldLimitAddressEdit);
        fragment.setArguments(bundle);

        return fragment;
    }


    @Override
    public void onSaveButtonClick() {
        // Assumes the host is EditAddressActivity; any other host throws ClassCastException.
        EditAddressActivity callerActivity = (EditAddressActivity) getContext();

        // Refreshes mAddress first, so the update sends what is in the fields now.
        getChangedAddressData();

        // now ask for the async update of the address
        callerActivity.updateAddress(mAddress);
    }

    @Override
    public Address getAddressData() {
        getChangedAddressData();
        return mAddress;
    }

    /**
     * In gift context a single full-name field is split on whitespace: "  Mary Ann  Smith " gives
     * first name "Mary" and last name "Ann Smith". Blank input splits to one empty string, so both
     * names become empty.
     */
    public void getChangedAddressData() {
        //get the address information
        if (mDisplayInGiftContext) {
            String[] names = mTextGiftFullName.getText().toString().trim().split("\\s+");
            mAddress.first_name = names[0];
            String lastName = "";

            for (int i = 1; i < names.length; i++) {
                if (!lastName.isEmpty()) lastName += " ";

                lastName += names[i];
            }

            mAddress.last_name = lastName;
        } else {
            mAddress.first_name = mTextFirstName.getText().toString();
            mAddress.last_name  = mTextLastName.getText().toString();
        }

        mAddress.company      = mTextCompany.getText().toString();
        mAddress.address1     = mTextAddress1.getText().toString();
        mAddress.address2     = mTextAddress2.getText().toString();
        mAddress.city         = mTextCity.getText().toString();

        mAddress.state        = mTextState.getText().toString();
        mAddress.zip          = mTextPostal.getText().toString();

        //Get code from country picked
        mAddress.country_code = Tools.getCountryCode(mTextCountry.getText().toString());

        Log.d(TAG, mAddress.country_code);

        // The main phone field is used only when it is visible and not empty; otherwise the gift
        // phone field is read.
        if(mTextPhone.getVisibility() == View.VISIBLE &&
                mTextPhone.getText() != null &&
                !mTextPhone.getText().toString().isEmpty()
                )
        {
            mAddress.phone = Tools.getUnFormattedPhoneString(mTextPhone);
        } else {
            mAddress.phone = Tools.getUnFormattedPhoneString(mTextGiftPhone);
        }
    }

    @Override
    public int getSaveButtonText() {
        return R.string.edit_address_save_button;
    }
}
