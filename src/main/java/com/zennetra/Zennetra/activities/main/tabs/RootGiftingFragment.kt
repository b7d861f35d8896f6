/*
 * Shows a gift-browsing screen in which a row of collection chips picks a gift collection, and
 * that collection's catalog items are fetched page by page from productRepository into a grid. An
 * address bottom sheet is built once in onCreate and lets the user pick a delivery address through
 * Places Autocomplete. Confirming that address asks availabilityRepository for stores, which turns
 * cart gift mode on or off and reloads the catalog. loadCatalog is the single fetch path: it keeps
 * selectedCollection and nextPage as shared state, cancels any earlier catalogJob, and appends a
 * response only when its page equals nextPage. Store changes seen in onResume, sign-in changes and
 * found stores all put a single loading row in the list and then reload the selected collection.
 */
package com.zennetra.Zennetra.activities.main.tabs

import adapters.CatalogGridAdapter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager

import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.AppSession
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.activities.address.pickaddress.AddressComingSoonActivity
import com.zennetra.Zennetra.activities.main.MainActivity
import com.zennetra.Zennetra.analytics.Analytics
import com.zennetra.Zennetra.analytics.ImpressionTracker
import com.zennetra.Zennetra.model.Address
import com.zennetra.Zennetra.model.CatalogResponse
import com.zennetra.Zennetra.model.Facet
import com.zennetra.Zennetra.model.GiftCollection
import com.zennetra.Zennetra.repository.AvailabilityRepository
import com.zennetra.Zennetra.repository.ProductRepository
import com.zennetra.Zennetra.util.CatalogDisplayItem
import com.zennetra.Zennetra.util.CatalogDisplayItem.LoadingErrorUi
import com.zennetra.Zennetra.util.CatalogDisplayItem.LoadingProgressUi
import com.zennetra.Zennetra.util.CatalogTools
import com.zennetra.Zennetra.util.Either
import com.zennetra.Zennetra.util.NavTools
import com.zennetra.Zennetra.util.PlaceTools
import com.zennetra.Zennetra.util.UITools
import com.zennetra.Zennetra.util.toDisplayUi
import com.zennetra.Zennetra.util.toggleVisibility
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.TypeFilter
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

import databinding.FragmentRootGiftingBinding
import databinding.GiftAddressSheetBinding
import databinding.GiftInfoSheetBinding

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import signin.SignInBanner

import timber.log.Timber

/**
 * Registers itself as the SignInBanner listener in onCreateView and onResume, so
 * onSignInStateChanged reloads the list when the user signs in or out.
 */
class RootGiftingFragment : BaseFragment(), SignInBanner.Listener {

    /**
     * None of these three is assigned here; reading one before it is set throws
     * UninitializedPropertyAccessException, so they must be set before any load or store lookup
     * runs.
     */
    lateinit var appSession: AppSession
    lateinit var productRepository: ProductRepository
    lateinit var availabilityRepository: AvailabilityRepository

    /**
     * The same name is used as the analytics screen name and as the key passed to most
     * catalogAdapter.updateItems calls.
     */
    fun screenName(): String = "Send Gift"
    override fun getScreenName(): String = screenName()

    private var _binding: FragmentRootGiftingBinding? = null
    /**
     * Throws a NullPointerException if used before onCreateView has inflated the layout.
     */
    private val binding: FragmentRootGiftingBinding get() { return _binding!! }
    /**
     * Created only once, because onCreateView checks isInitialized, so the adapter and its
     * currentList survive a recreated view.
     */
    private lateinit var catalogAdapter: CatalogGridAdapter

    /**
     * Store selection the list was last loaded for; onResume compares the current
     * selection against it to decide whether to reload.
     */
    private var selectedStoreOptions: List<Facet.Option> = App.get().getSelectedFacetOptions("sid", true)
    /**
     * Set at the start of every loadCatalog call; while it is null, the pagination callback and
     * both reload helpers do nothing.
     */
    private var selectedCollection: GiftCollection? = null
    /**
     * The page number a response must carry to be appended to the list; null means the last page
     * has loaded and the end-of-list callback stops requesting pages.
     */
    private var nextPage: Int? = 1 // 1 means we start from the first page
    /**
     * Holds the single in-flight catalog request; loadCatalog cancels it before launching the next
     * one.
     */
    private var catalogJob: Job? = null
    /**
     * Read once when the fragment is constructed and sent as perPage on every catalog request.
     */
    private var pageSize = App.get().appConfig.catalogItemsPerPage

