/*
 * Lets the user write a gift note and pick an e-card for a gift order, and passes both into
 * checkout. On create, a coroutine loads the e-cards from the user repository and preselects one,
 * while bindGiftingModel fills the header, message box and counter from the cart's shared gifting
 * model. The chosen card's title and image URL are held in two fields, set by either the
 * preselection or the adapter's tap callback. Pressing checkout copies the message and those
 * fields into the cart's gifting model, then opens the checkout screen.
 */
package com.zennetra.Zennetra.activities.gifting

import adapters.EcardItem
import adapters.GiftEcardAdapter
import com.zennetra.Zennetra.analytics.Analytics
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.activities.BaseActivity
import com.zennetra.Zennetra.activities.listeners.CheckoutNavigator
import com.zennetra.Zennetra.model.GiftingModel
import com.zennetra.Zennetra.repository.UserRepository
import com.zennetra.Zennetra.util.Either
import com.zennetra.Zennetra.util.UITools
import databinding.ActivityGiftNoteBinding
import javax.inject.Inject
import kotlinx.coroutines.launch

class GiftNoteActivity : BaseActivity() {

    override fun getScreenName() = "Gift Note"

    @Inject
    lateinit var userRepository: UserRepository

    private lateinit var binding: ActivityGiftNoteBinding

    private lateinit var ecardAdapter: GiftEcardAdapter
    /**
     * Used only to work out the remaining count that updateCharacterCount shows.
     */
    private val messageLimit = 250

    /**
     * Null until a card is preselected or tapped, and written into the cart model as they stand at
     * checkout.
     */
    private var ecardTitle: String? = null
    private var ecardImageUrl: String? = null

    fun selectEcard(title: String, imageUrl: String) {
        this.ecardTitle = title
        this.ecardImageUrl = imageUrl
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityGiftNoteBinding.inflate(layoutInflater)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(true)
        }
        setContentView(binding.root)

        Analytics.trackScreenView(screenName)

        lifecycleScope.launch {
            when (val result = userRepository.getCheckoutEcards()) {
                is Either.Right -> {
                    val items = result.value
                    val selectedFromModel = App.get().cart.giftingModel.ecardTitle
                    // Restores an earlier choice by title, e.g. titles [A, B, C] with saved title
                    // B gives index 1. If nothing matches, indexOfFirst returns -1 and the choice
                    // falls back to index 0.
                    val selectedIndex = items.indexOfFirst { it.title == selectedFromModel }.takeIf { it != -1 } ?: 0

                    // Null fields become empty strings. selectEcard runs for the preselected item,
                    // so checkout saves a card even when the user never taps one. An empty list
                    // selects nothing and leaves the fields null.
                    val ecardItems = items.mapIndexed { index, ecard ->
                        val title = ecard.title ?: ""
                        val imageUrl = ecard.image?.url ?: ""
                        val message = ecard.description ?: ""
                        val isSelected = index == selectedIndex
                        if (isSelected) {
                            selectEcard(title, imageUrl)
                        }
                        EcardItem(title, imageUrl, message, isSelected)
                    }
                    (binding.giftEcardRecycler.adapter as GiftEcardAdapter).submitList(ecardItems) {
                        // Scrolls only after the list is committed, so the preselected card is in
                        // view.
                        binding.giftEcardRecycler.scrollToPosition(selectedIndex)
                    }
                }
                is Either.Left -> {
                    // On failure the picker is hidden and the selection fields stay null.
                    binding.giftEcardRecycler.visibility = View.GONE
                }
            }
        }

        val giftingModel = App.get().cart.giftingModel
        bindGiftingModel(giftingModel)
    }

    /**
     * Overwrites all three model fields, so a null selection clears any card saved earlier.
     */
    fun saveGiftingDetails() {
        val model = App.get().cart.giftingModel
        val message = binding.messageInput.text.toString()
        model.giftMessage = message
        model.ecardTitle = ecardTitle
        model.ecardImageUrl = ecardImageUrl
    }

    /**
     * For example, a 245-character message gives 5 remaining, which is under 10 and turns red. 250
     * gives 0, and longer text shows a negative number.
     */
    fun updateCharacterCount(count: Int) {
        val remaining = messageLimit - count
        val color = if (remaining < 10) getColor(R.color.zennetra_red) else getColor(R.color.manatee)
        binding.characterCount.text = getString(R.string.character_count, remaining)
        binding.characterCount.setTextColor(color)
    }

    fun bindGiftingModel(giftingModel: GiftingModel) {
        // Set the checkoutHeader with the recipient's first name
        binding.checkoutHeader.text = getString(
            R.string.gifting_notes_checkout_header,
            giftingModel.recipientFirstName
        )
        binding.checkoutDescription.text = getString(
            R.string.gifting_notes_checkout_description,
            giftingModel.recipientFirstName
        )


        // Setup eCard adapter
        if (!::ecardAdapter.isInitialized) {
            ecardAdapter = GiftEcardAdapter { title, imageUrl ->
                selectEcard(title, imageUrl)
            }
        }
        binding.giftEcardRecycler.adapter = ecardAdapter
        ecardAdapter.attachTo(binding.giftEcardRecycler)

        // Always attach a new listener for live count updates
        binding.messageInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    val count = it.length
                    updateCharacterCount(count)
                }
            }
        })

        // The watcher is already attached, so restoring the saved message also runs the counter
        // through afterTextChanged.
        binding.messageInput.setText(giftingModel.giftMessage ?: "")
        updateCharacterCount(giftingModel.giftMessage?.length ?: 0)

        binding.checkoutButton.setOnClickListener {
            onCheckoutClicked(it)
        }
    }
    /**
     * Saves first, so checkout reads the latest note and card. If buildCheckoutIntent returns
     * null, no activity is started.
     */
    private fun onCheckoutClicked(view: View) {
        saveGiftingDetails()
        val intent = CheckoutNavigator.buildCheckoutIntent(this, CheckoutNavigator.FromState.GIFTING)
        intent?.let { startActivity(it) }
    }

    /**
     * The up button sets RESULT_CANCELED and hides the keyboard before going back. Unlike
     * checkout, this path does not save the note or the selected card.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                this.setResult(android.app.Activity.RESULT_CANCELED)
                UITools.hideKeyboard(this)
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
