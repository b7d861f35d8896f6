/*
 * Shows a static voice search info screen, with its toolbar as the support action bar and the home
 * (up) button acting like the system back key.
 */
package com.zennetra.Zennetra.activities.main

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import android.view.MenuItem
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.activities.ZennetraBaseActivity

class VoysisInfoActivity : ZennetraBaseActivity() {

    public override fun onCreate(icicle: Bundle?) {
        super.onCreate(icicle)
        setContentView(R.layout.activity_voysis_info)

        val toolbar = findViewById(R.id.voysis_info_toolbar) as Toolbar
        setSupportActionBar(toolbar)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The action bar's up arrow arrives as android.R.id.home; returning true marks the
            // event as handled.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun getScreenName(): String = "Voice Search Info"
}