    // Address handling
    private var giftAddress: Address? = null
    /**
     * Built once by setupAddressSheet in onCreate; showAddressSheet fails if it is called before
     * that.
     */
    private lateinit var bottomSheetDialog: BottomSheetDialog

    // Scroll position restored from the saved instance state
    private var recyclerPosition: Int = 0

    /*****************************************************************************
     * LIFECYCLE
     *****************************************************************************/

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Runs in onCreate because registerForActivityResult must be called before the fragment is
        // started, and because onCreateView may already call showAddressSheet, which needs
        // bottomSheetDialog.
        setupAddressSheet()
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        // Show or hide the app bar once the list has been laid out
        binding.catalogItemRecycler.post { updateAppBarExpansion() }
        // The guide link is wired only when App holds a gifting guide; otherwise the whole banner
        // card is hidden.
        if (App.get().giftingGuide != null) {
            binding.giftingGuideBannerLink.setOnClickListener { openGiftingGuide() }
        } else {
            binding.giftingGuideBannerCardVw.toggleVisibility(false)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentRootGiftingBinding.inflate(inflater, container, false)

        if (savedInstanceState != null) {
            // Read back under the same key that onSaveInstanceState writes.
            recyclerPosition = savedInstanceState.getInt("RECYCLER_VIEW")
        }

        // The cast assumes the host is MainActivity. The header is moved to its end state unless
        // the banner was dismissed earlier in this activity.
        if (!(activity as MainActivity).isGiftBannerDismissed) binding.giftHeader.transitionToEnd()

        // The sheet is skipped only when the cart is already a gift and the sheet was shown
        // before. The flag is set first so that later views skip it.
        if (!App.get().cart.isAGift() || !App.get().isGiftSheetShown()) {
            App.get().setGiftSheetShown(true)
            showAddressSheet() // Show bottom sheet for address
        }

        // Passes this fragment as the listener that receives onSignInStateChanged.
        SignInBanner.bind(requireContext(), screenName(), this, binding.signInBanner.container)

        if (!this::catalogAdapter.isInitialized) {
            // Loads the next page when the end of the list is reached
            catalogAdapter = CatalogGridAdapter {
                // No request is made once the last page is reached (nextPage null) or before any
                // collection is selected.
                if (nextPage != null && selectedCollection != null) {
                    loadCatalog(nextPage!!, selectedCollection!!)
                }
            }
        }

        binding.catalogItemRecycler.adapter = catalogAdapter
        // attachTo is called after the adapter is set on the recycler.
        catalogAdapter.attachTo(binding.catalogItemRecycler)

        // Add ChipGroup items and set the selected or first collection as checked
        App.get().appConfig.giftingCollections.forEachIndexed { index, collection ->
            val defaultChecked = selectedCollection?.collectionId == collection.collectionId || (index == 0)
            // Chips are added in config order, so index + 1 is the 1-based chip position sent to
            // analytics.
            val chipGroup = binding.categoryChipGroup
            chipGroup.addView(createChip(chipGroup, collection.name, collection.collectionId, defaultChecked))
            // Load the checked collection if nothing is shown yet
            if (defaultChecked) {
                // A retained adapter that already holds rows is not refetched when the view is
                // recreated; only an empty list triggers a load of the checked collection.
                if (catalogAdapter.currentList.isEmpty()) {
                    Analytics.trackGiftCollectionSelected(collection, index + 1)
                    loadCatalog(collection = collection)
                }
            }
        }

        // The listener is attached after the chips are created, so the initial isChecked values do
        // not fire it; only later user selections reach this code.
        binding.categoryChipGroup.setOnCheckedChangeListener { group, checkedId ->
            val id = checkedId
            // findViewById returns null when no chip is checked, and in that case nothing is
            // loaded.
            group.findViewById<Chip>(id)?.let { motionlessChip ->
                val name = motionlessChip.tag as? String
                if (name != null) {
                    // Scroll to the beginning of the selected chip
                    binding.categoryChipScroll.smoothScrollTo(motionlessChip.left - motionlessChip.paddingLeft, motionlessChip.top)
                    // Load collection when a chip is clicked, starting at page 1
                    val tokens = name.split("|")
                    // The tag written by createChip is split on "|": for a tag "12|Flowers", the
                    // id is 12 and the name is "Flowers".
                    val parent = motionlessChip.parent as ViewGroup
                    // The chip's index in its parent gives the same 1-based analytics position
                    // used for the initial load.
                    val index = parent.indexOfChild(motionlessChip)
                    val collectionName = tokens[1]
                    val collectionId = tokens[0].toInt()
                    val collection = GiftCollection(collectionName, collectionId)
                    Analytics.trackGiftCollectionSelected(collection, index + 1)
                    loadCatalog(collection = collection)
                }
            }
        }

        // Closing the banner collapses the header, and tapping anywhere else on the banner opens
        // the info sheet.
        binding.giftBanner.run {
            closeButton.setOnClickListener { onGiftBannerCloseClicked() }
            root.setOnClickListener { showGiftInfoSheet() }
        }

        return binding.root
    }

