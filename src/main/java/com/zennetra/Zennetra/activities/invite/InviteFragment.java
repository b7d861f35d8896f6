/*
 * Displays an invite promo code received through the arguments. A copy icon puts the code on the
 * clipboard and confirms with a toast, and a terms label opens the web terms page.
 * updateInviteString lets the host replace the code after creation. Both the click handlers and
 * updateInviteString read the shared mInvitePromoCodeString field, so a replaced code is the one
 * that gets copied.
 */
package com.zennetra.Zennetra.activities.invite;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennetra.Zennetra.Constants;
import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.util.NavTools;
import com.zennetra.Zennetra.util.UITools;

public class InviteFragment extends Fragment {
    /**
     * Set as the root view's tag so the view can be identified later.
     */
    private static final String TAG = "com.zennetra.Zennetra.activities.invite.InviteFragment";

    private static final String INVITE_CODE = "invite_code";
    private String mInvitePromoCodeString;
    private TextView mCode;
    private ImageView mCopyCode;
    private TextView mTerms;

    public InviteFragment() {

    }

    public static InviteFragment newInstance(String code) {
        InviteFragment fragment = new InviteFragment();
        Bundle args = new Bundle();
        args.putString(INVITE_CODE, code);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mInvitePromoCodeString = getArguments().getString(INVITE_CODE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.invite_fragment, container, false);

        view.setTag(TAG);
        mCode = (TextView) view.findViewById(R.id.invite_share_code);
        mCopyCode = (ImageView) view.findViewById(R.id.invite_share_copy_code);
        mTerms = (TextView) view.findViewById(R.id.invite_share_terms);
        // The text may be null if no code was passed, leaving the field empty.
        mCode.setText(mInvitePromoCodeString);

        mCopyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // Reads the field at click time, so a code set later through updateInviteString is
                // the one copied. The first argument is only the clip's user-visible label.
                ClipData clip = ClipData.newPlainText("Zennetra Invite Code", mInvitePromoCodeString);
                clipboard.setPrimaryClip(clip);
                UITools.shortToast(getContext(), "Copied code to clipboard");
            }
        });

        mTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NavTools.openWebPage(getContext(), Constants.WEB_TERMS(), true);
            }
        });
        return view;
    }


    /**
     * A null code is ignored and the previous code stays. Because mCode is used, call this only
     * after onCreateView has run.
     */
    public void updateInviteString(String inviteCode) {
        if (inviteCode != null) {
            mInvitePromoCodeString = inviteCode;
            mCode.setText(mInvitePromoCodeString);
        }
    }

}
