/*
 * Shows the FAQ screen: unless checkIfAppWasKilled reports true, onCreate sets up the toolbar,
 * asks zennetraService for the FAQ and adds an FAQFragment that starts empty. The answer comes
 * back as an FAQEvent on the event bus, which is registered only between onResume and onPause. On
 * success the sections are read from App, flattened into one header-and-item list and pushed to
 * the fragment. On failure a snackbar is shown, with a retry action for error types 1 and 2.
 * Tapping a question stacks a WebViewFragment over the list, and back either restores the title or
 * finishes.
 */
package com.zennetra.Zennetra.activities.about.faq;

import android.os.Bundle;
import com.google.android.material.snackbar.Snackbar;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.zennetra.Zennetra.App;
import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.activities.ZennetraBaseActivity;
import com.zennetra.Zennetra.events.FAQEvent;
import com.zennetra.Zennetra.model.FAQItem;
import com.zennetra.Zennetra.model.FAQSection;
import com.zennetra.Zennetra.model.FAQSectionHeader;
import com.zennetra.Zennetra.model.AdapterFriendly;
import com.zennetra.Zennetra.util.UITools;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class FAQActivity extends ZennetraBaseActivity {

    /**
     * Kept so onFAQEvent can push the built list into the fragment.
     */
    private FAQFragment mFAQFragment;
    /**
     * Set the first time an answer is shown; onBackPressed uses a non-null value to choose between
     * restoring the title and finishing.
     */
    private WebViewFragment mWebViewFragment;
    /**
     * Filled from App.get().getFAQs() on a successful event and read by buildFAQList.
     */
    private ArrayList<FAQSection> mFAQSection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!checkIfAppWasKilled()) {
            initialize(savedInstanceState);
        }
    }

    private void initialize(Bundle savedInstanceState) {
        setContentView(R.layout.v4_activity_faq);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.faq_title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The request goes out before the fragment is added; its result is delivered later through
        // onFAQEvent.
        updateFAQ();

        getSupportFragmentManager().beginTransaction().add(R.id.fragment, mFAQFragment = FAQFragment.newInstance()).commit();
    }

    public void updateFAQ() {
        // The loader stays up until onFAQEvent hides it, on both the success and the error branch.
        showLoading(true);
        zennetraService.faq();
    }

    /**
     * Flattens sections into one list, each header followed by its items. Example: section A with
     * items a1 and a2 plus section B with b1 gives [header A, a1, a2, header B, b1], five entries.
     */
    private ArrayList<AdapterFriendly> buildFAQList() {
        ArrayList<AdapterFriendly> faqs = new ArrayList<>();
        for (FAQSection section : mFAQSection) {

            faqs.add(new FAQSectionHeader(section.getTitle()));

            for (FAQItem item : section.getItems()) {
                faqs.add(item);
            }
        }

        return faqs;
    }

    public void showFAQAnswer(String url, String title) {
        getSupportActionBar().setTitle(title);
        // add rather than replace keeps the list under the web view, and the back stack entry lets
        // back remove it.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment, mWebViewFragment = WebViewFragment.newInstance(url)).addToBackStack(null).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow behaves exactly like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // super pops the web view transaction when one is on the back stack.
        super.onBackPressed();
        if (mWebViewFragment != null) {
            getSupportActionBar().setTitle(R.string.faq_title);
        } else {
            finish();
        }
    }

    @Override
    public String getScreenName() {
        return "FAQ";
    }

    @Subscribe
    public void onFAQEvent(final FAQEvent event) {
        if (event.isSuccessful()) {
            mFAQSection = App.get().getFAQs();
            mFAQFragment.updateFAQ(buildFAQList());
            showLoading(false);
        } else {
            showLoading(false);
            // Error types 1 and 2 offer a retry action
            if (event.getErrorType() == 2 ||
                    event.getErrorType() == 1) {
                // Long snackbar whose retry action calls updateFAQ, which shows the loader and
                // sends the request again.
                UITools.zennetraActionSnack(findViewById(R.id.fragment), event.getErrorMessage(), Snackbar.LENGTH_LONG, getString(R.string.snackbar_retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateFAQ();
                    }
                });
            } else {
                // Any other error type gets a short snackbar with no retry.
                UITools.zennetraSnack(findViewById(R.id.fragment), event.getErrorMessage(), Snackbar.LENGTH_SHORT);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here so events arrive only while the screen is in the foreground.
        registerBus();
    }

    @Override
    protected void onPause() {
        // Unregistered before super.onPause so no event reaches a paused activity.
        unregisterBus();
        super.onPause();
    }

}