    override fun onResume() {
        super.onResume()

        // Registered while the fragment is resumed and unregistered in onPause.
        registerBus()

        // When navigatedAway is set, impressions, the store check and the banner rebind are
        // skipped once, and the flag is then cleared below.
        if (!navigatedAway) {
            ImpressionTracker.clearImpressions()

            // Check if the user has selected new stores
            val haveSelectedStoresChanged = CatalogTools.haveSelectedStoresChanged(selectedStoreOptions)
            if (haveSelectedStoresChanged) {
                selectedStoreOptions = App.get().getSelectedFacetOptions("sid", true)
                // The list is cut to one loading row, and reloadCollectionAfterStoreChange is
                // handed to updateItems as its trailing lambda.
                catalogAdapter.updateItems(screenName(), listOf(LoadingProgressUi)) { reloadCollectionAfterStoreChange() }
            }

            SignInBanner.bind(requireContext(), screenName(), this, binding.signInBanner.container)
        }
        navigatedAway = false
    }

    override fun onPause() {
        unregisterBus()

        super.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The position saved here is the first fully visible grid item; onCreateView restores it
        // and loadCatalog scrolls back to it after a first page loads.
        val layoutManager = binding.catalogItemRecycler.layoutManager as GridLayoutManager
        val position = layoutManager.findFirstCompletelyVisibleItemPosition()
        outState.putInt("RECYCLER_VIEW", position)
        super.onSaveInstanceState(outState)
    }

    /*****************************************************************************
     * EVENTS
     *****************************************************************************/

    private fun onGiftBannerCloseClicked() {
        // Collapses the header and records the dismissal on MainActivity, so a later onCreateView
        // does not expand it again.
        Analytics.trackGiftBannerAction(screenName(), "X")
        binding.giftHeader.transitionToStart()
        val mainActivity = activity as MainActivity
        mainActivity.isGiftBannerDismissed = true
    }

    /**
     * A new dialog and binding are created on every call, so no state carries over between
     * showings.
     */
    private fun showGiftInfoSheet() {
        // Launch info sheet
        val infoSheetDialog = BottomSheetDialog(requireContext())
        val dialogViewBinding = GiftInfoSheetBinding.inflate(LayoutInflater.from(requireContext()))

        // When the sheet is shown, its behavior state is set and its peek height is made equal to
        // the sheet's measured height, so it opens at full size.
        infoSheetDialog.setOnShowListener { dialogInterface ->
            val dialog = dialogInterface as BottomSheetDialog
            val bottomSheet = dialog.findViewById<View>(R.id.design_bottom_sheet) as FrameLayout
            val behavior = BottomSheetBehavior.from(bottomSheet)
            behavior.setState(3)
            behavior.setPeekHeight(bottomSheet.height)
        }

        // The cancel listener fires for swipe, back or outside taps but not for dismiss(), so
        // closing through the CTA is tracked only as "CTA".
        infoSheetDialog.setOnCancelListener { Analytics.trackGiftBannerAction(screenName(), "SwipeDown") }

        dialogViewBinding.ctaButton.setOnClickListener {
            Analytics.trackGiftBannerAction(screenName(), "CTA")
            infoSheetDialog.dismiss()
        }

        infoSheetDialog.setContentView(dialogViewBinding.root)

        Analytics.trackGiftInfoShown(screenName())

        infoSheetDialog.show()
    }

