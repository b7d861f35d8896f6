/*
 * Builds the onboarding slide that shows the user's located address or, without one, a prompt to
 * enter it. onCreate reads the address from App once and decides both the shown text and whether
 * it counts as found. onCreateView uses that flag to pick the intro text and to hide the
 * change-address button when nothing was found.
 */
package com.zennetra.Zennetra.activities.boot;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zennetra.Zennetra.App;
import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.model.Address;

public class OnboardingSlideFragment extends Fragment {

    public static final String TAG = OnboardingSlideFragment.class.getCanonicalName();

    private TextView mAddressBox;
    /**
     * Starts empty so that a null App address, or one flagged by isAddressNull, falls through to
     * the prompt branch in onCreate.
     */
    private String mAddressString = "";
    private Button mChangeAddressButton;
    private Button mLogInButton;
    private TextView mIntroText;
    private boolean mEstimatedAddress;

    public OnboardingSlideFragment() {
        // required no-argument constructor
    }

    public static OnboardingSlideFragment newInstance(int sectionNumber) {
        OnboardingSlideFragment fragment = new OnboardingSlideFragment();
        Bundle args = new Bundle();
        args.putInt("slideNum", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Address tmpAddress = App.get().getUserLocation();
        if (tmpAddress != null) {
            if (!tmpAddress.isAddressNull()) {
                mAddressString = tmpAddress.getFormattedFullAddress();
            }
        }

        // An address counts as found only if its formatted text contains a comma. The first comma
        // becomes a line break, so "A, B, C" shows as "A" with " B, C" on the next line.
        if (!mAddressString.isEmpty() && mAddressString.contains(",")) {
            mEstimatedAddress = true;
            mAddressString = mAddressString.replaceFirst(",", "\n");
        } else {
            mEstimatedAddress = false;
            // A formatted address with no comma is discarded here too, so the slide treats it
            // exactly like having no address.
            mAddressString = getActivity().getString(R.string.onboard_enter_address);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_onboarding_slide_4, container, false);

        mAddressBox = (TextView) view.findViewById(R.id.onboard_found_address);
        mChangeAddressButton = (Button) view.findViewById(R.id.onboard_change_address);
        mLogInButton = (Button) view.findViewById(R.id.onboard_login);
        mIntroText = (TextView) view.findViewById(R.id.onboard_intro_confirm_address);

        mAddressBox.setText(mAddressString);

        // The flag was fixed in onCreate, which runs once per fragment instance, so a recreated
        // view keeps the decision made at creation.
        if (!mEstimatedAddress) {
            mChangeAddressButton.setVisibility(View.GONE);
            mIntroText.setText(getString(R.string.onboard_intro_text_no_address));
        } else {
            mIntroText.setText(getString(R.string.onboard_intro_text_found));
        }

        return view;
    }
}
