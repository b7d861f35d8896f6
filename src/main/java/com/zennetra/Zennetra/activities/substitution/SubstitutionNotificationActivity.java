/*
 * Shows the cart's pending substitutions in a fragment and clears them from the shared cart when
 * the user leaves this screen. onCreate reads the optional take_to_cart extra, copies App's
 * substitution list and hands the copy to SubstitutionNotificationActivityFragment. The action
 * button, back and the toolbar's up arrow all clear the substitutions, then either reopen
 * CartActivity or simply finish, depending on that extra.
 */
package com.zennetra.Zennetra.activities.substitution;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.zennetra.Zennetra.App;
import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.activities.cart.CartActivity;

import java.util.ArrayList;

public class SubstitutionNotificationActivity extends AppCompatActivity {
    /**
     * Stays false unless the launching intent carries take_to_cart=true, and decides whether
     * leaving goes to CartActivity.
     */
    private boolean takeToCart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_substitution_notification);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.substitution_title);

        // getExtras() is null for an intent with no extras, and takeToCart then keeps its false
        // default.
        if (getIntent().getExtras() != null) {
            takeToCart = getIntent().getExtras().getBoolean("take_to_cart", false);
        }

        // The fragment gets its own list object, so clearAllSubstitutions on the cart does not
        // empty the list being shown; the items themselves are shared.
        ArrayList substitutionItems = new ArrayList<>(App.getInstance().getCart().substitution);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.fragment, SubstitutionNotificationActivityFragment.newInstance(substitutionItems), "substitution_fragment");
        ft.commit();
    }

    public void actionButtonTapped(View v) {
        clearSubstitutions();

        if (takeToCart) {
            Intent i = new Intent(this, CartActivity.class);
            // With CLEAR_TOP, a CartActivity already in the task is brought forward and the
            // activities above it are finished, instead of another copy being stacked.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }
        else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        clearSubstitutions();
        if (takeToCart) {
            Intent i = new Intent(this, CartActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }
        else {
            finish();
        }
    }

    private void clearSubstitutions() {
        App.getInstance().getCart().clearAllSubstitutions();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // Sending the up arrow through onBackPressed gives it the same clear-then-navigate
            // behaviour as the back button.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
