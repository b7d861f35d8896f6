/*
 * Shows the gifting guide items in pages of six, lets the sender toggle items into a selection,
 * and shares a link built from the selected item ids through the system share chooser. Two state
 * flows drive the screen: the adapter's selected count enables and labels the buttons, and the
 * page index rebuilds the visible list with the current selection kept at its front. The selection
 * list changes only through the adapter's click callback and is read when the page changes and
 * when sharing.
 */
package com.zennetra.Zennetra.activities.bottomsheets.giftingguide.share

import adapters.CatalogItemAdapter
import com.zennetra.Zennetra.analytics.Analytics
import android.app.PendingIntent
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.viewModels
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.activities.bottomsheets.giftingguide.GiftingGuideBaseFragment
import com.zennetra.Zennetra.model.CatalogItem
import com.zennetra.Zennetra.receiver.GiftingGuideSenderReceiver
import com.zennetra.Zennetra.util.GiftingGuideUtil
import com.zennetra.Zennetra.util.addOrRemove
import com.zennetra.Zennetra.util.launchAndCollectLatestFlow
import com.zennetra.Zennetra.util.tryEncodingToBase64
import databinding.GiftingGuideSenderShareBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import viewmodel.GiftingGuideSubcategoryViewModel

// Lets the sender pick catalog items page by page and share a gifting guide link
class GiftingGuideSenderShareFragment : GiftingGuideBaseFragment() {
    companion object {
        private const val PAGE_SIZE = 6
    }

    private var binding: GiftingGuideSenderShareBinding? = null
    /**
     * Scoped to the owner returned by getViewModelOwner rather than to this fragment.
     */
    private val viewModel: GiftingGuideSubcategoryViewModel by viewModels(ownerProducer = { getViewModelOwner() })
    /**
     * Setting a StateFlow to the value it already holds emits nothing, so only a real page change
     * rebuilds the list.
     */
    private val pageIndex = MutableStateFlow(0)
    /**
     * Holds items in the order the sender toggled them on, and supplies both the page prefix and
     * the shared ids.
     */
    private val selectedItems: MutableList<CatalogItem> = mutableListOf()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = GiftingGuideSenderShareBinding.inflate(inflater, container, false)
        return binding?.root!!
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding here stops the destroyed view from being held while the fragment
        // itself lives on.
        binding = null
    }

    override fun onDestroy() {
        super.onDestroy()
        binding = null
    }

    override fun onResume() {
        super.onResume()

        // Back navigation in the host sheet is turned off each time this screen resumes.
        bottomSheetHost?.setBackNavigationEnabled(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Analytics.trackGiftGuideStep(Analytics.GiftGuideStep.RESULTS)

        // The last page may be partial. With 14 items there are three pages, the last with two
        // items.
        val pagedCatalogs = viewModel.getGuideItems().windowed(PAGE_SIZE, PAGE_SIZE, partialWindows = true)
        binding!!.apply {
            // The callback only toggles the item in selectedItems, while the button count comes
            // from the adapter's own flow and not from this list.
            val gifteeItemAdapter = CatalogItemAdapter { item ->
                selectedItems.addOrRemove(item)
            }
            gifteeGuideItemRv.apply {
                setHasFixedSize(true)
                adapter = gifteeItemAdapter
            }

            // update buttons
            launchAndCollectLatestFlow(gifteeItemAdapter.selectedCountFlow(), dispatcher = Dispatchers.Main) { selectionSize: Int ->
                gifteeGuideShareBtn.isEnabled = selectionSize > 0
                gifteeGuideShareBtn.text =
                    getString(R.string.gifting_guide_share_btn_txt, selectionSize.toString())
                // Switching pages needs at least two pages and is off once the selection fills a
                // whole page, because the selected prefix would then push every page item past the
                // six-item cut.
                sharePageBtn.isEnabled = pagedCatalogs.size >= 2 && selectionSize != PAGE_SIZE
            }

            launchAndCollectLatestFlow(pageIndex, dispatcher = Dispatchers.Main) { position: Int ->
                val itemsToShow = if (pagedCatalogs.isNotEmpty()) {
                    if (selectedItems.isNotEmpty()) {
                        // Example: two items are selected, and the page of six already holds one
                        // of them. That leaves five page items, seven in all, which are cut to the
                        // first six: the two selected plus four from the page.
                        val uniqueItemsForPage = pagedCatalogs[position].toMutableList().apply {
                            removeAll { selectedItems.indexOf(it) > -1 }
                        }
                        (selectedItems + uniqueItemsForPage).let { items ->
                            if (items.size > PAGE_SIZE) items.slice(0 until PAGE_SIZE) else items
                        }
                    } else {
                        pagedCatalogs[position]
                    }
                } else {
                    viewModel.getGuideItems()
                }

                gifteeItemAdapter.submitList(itemsToShow)
            }

            // Registered while the view is being created, before the fragment starts, as the
            // Activity Result API requires; the result itself is ignored.
            val shareIntentResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {}

            // switch pages
            sharePageBtn.setOnClickListener {
                // Wraps from the last page back to the first, so with three pages the index goes
                // 0, 1, 2, 0.
                pageIndex.value = if (pageIndex.value == pagedCatalogs.size - 1) {
                    0
                } else {
                    pageIndex.value + 1
                }
            }

            // share gifting guide
            gifteeGuideShareBtn.setOnClickListener {
                val user = App.getInstance().getCurrentUser()
                // A non-empty first name is Base64 encoded for the link, and a failed encoding or
                // a missing user yields an empty name.
                val encodedUserFirstName = user?.firstName.orEmpty()
                    .let { firstName ->
                        if (firstName.isNotEmpty()) {
                            firstName.tryEncodingToBase64() ?: ""
                        } else {
                            firstName
                        }
                    }
                val guideUrl = GiftingGuideUtil.buildGiftGuideSenderUriString(
                    selectedItems.map { it.catalogItemId },
                    encodedFirstName = encodedUserFirstName
                )

                Analytics.trackGiftGuideShareLink(guideUrl)

                val shareIntent = Intent().apply {
                    action = Intent.ACTION_SEND
                    putExtra(Intent.EXTRA_TITLE, getString(R.string.sender_share_intent_title_txt))
                    putExtra(
                        Intent.EXTRA_TEXT,
                        getString(R.string.sender_share_intent_msg_txt, guideUrl)
                    )
                    type = "text/plain"
                }

                // The broadcast PendingIntent makes the chooser notify GiftingGuideSenderReceiver
                // when a target is picked, and it is mutable so the system can add the chosen
                // component to it.
                val shareChooserIntent = Intent.createChooser(shareIntent, getString(R.string.sender_share_intent_title_txt),
                    PendingIntent.getBroadcast(requireContext(), 14,
                        Intent(requireContext(), GiftingGuideSenderReceiver::class.java),
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE).intentSender)

                shareIntentResultLauncher.launch(shareChooserIntent)
            }
        }
    }
}
