/*
 * Shows the acknowledgments screen: a header title, the app's version name and build code when
 * package info is available, a staff-picks entry that opens an in-app link and closes the screen,
 * and a licenses entry that opens a dialog. onCreate binds every view before setupViews runs,
 * because setupViews reads each of them. Taps on the build card go through onClick, which counts
 * them in clickCount. The third tap shows a toast, logs an analytics event and opens a web page in
 * a custom tab, and any later tap opens that page at once. The toolbar's home item leaves with a
 * canceled result.
 */
package com.zennetra.Zennetra.activities.profile;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.zennetra.Zennetra.App;
import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.activities.BaseActivity;
import com.zennetra.Zennetra.analytics.AnalyticsTracker;
import com.zennetra.Zennetra.util.NavTools;
import com.zennetra.Zennetra.util.UITools;

public class AcknowledgmentActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = AcknowledgmentActivity.class.getName();

    private Toolbar             toolbar;
    private TextView            headerTitle;
    private TextView            versionValue;
    private TextView            buildValue;
    private LinearLayout        headerVersionLayout;
    private CardView            buildCard;
    private View                headerVersionDivider;
    private View                headerBuildDivider;
    private TextView            staffPicksCard;
    private TextView             licensesCard;
    /**
     * Number of build-card taps so far: 0 and 1 advance the count, 2 triggers the unlock, and the
     * count is then set to 100 so every later tap takes the first branch of onClick.
     */
    private int                  clickCount = 0;
    private int                  unlockDelay = 1000;
    /**
     * Holds the toast shown by the first or second tap, so the next tap can cancel it before
     * showing its own text.
     */
    private Toast toast;

    @Override
    public String getScreenName() { return "Acknowledgments"; }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_acknowledgments);

        toolbar = findViewById(R.id.acknowledgments_toolbar);
        headerTitle = findViewById(R.id.acknowledgments_header_title);
        versionValue = findViewById(R.id.acknowledgments_version_value);
        buildValue = findViewById(R.id.acknowledgments_build_value);
        headerVersionLayout = findViewById(R.id.acknowledgments_header_version);
        buildCard = findViewById(R.id.acknowledgments_build_card);
        headerVersionDivider = findViewById(R.id.acknowledgments_header_version_divider);
        headerBuildDivider = findViewById(R.id.acknowledgments_header_build_divider);
        staffPicksCard = findViewById(R.id.acknowledgments_staff_picks_card);
        licensesCard = findViewById(R.id.acknowledgments_licenses_card);

        setupViews();
    }

    private void cancelAndExit() {
        // The result is marked canceled before going back, so a caller that started this screen
        // for a result sees a cancel.
        setResult(RESULT_CANCELED);
        onBackPressed();
    }

    /*
        region UI Methods
     */

    private void setupViews() {
        setSupportActionBar(toolbar);

        // The header string resource takes one format argument, filled here with the fixed
        // character sequence given as a literal.
        headerTitle.setText(getString(R.string.acknowledgments_header, "\uD83C\uDF7B"));

        staffPicksCard.setOnClickListener(this::onStaffPicksClicked);
        licensesCard.setOnClickListener(this::onLicensesClicked);

        // Package info may be null; the else branch then hides the version header, the build card
        // and both dividers instead of showing empty values.
        PackageInfo pInfo = App.getInstance().getPackageInfo2();

        // Set version number and build number
        if (pInfo != null) {
            headerVersionLayout.setVisibility(View.VISIBLE);
            buildCard.setVisibility(View.VISIBLE);
            headerVersionDivider.setVisibility(View.VISIBLE);
            headerBuildDivider.setVisibility(View.VISIBLE);
            // String.valueOf turns a null versionName into the text "null" rather than throwing;
            // versionCode is an int, so a code of 42 shows as "42".
            versionValue.setText(String.valueOf(pInfo.versionName));
            buildValue.setText(String.valueOf(pInfo.versionCode));

            // The listener is attached only in this branch, so the tap counter in onClick can
            // advance only while the build card is shown.
            buildCard.setOnClickListener(this);
        } else {
            headerVersionLayout.setVisibility(View.GONE);
            buildCard.setVisibility(View.GONE);
            headerVersionDivider.setVisibility(View.GONE);
            headerBuildDivider.setVisibility(View.GONE);
        }

    }

    /*
        endregion
     */

    /*
        region App Nav
     */

    private void onStaffPicksClicked(View v) {
        // The screen finishes right after opening the link, which removes it from the back stack.
        NavTools.goToLink(this, "shopapp://staff-picks/t196500");
        finish();
    }

    private void onLicensesClicked(View v) {
        goToLicenses(v);
    }

    public void goToLicenses(View v) {
        UITools.showLicensesDialog(this);
    }

    /*
        endregion
     */

    /*
        region Overrides
     */

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Past 2 only after the unlock has run; from then on every tap opens the page with no
        // toast and no analytics.
        if (clickCount > 2) {
            NavTools.openCustomTab(getActivityContext(), "https://xkcd.com/323/");
        } else {
            // Only the build card advances the counter; any other view reaching this listener
            // before the unlock does nothing.
            if (view.getId() == R.id.acknowledgments_build_card) {
                switch (clickCount) {
                    case 0:
                        toast = UITools.longToast("Oh?");
                        clickCount++;
                        break;
                    case 1:
                        // The earlier toast is canceled so the new text appears at once instead of
                        // queuing behind it.
                        if (toast != null) toast.cancel();
                        toast = UITools.longToast("Almost there...");
                        clickCount++;
                        break;
                    // Reached on the third tap, when clickCount is 2.
                    default:
                        if (toast != null) toast.cancel();
                        UITools.longToast("You've unlocked our secret!");
                        AnalyticsTracker.instance.trackAcknowledgmentsBuild(this);
                        NavTools.openCustomTab(getActivityContext(), "https://xkcd.com/323/");
                        // Moving the count past 2 sends later taps to the first branch, so the
                        // unlock toast and analytics event happen only once.
                        clickCount = 100;
                        break;
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                cancelAndExit();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /*
        endregion
     */
}
