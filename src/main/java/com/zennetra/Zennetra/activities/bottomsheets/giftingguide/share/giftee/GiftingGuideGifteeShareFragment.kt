/*
 * Shows a bottom sheet that reads a query string, loads the catalog items it names and lets the
 * user share a giftee link for one of them. The "fn" parameter is decoded from Base64 into the
 * title, and each "ci_ids[]" value is collected and passed to the view model. The view model's
 * state flow drives a loading view, the adapter list or a toast and dismiss. The share button is
 * enabled only while the adapter reports at least one selection. Tapping it builds a link for the
 * item last passed to the adapter callback, tracks it and opens a system chooser.
 */
package com.zennetra.Zennetra.activities.bottomsheets.giftingguide.share.giftee

import dagger.hilt.android.internal.managers.FragmentComponentManager
import android.content.Context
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
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import base.BaseBottomSheetFragment
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.model.CatalogItem
import com.zennetra.Zennetra.receiver.GiftingGuideSenderReceiver
import com.zennetra.Zennetra.repository.ProductRepository
import com.zennetra.Zennetra.util.GiftingGuideUtil
import com.zennetra.Zennetra.util.State
import com.zennetra.Zennetra.util.UITools
import com.zennetra.Zennetra.util.launchAndCollectLatestFlow
import com.zennetra.Zennetra.util.toggleVisibility
import com.zennetra.Zennetra.util.tryDecodingFromBase64
import com.zennetra.Zennetra.util.tryParsingQueryParams
import databinding.GiftingGuideGifteeShareBinding
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers

class GiftingGuideGifteeShareFragment : BaseBottomSheetFragment() {

    companion object {
        private const val REQUEST_CODE_SHARE = 14
    }

    /**
     * Set in onAttach, which comes before the first access of viewModel in onViewCreated, so the
     * factory below sees a ready repository.
     */
    @Inject
    lateinit var productRepository: ProductRepository

    /** The fragment component's inject step for this class (FragmentEntryPoint implements it). */
    interface Injector {
        fun inject(fragment: GiftingGuideGifteeShareFragment)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (FragmentComponentManager(this).generatedComponent() as Injector).inject(this)
    }

    /**
     * The factory lambda runs lazily on the first read of viewModel. That is the collect in
     * onViewCreated, after injection has run.
     */
    private val viewModel: GiftingGuideGifteeViewModel by viewModels {
        viewModelFactory { initializer { GiftingGuideGifteeViewModel(productRepository) } }
    }

    /**
     * Throws NullPointerException if read while _binding is null, that is before onCreateView or
     * after onDestroy.
     */
    private val binding: GiftingGuideGifteeShareBinding
        get() = _binding!!

    private var _binding: GiftingGuideGifteeShareBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = GiftingGuideGifteeShareBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        _binding = null
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume so the sheet cannot be dragged shut. If bottomSheetHost is null,
        // the call is skipped.
        bottomSheetHost?.setDraggable(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val catalogItemIds = ArrayList<String>()
        val binding = this.binding

        // Holds the item from the adapter's latest callback. It is null until the first callback,
        // so a tap before then does nothing.
        var selectedCatalog: CatalogItem? = null
        val catalogAdapter = CatalogItemAdapter { item -> selectedCatalog = item }

        // For example, a selected count of 0 disables the button and 2 enables it.
        launchAndCollectLatestFlow(catalogAdapter.selectedCountFlow(), Dispatchers.Main) { selectedCount ->
            binding.shareButton.isEnabled = selectedCount > 0
        }

        binding.recyclerView.setHasFixedSize(true)
        binding.recyclerView.adapter = catalogAdapter

        // Registered during onViewCreated, which comes before the fragment reaches STARTED, as
        // registerForActivityResult requires.
        val shareResultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { /* The share result is ignored */ }

        binding.shareButton.setOnClickListener {
            selectedCatalog?.let { catalogItem ->
                val link = GiftingGuideUtil.buildGiftGuideGifteeUriString(
                    catalogItem.catalogItemId
                )

                Analytics.trackShare(link)

                val intent = Intent(Intent.ACTION_SEND)
                    .putExtra(Intent.EXTRA_TITLE, catalogItem.name)
                    .putExtra(
                        Intent.EXTRA_TEXT,
                        resources.getString(R.string.giftee_share_intent_msg_txt, link)
                    )
                intent.type = "text/plain"

                val chooserTitle = catalogItem.name
                // The IntentSender broadcasts to GiftingGuideSenderReceiver once the user picks a share
                // target. The fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent
                // across taps.
                val chooser = Intent.createChooser(
                    intent,
                    chooserTitle,
                    PendingIntent.getBroadcast(
                        requireContext(),
                        REQUEST_CODE_SHARE,
                        Intent(requireContext(), GiftingGuideSenderReceiver::class.java),
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
                    ).intentSender
                )
                shareResultLauncher.launch(chooser)
            }
        }

        // A null query or a failed parse yields null, which leaves paramsFound false and dismisses
        // the sheet below.
        val queryParams = query?.tryParsingQueryParams(
            "fn",
            "ci_ids[]"
        )

        var paramsFound = queryParams != null

        // A repeated "fn" overwrites the title, so the last one wins. Each "ci_ids[]" is appended
        // in order and duplicates are kept.
        queryParams?.let { params ->
            for ((name, value) in params) {
                if (name == "fn") {
                    // Falls back to the app name when the value cannot be decoded from Base64.
                    val familyName = value.tryDecodingFromBase64() ?: resources.getString(R.string.app_name)

                    binding.titleView.text = resources.getString(
                        R.string.gifting_guide_share_giftee_title_txt, familyName
                    )
                } else if (name == "ci_ids[]") {
                    catalogItemIds.add(value)
                }
            }
        }

        if (paramsFound.not()) {
            showMessageAndDismiss(getString(R.string.error_something_is_wrong))
            return
        }

        // Parameters may be present without any ids, for example only "fn". That case goes to the
        // error branch.
        if (catalogItemIds.isNotEmpty()) {
            // Collection starts before the request below, so a Loading emission from the request
            // can reach this collector.
            launchAndCollectLatestFlow(viewModel.items, Dispatchers.Main) { state ->
                when (state) {
                    State.Loading -> with(binding.loadingVw) {
                        inflate()
                        toggleVisibility(true)
                    }

                    is State.Success -> {
                        // A successful but empty result means none of the ids matched, which gets
                        // its own message instead of an empty list.
                        if (state.value.isNotEmpty()) {
                            with(binding.loadingVw) {
                                toggleVisibility(false)
                            }
                            catalogAdapter.submitList(state.value)
                        } else {
                            showMessageAndDismiss(getString(R.string.gifting_guide_no_match_txt))
                        }
                    }

                    is State.Error -> {
                        showMessageAndDismiss(getString(R.string.error_something_is_wrong))
                    }
                }
            }
            // This is the only place the load is triggered, and only for a non-empty id list.
            viewModel.requestCatalogItems(catalogItemIds)
        } else {
            showMessageAndDismiss(getString(R.string.error_something_is_wrong))
        }
    }

    /**
     * The toast is shown before dismiss(), so the message outlives the sheet. Every failure path
     * in onViewCreated ends here.
     */
    private fun showMessageAndDismiss(message: String) {
        UITools.longToast(message)
        dismiss()
    }
}
