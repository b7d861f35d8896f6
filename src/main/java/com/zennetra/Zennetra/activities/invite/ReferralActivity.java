/*
 * Shows the user's referral invite code and lets them copy it, open the terms page or share it
 * through an app picker in a bottom sheet. setupViews shows whatever code App already holds, turns
 * on the loading state and asks locationPresenter for a fresh code. onInviteEvent then rereads the
 * code from App on success, or toasts the message on failure, and clears loading either way.
 * attachNavigator and detachNavigator are paired in onStart and onStop.
 */
package com.zennetra.Zennetra.activities.invite;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zennetra.Zennetra.App;
import com.zennetra.Zennetra.AppUrls;
import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.model.PromoCodeRedemption;
import com.zennetra.Zennetra.activities.BaseActivity;
import com.zennetra.Zennetra.analytics.AnalyticsTracker;
import com.zennetra.Zennetra.analytics.ForterTracker;
import com.zennetra.Zennetra.events.StringResponse;
import com.zennetra.Zennetra.util.NavTools;
import com.zennetra.Zennetra.util.UITools;
import com.flipboard.bottomsheet.BottomSheetLayout;

import com.squareup.otto.Subscribe;

public class ReferralActivity extends BaseActivity {

    private final Context context = this;
    private BottomSheetLayout bottomSheet;
    private TextView shareCodeView;
    private ImageView copyCodeButton;
    private TextView termsView;
    /**
     * The code shown on screen and copied by copyInviteCode. It is null until App holds a code,
     * and the view then shows empty text.
     */
    private String inviteCode;
    private Toolbar toolbar;

    /**
     * The invite code App holds, or null before any is known.
     */
    private static String currentInviteCode() {
        PromoCodeRedemption redemption = App.getInstance().getPromoCodeRedemption();
        return redemption == null ? null : redemption.getCode();
    }

    @Override
    public String getScreenName() {
        return "Refer a Friend";
    }

    private void setupViews() {
        setSupportActionBar(toolbar);
        // The cached code is shown at once so the screen is not blank while the request runs;
        // loading stays on until onInviteEvent handles the reply.
        inviteCode = currentInviteCode();
        shareCodeView.setText(inviteCode);
        copyCodeButton.setOnClickListener(v -> copyInviteCode(v));
        termsView.setOnClickListener(v -> openTermsPage(v));
        setLoading(true);
        locationPresenter.requestInviteCode();
    }

    private void copyInviteCode(View view) {
        // getSystemService can return null, so the null branch below shows an apology toast
        // instead of failing.
        ClipboardManager clipboard = (ClipboardManager) getSystemService(context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Acme Invite Code", inviteCode);
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
            UITools.shortToast("Copied code to clipboard");
        } else {
            UITools.shortToast("Sorry, can't copy this right now");
        }
    }

    private void openTermsPage(View view) {
        NavTools.openWebPage(this, AppUrls.getTermsUrl(), true, false);
    }

    /**
     * The picker calls this with the app the user tapped. It records the share, closes the sheet
     * and logs the app's label, then launches the original send intent aimed at that app.
     */
    private void onShareTargetChosen(Intent originalIntent, com.flipboard.bottomsheet.commons.IntentPickerSheetView.ActivityInfo chosen) {
        ForterTracker.trackShare("SENT_INVITATION");
        bottomSheet.dismissSheet();
        AnalyticsTracker.instance.trackReferralLinkShared(this.getApplicationContext(), chosen.label, "Invite");
        startActivity(chosen.getConcreteIntent(originalIntent));
    }

    @Override
    public void onBackPressed() {
        // The toolbar home button also routes here through onOptionsItemSelected, so both ways out
        // are tracked.
        super.onBackPressed();
        AnalyticsTracker.instance.trackReferAFriendBack(this);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referral);
        toolbar = findViewById(R.id.referral_toolbar);
        bottomSheet = findViewById(R.id.bottomsheet);
        shareCodeView = findViewById(R.id.invite_share_code);
        copyCodeButton = findViewById(R.id.invite_share_copy_code);
        termsView = findViewById(R.id.invite_share_terms);
        setupViews();
    }

    @Subscribe
    public void onInviteEvent(StringResponse stringResponse) {
        // The event's payload is not used for the code; on success the code is reread from App and
        // shown.
        if (stringResponse.isSuccessful()) {
            inviteCode = currentInviteCode();
            shareCodeView.setText(inviteCode);
        } else {
            UITools.shortToast(stringResponse.message);
        }
        // This runs for both outcomes, so the loading state started in setupViews always ends.
        setLoading(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        attachNavigator();
    }

    @Override
    protected void onStop() {
        super.onStop();
        detachNavigator();
    }

    public void openShareOptions(View view) {
        // This local copy shadows the field and reads App directly, so the shared text uses the
        // latest known code even before onInviteEvent has run.
        String inviteCode = currentInviteCode();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.invite_subject));
        // The code is passed as both format arguments of the invite message.
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.invite_message, inviteCode, inviteCode));

        // The picker lists apps that can handle the plain-text send intent. The lambda keeps the
        // original intent, so the chosen app receives the same subject and text.
        com.flipboard.bottomsheet.commons.IntentPickerSheetView chooserTarget = new com.flipboard.bottomsheet.commons.IntentPickerSheetView(
                this, intent, "Share with...",
                chosen -> onShareTargetChosen(intent, chosen));
        bottomSheet.showWithSheetView(chooserTarget);
    }
}
