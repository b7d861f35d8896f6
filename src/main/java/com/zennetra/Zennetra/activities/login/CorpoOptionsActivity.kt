/*
 * Shows a list of options passed in by the caller and returns the one the user taps as an activity
 * result. onCreate reads the title and options from the launching intent, and the inner adapter
 * and view holders read the shared options list by position. A tap on a row's card finishes with
 * RESULT_OK and the chosen option under "options_result", while back or the up arrow finishes with
 * RESULT_CANCELED.
 */
package com.zennetra.Zennetra.activities.login

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.ResourceIds
import com.zennetra.Zennetra.activities.BaseActivity
import com.zennetra.Zennetra.model.CorpoOption

class CorpoOptionsActivity : BaseActivity() {
    companion object {}

    lateinit var screenTitle: String
    lateinit var options: List<CorpoOption>


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_corpo_options)

        // Set up the toolbar
        val toolbar = findViewById<Toolbar>(R.id.corpo_option_toolbar)
        setSupportActionBar(toolbar)
        // A missing title falls back to an empty string, which then matches no case in
        // getScreenName.
        screenTitle = intent?.getStringExtra("title") ?: ""
        supportActionBar?.apply {
            title = screenTitle
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }

        // Parse the options
        options = intent?.getParcelableArrayListExtra<CorpoOption>("options") ?: listOf()

        // Set up the recycler view
        findViewById<RecyclerView>(ResourceIds.corpoOptionsRecycler)?.apply {
            adapter = OptionsAdapter()
        }
    }

    /**
     * Compares the title to three localized strings, so the screen name depends on the caller
     * passing exactly one of them as "title"; any other title gives "".
     */
    override fun getScreenName(): String {
        return when {
            screenTitle == getString(R.string.signup_corpo_job_title)  -> return "CorporateSignupJobTitle"
            screenTitle == getString(R.string.signup_corpo_industry) -> return "CorporateSignupIndustry"
            screenTitle == getString(R.string.signup_corpo_frequency) -> return "CorporateSignupOrderFrequency"
            else -> ""
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Does not call super, so the result is set explicitly to RESULT_CANCELED before finishing.
     */
    override fun onBackPressed() {
        setResult(RESULT_CANCELED)
        finish()
    }

    fun finishWithOption(option: CorpoOption) {
        setResult(RESULT_OK, Intent().putExtra("options_result", option))
        finish()
    }

    inner class OptionViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        private val card: CardView = view.findViewById(R.id.corpo_option_card)
        val title: TextView = view.findViewById(R.id.corpo_option_title)

        init {
            card.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            // Uses the holder's adapter position to pick the same option that onBindViewHolder
            // showed in this row.
            finishWithOption(options[adapterPosition])
        }
    }

    inner class OptionsAdapter : RecyclerView.Adapter<OptionViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder {
            return OptionViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.corpo_option_row, parent, false))
        }

        override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
            val option = options[position]
            holder.title.text = option.title
        }

        override fun getItemCount(): Int {
            return options.size
        }
    }
}
