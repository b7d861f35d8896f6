/*
 * Shows a fixed layout under its own toolbar, installed as the action bar so it draws the Up
 * arrow; tapping Up goes through onBackPressed, so it leaves the screen the same way the system
 * Back key does.
 */
package com.zennetra.Zennetra.activities

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import com.zennetra.Zennetra.R

/**
 * Static screen with the accessibility statement, opened from the account menu.
 */
class AccessibilityInfoActivity : ZennetraBaseActivity() {

    public override fun onCreate(icicle: Bundle?) {
        super.onCreate(icicle)
        setContentView(R.layout.activity_accessibility_info)

        setSupportActionBar(findViewById<Toolbar>(R.id.accessibility_info_toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                // Marks Up as handled so the base class skips it.
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun getScreenName(): String = "Accessibility Info"
}