    /**
     * Updates the banner, shows a single loading row, then reloads the selected collection from
     * page 1.
     */
    override fun onSignInStateChanged(isSignedIn: Boolean) {
        SignInBanner.update(isSignedIn)
        catalogAdapter.updateItems(screenName(), listOf(LoadingProgressUi)) { reloadCollectionAfterSignIn() }
    }

    /**
     * Returns the list to position 0 and expands the app bar, with animation only on the primary
     * tab when the list is near the top.
     */
    override fun scrollToTop(isPrimaryTab: Boolean) {
        with(binding) {
            if (isPrimaryTab) {
                val defaultPageSize = App.get().appConfig.catalogItemsPerPage
                val layoutManager = catalogItemRecycler.layoutManager as GridLayoutManager?
                val firstVisibleItemPosition = layoutManager?.findFirstVisibleItemPosition() ?: 0
                // With 20 items per page, a first visible position of 80 or less scrolls smoothly;
                // anything further down jumps at once, which avoids a long animated scroll.
                val isCloserToTopThanPreload = firstVisibleItemPosition <= defaultPageSize * 4
                if (isCloserToTopThanPreload) {
                    catalogItemRecycler.smoothScrollToPosition(0)
                    appBar.setExpanded(true, true)
                } else {
                    catalogItemRecycler.scrollToPosition(0)
                    appBar.setExpanded(true, false)
                }
            } else {
                catalogItemRecycler.scrollToPosition(0)
                appBar.setExpanded(true, false)
            }
        }
    }

    /*****************************************************************************
     * HELPERS
     *****************************************************************************/

    /**
     * Inflates a collection chip tagged with "id|title".
     */
    private fun createChip(parent: ChipGroup, title: String, collectionId: Int, isChecked: Boolean): Chip {
        // Inflated without attaching; the caller adds it to the ChipGroup.
        val chip: Chip = layoutInflater.inflate(R.layout.category_chip_layout, parent, false) as Chip
        return chip.apply {
            // A unique id lets the checked-change listener find the chip through findViewById.
            id = View.generateViewId()
            text = title
            // Builds the tag in the "id|title" form that the checked-change listener splits back
            // apart.
            tag = "$collectionId|$title"
            this.isChecked = isChecked
            // If the ripple color cannot be resolved, the error is only logged and the chip is
            // still returned.
            try {
                rippleColor = ContextCompat.getColorStateList(requireContext(), R.color.zennetra_red)
            } catch (e: Throwable) {
                Timber.d(screenName(), e.toString())
            }
        }
    }

    /**
     * Reloads page 1 of the current collection, or does nothing if none has been loaded yet.
     */
    private fun reloadCollectionAfterSignIn() {
        selectedCollection?.let { gift ->
            loadCatalog(collection = gift)
        }
    }

    /**
     * Reloads page 1 of the current collection, or does nothing if none has been loaded yet.
     */
    private fun reloadCollectionAfterStoreChange() {
        selectedCollection?.let {
            loadCatalog(collection = it)
        }
    }

    // Expand the app bar when the list is empty or at the top, otherwise collapse it
    private fun updateAppBarExpansion() {
        // Called once from onViewCreated after the recycler's first layout pass.
        if (catalogAdapter.currentList.isEmpty()) {
            binding.appBar.setExpanded(true, false)
        } else if (isScrolledToTop()) {
            binding.appBar.setExpanded(true, false)
        } else {
            binding.appBar.setExpanded(false, false)
        }
    }

    private fun openGiftingGuide() {
        findNavController().navigate(R.id.giftingGuideBotSheetFragment)
    }

