/*
 * Shows a text box for either a gift message or delivery notes, prefilled from the cart, with a
 * live countdown of remaining characters out of 250. The newInstance flag picks which cart field
 * seeds the box and whether the gifting disclaimer is visible. A TextWatcher recomputes the
 * countdown after every edit, and the keyboard is requested on each resume. The typed text is only
 * read back through getDeliveryMessage; nothing here writes it to the cart.
 */
package com.zennetra.Zennetra.activities.checkout.finalize;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.transition.Slide;
import androidx.fragment.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zennetra.Zennetra.App;
import com.zennetra.Zennetra.R;

public class MessageFragment extends Fragment {
    /**
     * Starting value of the countdown and the base each remaining count is subtracted from.
     */
    private static final int MAX_MESSAGE_CHAR = 250;
    public static final String IS_GIFT_MESSAGE = "is_gift_message";
    private boolean mIsAGift;
    private EditText mDeliveryMessage;
    private TextView mCharacterCount;

    /**
     * The flag travels in the arguments Bundle, which the framework restores with the fragment, so
     * onCreate reads it back from there.
     */
    public static MessageFragment newInstance(boolean isGiftMessage) {
        MessageFragment fragment = new MessageFragment();
        Bundle args = new Bundle();
        args.putBoolean(MessageFragment.IS_GIFT_MESSAGE, isGiftMessage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null){
            mIsAGift = getArguments().getBoolean(MessageFragment.IS_GIFT_MESSAGE, false); // Identify what message type was intended.
        }
        setEnterTransition(new Slide(Gravity.TOP));
        setExitTransition(new Slide(Gravity.BOTTOM));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.v4_delivery_message_fragment, container, false);
        mDeliveryMessage = (EditText) view.findViewById(R.id.message_input); // Used to input and save message text.
        // The watcher is added before the prefill near the end of this method, so setting saved
        // text fires afterTextChanged and the counter reflects the saved length rather than 250;
        // mCharacterCount must be assigned before that setText or the update would hit null.
        mDeliveryMessage.addTextChangedListener(new TextWatcher() {//Used to track changes and update the remaining character count
            public void afterTextChanged(Editable s) {
                updateMessageCounter(s.length());
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }
        });
        mCharacterCount = (TextView) view.findViewById(R.id.character_counter); // Displays the remaining number of characters.
        mCharacterCount.setText(this.getString(R.string.v4_character_count, MessageFragment.MAX_MESSAGE_CHAR));
        if (mIsAGift) {
            view.findViewById(R.id.alpha_numeric_warning).setVisibility(View.VISIBLE); // Displays disclaimer for gifting.
        } else {
            view.findViewById(R.id.alpha_numeric_warning).setVisibility(View.GONE);
        }
        String message; // Previously saved message text, if any.
        if (mIsAGift) {
            message = App.get().getCart().getGiftingModel().getGiftMessage();
        } else {
            message = App.get().getCart().getDeliveryNotes();
        }
        // Null or empty saved text leaves the box blank and the counter at its initial 250.
        if (message != null && !message.isEmpty()) {
            mDeliveryMessage.setText(message);
        }
        return view;
    }

    /**
     * The keyboard is requested only if the view actually takes focus; SHOW_IMPLICIT makes it a
     * non-forced request.
     */
    public void showSoftKeyboard(View v) {
        if (v.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        showSoftKeyboard(mDeliveryMessage);
    }

    /**
     * Reads the live text, so onCreateView must have run first; before that mDeliveryMessage is
     * null.
     */
    public String getDeliveryMessage() { // This is in case another Class wanted the value of the message text.
        return this.mDeliveryMessage.getText().toString();
    }

    private void updateMessageCounter(int messageLength) {//Updates countdown for available characters.
        // Example: 243 characters leaves 7, shown in red because it is below 10; 240 characters
        // leaves 10 and uses the normal colour.
        int charCount = this.MAX_MESSAGE_CHAR - messageLength;
        this.mCharacterCount.setText(this.getString(R.string.v4_character_count, charCount));
        if (charCount < 10) {
            this.mCharacterCount.setTextColor(this.getResources().getColor(R.color.v4_zennetra_red));
        } else {
            this.mCharacterCount.setTextColor(this.getResources().getColor(R.color.v4_outer_space));
        }
    }
}