    /**
     * Runs only when the store lookup returned stores. It saves the gift address on App, turns
     * gift mode on, shows a loading row, and reloads the selected collection from page 1 so
     * results use the new coordinates.
     */
    private fun onStoresFound() {
        // Gift the order
        App.get().setGiftAddress(giftAddress)
        setGiftMode(true)
        mActivity?.updateCartCounter()
        Analytics.trackGiftAddressSubmitted(screenName(), true, giftAddress?.formattedFullAddress ?: "", "Send Gift")
        catalogAdapter.updateItems(screenName(), listOf(LoadingProgressUi)) {
            mActivity?.updateToolbarLabels()
        }
        selectedCollection?.run {
            loadCatalog(1, this)
        }
    }

    /**
     * Runs both when the lookup returned no stores and when the request failed. It turns gift mode
     * off, then opens the coming-soon screen for the address or shows a toast when no address is
     * held.
     */
    private fun onNoStoresFound() {
        setGiftMode(false)
        Analytics.trackGiftAddressSubmitted(screenName(), false, giftAddress?.formattedFullAddress ?: "", "Send Gift")
        val address = giftAddress
        if (address != null) {
            showAddressComingSoon(address.safeZip, address.coords)
        } else {
            UITools.shortToast(getString(R.string.no_service_message))
        }
    }

    private fun setGiftMode(isGift: Boolean) {
        // Writes the flag to the cart, logs enable or disable, and then refreshes the toolbar
        // labels.
        App.get().cart.setIsGift(isGift)
        when (isGift) {
            true -> Analytics.trackGiftModeEnabled(screenName(), "Send Gift")
            else -> Analytics.trackGiftModeDisabled(screenName(), "Send Gift")
        }
        mActivity?.updateToolbarLabels()
    }

    private fun setupAddressSheet() {
        bottomSheetDialog = BottomSheetDialog(requireContext())

        val dialogViewBinding = GiftAddressSheetBinding.inflate(LayoutInflater.from(requireContext()))

        bottomSheetDialog.setOnShowListener { dialogInterface ->
            val dialog = dialogInterface as BottomSheetDialog
            val bottomSheet = dialog.findViewById<View>(R.id.design_bottom_sheet) as FrameLayout
            val behavior = BottomSheetBehavior.from(bottomSheet)
            behavior.setState(3)
            behavior.setPeekHeight(bottomSheet.height)
        }

        // Handles the Autocomplete result; results other than RESULT_OK leave giftAddress and the
        // fields unchanged.
        val addressActivityStartForResult = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                result.data?.let { intent ->
                    PlaceTools.placeToAddress(Autocomplete.getPlaceFromIntent(intent)).apply {
                        // A usable place replaces giftAddress and fills both fields. Otherwise the
                        // field is cleared and shows an error, and giftAddress keeps its previous
                        // value.
                        if (!isAddressNull) {
                            this@RootGiftingFragment.giftAddress = this
                            dialogViewBinding.addressInput.setText(formattedFullAddress, TextView.BufferType.EDITABLE)
                            dialogViewBinding.address2Field.address2Input.setText(address2)
                            dialogViewBinding.addressInputLayout.error = null
                        } else {
                            dialogViewBinding.addressInput.setText("", TextView.BufferType.EDITABLE)
                            dialogViewBinding.addressInputLayout.error = getString(R.string.field_error_address_missing)
                            dialogViewBinding.addressInputLayout.requestFocus()
                        }
                    }
                }
            }
        }

        // giftAddress starts as the same object as App's current address, even when that address
        // is null or empty. Only a usable address is pre-filled into the fields.
        val address = App.get().currentAddress
        this.giftAddress = address
        if (address != null && !address.isAddressNull) {
            dialogViewBinding.addressInput.setText(address.formattedFullAddress)
            dialogViewBinding.address2Field.address2Input.setText(address.address2)
        }

        // Places is initialized on each tap, just before the Autocomplete intent is built.
        dialogViewBinding.addressInput.setOnClickListener {
            // Initialize the SDK
            Places.initialize(requireContext().applicationContext, getString(R.string.places_api_key))

            val optionsBuilder = Autocomplete.IntentBuilder(
                AutocompleteActivityMode.FULLSCREEN,
                PlaceTools.PLACE_FIELDS
            )
            // Start from the current address
            optionsBuilder.setInitialQuery(App.get().currentAddress?.formattedFullAddress ?: "")
            // Limits Autocomplete to address results.
            optionsBuilder.setTypeFilter(TypeFilter.ADDRESS)
            addressActivityStartForResult.launch(optionsBuilder.build(requireContext()))
        }

        // With no giftAddress, nothing is requested but the sheet still closes.
        dialogViewBinding.confirmButton.setOnClickListener {
            giftAddress?.apply {
                // Writes the typed second address line into the giftAddress object, which may be
                // the same object App holds as its current address.
                address2 = dialogViewBinding.address2Field.address2Input.text.toString()
                // The lookup runs asynchronously; getStoresForLocation turns the loading indicator
                // off in each result branch.
                getStoresForLocation(latitude, longitude)
                showLoading(true)
            }
            bottomSheetDialog.dismiss()
        }

        // Resets giftAddress to App's current address and turns gift mode off without any store
        // lookup.
        dialogViewBinding.notSendingGiftButton.setOnClickListener {
            Analytics.trackGiftAddressSheetAction(screenName(), "NotSendingAGift", "Send Gift")
            giftAddress = App.get().currentAddress
            setGiftMode(false)
            bottomSheetDialog.dismiss()
        }

        bottomSheetDialog.setOnCancelListener {
            Analytics.trackGiftAddressSheetAction(screenName(), "SwipeDown", "Send Gift")
        }

        bottomSheetDialog.setContentView(dialogViewBinding.root)
    }

    /**
     * Requires onCreate to have run so that bottomSheetDialog exists.
     */
    fun showAddressSheet() {
        Analytics.trackGiftAddressSheetShown(screenName(), "Send Gift")
        bottomSheetDialog.show()
    }

    // True when the catalog list can't scroll any further up
    override fun isScrolledToTop(): Boolean = !binding.catalogItemRecycler.canScrollVertically(-1)

    /*****************************************************************************
     * ASYNC TOOLS
     *****************************************************************************/

    private fun getStoresForLocation(lat: Double, lng: Double) {
        val tab = this@RootGiftingFragment
        // Runs in the view lifecycle scope, so the request is cancelled if the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            when (val availability = availabilityRepository.getStoresForLocation(lat, lng)) {
                is Either.Right -> {
                    val stores = availability.value.stores
                    tab.showLoading(false)
                    // A null or empty store list is treated like a failed request; only a
                    // non-empty list is saved on App before onStoresFound runs.
                    if (stores.isNullOrEmpty()) {
                        tab.onNoStoresFound()
                    } else {
                        App.get().setAvailableStores(availability.value.stores)
                        tab.onStoresFound()
                    }
                }

                is Either.Left -> {
                    tab.showLoading(false)
                    tab.onNoStoresFound()
                }
            }
        }
    }

    /**
     * Passes zip and coordinates as intent extras; either one may be null.
     */
    private fun showAddressComingSoon(zip: String?, latLng: LatLng?) {
        val intent = Intent(context, AddressComingSoonActivity::class.java)
        intent.putExtra(NavTools.EXTRA_ADDRESS_ZIP, zip)
        intent.putExtra(NavTools.EXTRA_ADDRESS_LATLNG, latLng)
        startActivity(intent)
    }

    /**
     * Fetches one page of a collection and merges it into the list; pageNum defaults to 1, which
     * starts the collection over.
     */
    private fun loadCatalog(pageNum: Int = 1, collection: GiftCollection) {
        // Keep the shown items while reloading the same collection
        val preLoadDisplayItems = if (collection.collectionId == selectedCollection?.collectionId &&
            catalogAdapter.currentList.isNotEmpty()
        ) {
            catalogAdapter.currentList
        } else {
            listOf(LoadingProgressUi)
        }

        // Updated before the request, so the pagination callback and the reload helpers act on
        // this collection even while the fetch is still running.
        selectedCollection = collection

        if (pageNum == 1) {
            // Impressions are cleared only when a collection starts over at page 1, not when a
            // later page is appended.
            ImpressionTracker.clearImpressions()
        }

        // Render any existing items
        catalogAdapter.updateItems(screenName(), preLoadDisplayItems)

        // The request carries the sticky facets plus a "tid" facet holding the collection id.
        val catalogRequest = CatalogResponse()

        // Import all sticky facets and the selected collection facet
        catalogRequest.importFacets(App.get().stickyFacets)
        catalogRequest.importFacets(listOf(Facet("tid", collection.collectionId.toString())))

        // Coordinates are sent only when a gift address is held.
        this.giftAddress?.let {
            catalogRequest.latitude = it.latitude
            catalogRequest.longitude = it.longitude
        }

        val uuid = App.get().uuid

        val abTests = App.get().appConfig.abTests

        // Cancelling the previous job stops a slower, older response from overwriting the current
        // collection.
        catalogJob?.cancel()
        catalogJob = viewLifecycleOwner.lifecycleScope.launch {
            when (val response = productRepository.getFacetedCatalog(catalogRequest,
                page = pageNum,
                perPage = pageSize,
                uuid = uuid,
                searchProductAdsTest = abTests?.searchProductAdsTest ?: "control",
                searchBannerAdsTest = abTests?.searchBannerAdsTest ?: "control",
                enableShippingTest = abTests?.enableShippingTest ?: "control",
            )
            ) {
                is Either.Right -> {
                    val catalog = response.value
                    if (!catalog.catalogItems.isNullOrEmpty()) {
                        // Append to the current list when this is the expected next page
                        val filteredLoadStates: MutableList<CatalogDisplayItem> = if (catalog.page == nextPage) {
                            catalogAdapter.currentList.toMutableList().apply {
                                removeIf { item -> item is LoadingProgressUi || item is LoadingErrorUi }
                            }
                        } else {
                            mutableListOf()
                        }

                        val items = catalog.catalogItems!!
                        // Taken from the response; null here stops the end-of-list callback from
                        // requesting more pages.
                        nextPage = catalog.nextPage
                        val mappedItems = (filteredLoadStates + items.toDisplayUi(
                            requireContext(),
                            screenName(),
                            catalogAdapter.screenName,
                            { itemId, itemName, itemType, storeId, source ->
                                mActivity?.openProductPage(itemId, itemName, null, storeId, source)
                            },
                            { screenName, isSelected, catalogItemName, position ->
                                Analytics.trackFavorite(screenName, position, isSelected)
                            }
                        )) as MutableList<CatalogDisplayItem>
                        // A trailing loading row is added only when another page exists and none
                        // is already present, and it triggers the next fetch when reached.
                        val hasPreloadLoadItem = mappedItems.contains(LoadingProgressUi)
                        val canAddPreloadLoadItem = !hasPreloadLoadItem && catalog.nextPage != null
                        if (canAddPreloadLoadItem) {
                            mappedItems.add(LoadingProgressUi)
                        }
                        // The list can only be empty here if toDisplayUi produced no rows from a
                        // non-empty response.
                        if (mappedItems.isEmpty()) {
                            mappedItems.add(
                                LoadingErrorUi(getString(R.string.gift_browse_empty_state))
                            )
                        }
                        // Unlike the other updateItems calls, this one passes the collection name
                        // as the key.
                        catalogAdapter.updateItems(collection.name, mappedItems) {
                            // On the first page, expand the app bar and restore the scroll position
                            if (catalog.prevPage == null) {
                                binding.appBar.setExpanded(true, true)
                                binding.catalogItemRecycler.scrollToPosition(recyclerPosition)
                            }
                        }
                    } else {
                        // A response with no items and a failed request both end in the same
                        // single error row.
                        showEmptyState()
                    }
                }

                is Either.Left -> {
                    showEmptyState()
                }
            }
        }
    }

    private fun showEmptyState() {
        // Replaces the whole list with one error row, then expands the app bar and scrolls to
        // position 0.
        catalogAdapter.updateItems(
            screenName(),
            listOf(LoadingErrorUi(getString(R.string.browse_empty_normal_copy)))
        ) {
            binding.appBar.setExpanded(true, true)
            binding.catalogItemRecycler.scrollToPosition(0)
        }
    }

    companion object
}
