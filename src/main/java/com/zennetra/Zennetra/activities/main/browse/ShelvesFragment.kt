/*
 * Shows a category's catalog as a vertical list of horizontally scrolling product shelves, with a
 * top and a secondary banner slot, a loader row, category pills and an optional bottom takeover
 * banner. requestShelves sends the request, and both its success and error paths end in
 * handleResponse, which merges each page into the shared items list. bindBannersAndPills then
 * fills the banner slots and pills. ShelvesAdapter renders items by type and its scroll listener
 * asks for the next page near the end of the list. onToggled and onResume reset pillsRendered and
 * can start a full reload.
 */
package com.zennetra.Zennetra.activities.main.browse

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.activities.main.BrowseGridRecycler
import com.zennetra.Zennetra.activities.main.MainActivity
import com.zennetra.Zennetra.activities.main.tabs.BaseFragment
import com.zennetra.Zennetra.adapters.CatalogShelfAdapter
import com.zennetra.Zennetra.analytics.AnalyticsTracker
import com.zennetra.Zennetra.analytics.ImpressionTracker
import com.zennetra.Zennetra.api.ZennetraAPI
import com.zennetra.Zennetra.model.Banner
import com.zennetra.Zennetra.model.CatalogItem
import com.zennetra.Zennetra.model.Category
import com.zennetra.Zennetra.model.Pill
import com.zennetra.Zennetra.model.ShelvesResponse
import com.zennetra.Zennetra.storeui.StoreToggle
import com.zennetra.Zennetra.util.CatalogTools
import com.zennetra.Zennetra.util.CatalogTools.Companion.xthIndexOf
import com.zennetra.Zennetra.util.GravitySnapHelper
import com.zennetra.Zennetra.util.NavTools
import com.zennetra.Zennetra.util.TimestampTools
import com.zennetra.Zennetra.util.UITools
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import java.util.Calendar
import java.util.LinkedHashMap
import java.util.Locale

class ShelvesFragment : BaseFragment(), StoreToggle.ToggleListener {
  companion object {
    private val TAG = ShelvesFragment::class.java.name

    /**
     * The category id travels in the arguments Bundle so onCreate can read it back when the
     * fragment is recreated.
     */
    fun newInstance(categoryId: Int): ShelvesFragment {
      val f = ShelvesFragment()
      val args = Bundle()
      args.putInt(NavTools.EXTRA_CATEGORY_ID, categoryId)
      f.arguments = args
      return f
    }
  }

  /**
   * Each value's ordinal is the RecyclerView view type. LOADING covers any item that is neither a
   * shelf nor a banner, which is the Boolean loader marker.
   */
  enum class ViewType {
    SHELF,
    BANNER,
    LOADING
  }

  private var titleView: TextView? = null
  private var appBarLayout: AppBarLayout? = null
  private var pillScroll: HorizontalScrollView? = null
  private var chipGroup: ChipGroup? = null

  private val zennetraApi = ZennetraAPI()
  private var recyclerView: RecyclerView? = null
  private var adapter: ShelvesAdapter? = null
  private var emptyView: View? = null

  private var cardView: CardView? = null
  private var takeoverView: View? = null

  /**
   * Set on the first onCreateView so that rebuilding the view later does not fetch the first page
   * again.
   */
  private var initialized = false

  // Internal Properties
  private var shelvesCategoryId: Int = -1
  /**
   * Used as the banner placement context for impressions and clicks. headerTitle is what the
   * toolbar shows.
   */
  private var pageTitle: String = ""
  /**
   * Id of the last shelf received. It is sent as the cursor for the next page, and -1 means no
   * page has arrived yet.
   */
  private var lastShelfId: Int = -1
  private var headerTitle: String = ""
  /**
   * Mixed list read by the adapter: ShelvesResponse.Shelf, Banner (real or an empty placeholder)
   * and a single Boolean true marking the loader row.
   */
  private var items: ArrayList<Any> = ArrayList()
  /**
   * Replaced whole by each response that carries metadata. It is passed to product click and
   * impression analytics.
   */
  private var optimizerMetadata: LinkedHashMap<String, String> = LinkedHashMap()

  private var topBanner: Banner? = null
  private var secondaryBanner: Banner? = null
  private var takeoverBanner: Banner? = null
  private var relatedCategories: List<Category>? = null
  private var pills: List<Pill>? = null
  /**
   * Keeps chips from being rebuilt on every page. onToggled and onResume clear it to force a
   * rebuild.
   */
  private var pillsRendered: Boolean = false

  /**
   * A snapshot of the delivery coordinates, with 0,0 when there is no address. onResume compares
   * it with the current address to decide whether to reload.
   */
  private var location = App.instance.getDeliveryAddress()?.coords ?: LatLng(0.0, 0.0)
  /**
   * A snapshot of the selected store facet options. onResume hands it to
   * CatalogTools.haveSelectedStoresChanged to detect a store change.
   */
  private var currentStores = App.instance.getFacetOptionsFiltered("sid", true)

  // Handle Pagination // Lazy Loading
  private var loading = false
  /**
   * True once a page returns fewer shelves than shelvesPerPage. The scroll listener stops paging
   * after that.
   */
  private var lastPage = false
  /**
   * Pagination starts when the last visible position is within this many items of the end of the
   * list.
   */
  private val prefetchThreshold: Int = 3

  /**
   * The error listener passes null, so handleResponse sorts out failures and empty results in one
   * place.
   */
  private val callback: ZennetraAPI.RequestCallback<ShelvesResponse> =
    ZennetraAPI.RequestCallback<ShelvesResponse>(
      ZennetraAPI.RequestCallback.SuccessListener { resp ->
        handleResponse(resp)
      },
      ZennetraAPI.RequestCallback.ErrorListener { _ ->
        handleResponse(null)
      })

  private fun handleResponse(response: ShelvesResponse?) {
    // A failed later page keeps the shelves already shown
    if (response == null && items.any { it is ShelvesResponse.Shelf }) {
      loading = false
      return
    }
    // A failed first request clears every item and shows the empty view. An empty page only
    // counts as empty when no shelves have been shown yet.
    if (response == null || (response.shelves.isNullOrEmpty() && items.filterIsInstance<ShelvesResponse.Shelf>().isEmpty())) {
      loading = false
      activity?.runOnUiThread {
        items.clear()
        adapter?.notifyDataSetChanged()
        emptyView?.setVisibility(View.VISIBLE)
        showLoading(false)
      }
      return
    }

    pageTitle = response.pageTitle ?: ""
    if (response.optimizerMetadata != null) {
      optimizerMetadata = response.optimizerMetadata!!
    }

    if (!response.relatedCategories.isNullOrEmpty()) {
      relatedCategories = response.relatedCategories
    }

    // last() throws on an empty shelves list. The catch keeps the previous cursor in that case, as
    // the Elvis operator does for a null list or a null id.
    lastShelfId = try {
      response.shelves?.last()?.shelfId ?: lastShelfId
    } catch (_: Exception) {
      lastShelfId
    }

    val prevItemCount = items.size
    // The Boolean true appended on the first page marks the loader row. Later shelves go just
    // before it and the trailing secondary banner.
    val lastShelfIndex = items.indexOfFirst { it is Boolean }.let { if (it > 0 && items[it - 1] is Banner) it - 1 else it }
    val newShelves = response.shelves ?: emptyList()
    // Falls back to 5 when the toggle has no value. A page shorter than this is treated as the
    // last one.
    val shelvesPerPage = App.instance.toggles.shelvesPerPage ?: 5

    lastPage = newShelves.size < shelvesPerPage

    if (lastShelfIndex != -1) {
      // Example: 3 shelves inserted at 6 give [.., S5, S6, S7, S8, Secondary, true]. Since 3 < 5
      // this is the last page, so the loader now at 10 is removed.
      items.addAll(lastShelfIndex, newShelves)
      adapter?.notifyItemRangeInserted(lastShelfIndex, newShelves.size)

      if (lastPage) {
        val loaderIndex = items.indexOfFirst { it is Boolean }
        if (loaderIndex != -1) {
          items.removeAt(loaderIndex)
          adapter?.notifyItemRemoved(loaderIndex)
        }
      }
    } else {
      items.addAll(newShelves)
      // On the first page the list becomes shelf, top banner, remaining shelves, secondary banner,
      // and the loader unless this is the last page. An empty Banner holds each slot so bindBannersAndPills can swap in a real one
      // later. add(1, …) cannot fail here because the early return leaves at least one shelf.
      items.add(1, topBanner ?: Banner())
      items.add(secondaryBanner ?: Banner())

      // Example: 5 shelves with 5 per page give [S1, Top, S2, S3, S4, S5, Secondary, true], and
      // all 8 rows are announced from prevItemCount 0.
      if (!lastPage) items.add(true)
      adapter?.notifyItemRangeInserted(prevItemCount, items.size - prevItemCount)
    }

    loading = false

    activity?.runOnUiThread {
      headerTitle = response.pageTitle ?: ""
      emptyView?.setVisibility(View.GONE)
      // Passes the response's banners and pills so the placeholder slots inserted above can be
      // filled.
      bindBannersAndPills(false, response.banners, response.pills)
      showLoading(false)
    }
  }

  /**
   * Flattens the app bar elevation to the elevation_flat dimension, or 0 when no activity is
   * attached. Each call builds a new adapter, and the adapter attaches itself to the current
   * recyclerView while reusing the fragment's items.
   */
  private fun setupAdapter() {
    if (appBarLayout != null) {
      appBarLayout!!.elevation = mActivity?.resources?.getDimension(R.dimen.elevation_flat) ?: 0f
    }
    adapter = ShelvesAdapter(mActivity!!, recyclerView)
  }

  /**
   * The label is shown uppercased in the default locale. A tap records the pill in analytics
   * before opening the link.
   */
  private fun createPillChip(categoryName: String, link: String): Chip {
    val chip = Chip(mActivity)
    chip.text = categoryName.uppercase(Locale.getDefault())
    chip.setOnClickListener {
      AnalyticsTracker.trackPillApplied(mActivity!!, getScreenName(), categoryName)
      openLink(link)
    }
    // Each styling step is wrapped separately, so a failure in one only logs and the chip is still
    // returned with the others applied.
    try {
      chip.setTextAppearance(R.style.Chip)
    } catch (err: NoSuchMethodError) {
      Log.e(TAG, err.toString())
    } catch (err: Throwable) {
      Log.e(TAG, err.toString())
    }
    try {
      chip.setChipCornerRadiusResource(R.dimen.card_corner_radius)
    } catch (err: NoSuchMethodError) {
      Log.e(TAG, err.toString())
    } catch (err: Throwable) {
      Log.e(TAG, err.toString())
    }
    try {
      chip.rippleColor = ContextCompat.getColorStateList(mActivity!!, R.color.zennetra_red)
    } catch (err: NoSuchMethodError) {
      Log.e(TAG, err.toString())
    } catch (err: Throwable) {
      Log.e(TAG, err.toString())
    }
    return chip
  }

  /**
   * A refresh clears the list and asks for the first page with no cursor. A non-refresh asks for
   * the page after lastShelfId, and is skipped until a cursor is known.
   */
  private fun requestShelves(refresh: Boolean) {
    if (shelvesCategoryId == -1) return
    if (refresh) {
      loading = true
      showLoading(true)
      // Assigns a new list rather than clearing the old one. The adapter reads the items property
      // on every call, so it sees the new empty list.
      items = ArrayList()
      adapter?.notifyDataSetChanged()
      zennetraApi.catalogShelves(shelvesCategoryId, callback = callback)
    } else if (lastShelfId != -1) {
      loading = true
      zennetraApi.catalogShelves(shelvesCategoryId, lastShelfId, callback)
    }
  }

  /**
   * Called with initialLaunch true from onResume, which also binds the store toggle card, and with
   * false after each page arrives.
   */
  fun bindBannersAndPills(initialLaunch: Boolean, banners: List<Banner?>? = null, loadedPills: List<Pill>? = null) {
    titleView?.text = headerTitle
    if (mActivity != null && initialLaunch) {
      StoreToggle.bindStoreToggle(mActivity!!, getScreenName(), this, cardView)
    }

    // For each slot only the first banner whose bannerSlot matches is used. Null entries in the
    // list are skipped by the safe calls.
    val newTop = banners?.filter { it?.bannerSlot == "top_banner" }?.firstOrNull()
    val newSecondary = banners?.filter { it?.bannerSlot == "secondary_banner" }?.firstOrNull()

    val takeoverTest = App.instance.toggles.abTests?.takeoverTest
    // The takeover banner is considered only when the takeoverTest A/B value is "variation".
    val newTakeover = if (takeoverTest == "variation") banners?.filter { it?.bannerSlot == "takeover_bottom" }?.firstOrNull() else null

    // Replace the banners already placed in the list
    if (newTop != null) {
      topBanner = newTop
      // The top banner replaces the Banner entry that xthIndexOf(0) finds. If it finds nothing
      // (-1), only the field is updated, and handleResponse uses that field when it builds the
      // first page.
      val index = items.xthIndexOf(0) { it is Banner }
      if (index != -1) {
        items[index] = topBanner as Any
        adapter?.notifyItemChanged(index)
      }
    }

    if (newSecondary != null) {
      secondaryBanner = newSecondary
      // The secondary banner uses xthIndexOf(1) in the same way, so it relies on the top slot
      // coming before it in the list.
      val index = items.xthIndexOf(1) { it is Banner }
      if (index != -1) {
        items[index] = secondaryBanner as Any
        adapter?.notifyItemChanged(index)
      }
    }

    if (newTakeover != null) {
      takeoverBanner = newTakeover
      takeoverBanner?.imageUrl.let {
        // The takeover is shown only when it has an image URL and TimestampTools.canShowTakeover
        // approves that URL. Otherwise the view is hidden.
        if (!it.isNullOrEmpty() && TimestampTools.canShowTakeover(it)) {
          val dismissButton = takeoverView?.findViewById<ImageButton>(R.id.button_dismiss)
          val takeoverImage = takeoverView?.findViewById<ImageView>(R.id.bottom_banner_image)
          UITools.load(mActivity, it, takeoverImage, UITools.ImgixLocation.SCRIVITO, UITools.ImgixSize.LARGE)
          // Uses the banner's own placement for this screen, and falls back to the screen name
          // with a "-Takeover" suffix.
          val placement = takeoverBanner?.getPlacement(getScreenName()) ?: "${getScreenName()}-Takeover"
          AnalyticsTracker.trackBannerImpression(getScreenName(), placement, takeoverBanner!!)

          takeoverView?.setOnClickListener {
            takeoverBanner?.let {
              AnalyticsTracker.trackBannerClick(getScreenName(), placement, it)
              openLink(it.clickUrl)
            }
          }
          dismissButton?.setOnClickListener {
            takeoverBanner?.let {
              AnalyticsTracker.trackBannerDismiss(getScreenName(), placement, it)
              takeoverView?.visibility = View.GONE
              val imageUrl = it.imageUrl
              if (!imageUrl.isNullOrEmpty()) {
                // Records the dismissal time under the image URL, the same key that
                // canShowTakeover is given.
                TimestampTools.putSeenTakeoverTimestamp(imageUrl, Calendar.getInstance().timeInMillis)
              }
            }
          }
          takeoverView?.visibility = View.VISIBLE
        } else {
          takeoverView?.visibility = View.GONE
        }
      }
    }
    // The activity receives the current takeover, including one kept from an earlier call, or null
    // when none has been set.
    mActivity?.setTakeoverBanner(getScreenName(), takeoverBanner)

    // Pills are adopted once: the first non-null list is kept for the life of the fragment.
    if (pills == null && loadedPills != null) {
      pills = loadedPills
    }

    // Real pills take priority over related categories. An entry without a label or name, or
    // without a click URL, is skipped.
    if (!pillsRendered) {
      chipGroup?.removeAllViews()

      if (!pills.isNullOrEmpty()) {
        pillsRendered = true
        pills?.forEach { pill ->
          if (!pill.label.isNullOrEmpty() && !pill.clickUrl.isNullOrEmpty()) {
            chipGroup?.addView(createPillChip(pill.label!!, pill.clickUrl!!))
          }
        }
      } else if (!relatedCategories.isNullOrEmpty()) {
        pillsRendered = true
        relatedCategories?.forEach { category ->
          if (!category.name.isNullOrEmpty() && !category.clickUrl.isNullOrEmpty()) {
            chipGroup?.addView(createPillChip(category.name!!, category.clickUrl!!))
          }
        }
      }
    }

    // Show pill scroll if it's renderable
    if (items.isNotEmpty() && (!pills.isNullOrEmpty() || !relatedCategories.isNullOrEmpty())) {
      if (pillScroll?.visibility != View.VISIBLE) pillScroll?.visibility = View.VISIBLE
    } else if (loadedPills != null) {
      pillScroll?.visibility = View.GONE
    }
  }

  /**
   * Sizes the item view, collapsing it and clearing its margins when it is gone
   */
  fun applyItemLayout(view: View) {
    var layoutParams = view.layoutParams
    if (layoutParams == null) {
      layoutParams = ViewGroup.MarginLayoutParams(0, 0)
    }

    if (view.visibility == View.GONE) {
      layoutParams.height = 0
      layoutParams.width = 0
      // Need to do this to remove margin of gone views
      (layoutParams as ViewGroup.MarginLayoutParams).setMargins(0, 0, 0, 0)
    } else {
      layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
      layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
      // Only the category banner card keeps an 8dp bottom margin.
      if (view.id == R.id.category_banner_layout) {
        (layoutParams as ViewGroup.MarginLayoutParams).setMargins(0, 0, 0, UITools.convertDpToPixels(view.context, 8f).toInt())
      } else {
        (layoutParams as ViewGroup.MarginLayoutParams).setMargins(0, 0, 0, 0)
      }
    }

    view.layoutParams = layoutParams
  }

  /**
   * Applies the new store choice, then reloads from the first page and lets the chips be rebuilt.
   */
  override fun onToggled(state: Boolean) {
    StoreToggle.applyToggle(state)
    pillsRendered = false
    requestShelves(true)
  }

  override fun getScreenName(): String {
    // Example: category 12 gives "ShelvesPage:12". Analytics and the takeover banner use this as
    // the screen identifier.
    return "ShelvesPage:" + shelvesCategoryId
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Starts impression tracking fresh for this screen.
    ImpressionTracker.clearImpressions()
    mToolbarMode = MainActivity.ToolbarMode.ADDRESS
    val args = arguments
    shelvesCategoryId = args?.getInt(NavTools.EXTRA_CATEGORY_ID) ?: -1
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    super.onCreateView(inflater, container, savedInstanceState)

    // Create our View "root" object.
    val view = inflater.inflate(R.layout.fragment_product_shelves, container, false)

    // Wire up UI components.
    titleView = view.findViewById(R.id.toolbar_title)
    appBarLayout = view.findViewById(R.id.appbar_layout)
    pillScroll = view.findViewById(R.id.pill_scroller)
    chipGroup = view.findViewById(R.id.pill_group)
    recyclerView = view.findViewById<BrowseGridRecycler>(R.id.grid)
    emptyView = view.findViewById<RelativeLayout>(R.id.empty_view)

    // Banners
    cardView = view.findViewById(R.id.store_choice_layout)
    takeoverView = view.findViewById(R.id.bottom_banner_layout)

    // Bind everything.
    setupAdapter()

    if (!initialized) {
      initialized = true
      requestShelves(true)
    }

    return view
  }

  override fun onResume() {
    // When the fragment is returning from a screen it navigated to, the reload check, impression
    // reset and banner rebind are skipped. The flag is cleared at the end of this method.
    if (!navigatedAway) {
      ImpressionTracker.clearImpressions()

      // Reload when the delivery address or the selected stores have changed.
      val address = App.instance.getDeliveryAddress()
      val deliveryAddressCoords = address?.coords ?: LatLng(0.0, 0.0)
      // Coordinates are compared exactly. A missing address counts as 0,0, the same default as the
      // location field.
      val coordDiff = location.latitude != deliveryAddressCoords.latitude || location.longitude != deliveryAddressCoords.longitude
      val updatedStoreList = CatalogTools.haveSelectedStoresChanged(currentStores)

      if (coordDiff || updatedStoreList) {
        location = LatLng(deliveryAddressCoords.latitude, deliveryAddressCoords.longitude)
        currentStores = App.instance.getFacetOptionsFiltered("sid", true)
        requestShelves(true)
      }

      pillsRendered = false
      // Rebinds the banners already held. Null entries match no slot, and with no pills passed the
      // pill scroller is not hidden.
      bindBannersAndPills(true, listOf(topBanner, secondaryBanner, takeoverBanner))
    }

    // Wait for the next layout pass before expanding or collapsing the app bar
    recyclerView?.post(Runnable {
      if (isScrolledToTop()) {
        appBarLayout?.setExpanded(true, false)
      } else {
        appBarLayout?.setExpanded(false, false)
      }
    })

    super.onResume()
    navigatedAway = false
  }

  override fun isScrolledToTop(): Boolean {
    return if (recyclerView == null) true
    else !recyclerView!!.canScrollVertically(-1)
  }

  override fun scrollToTop(animate: Boolean) {
    if (animate) {
      // The last visible position decides. Below 100 the list scrolls smoothly with an animated
      // app bar, otherwise it jumps without animation.
      val firstVisibleItem = (recyclerView?.layoutManager as LinearLayoutManager?)?.findLastVisibleItemPosition() ?: 0

      if (firstVisibleItem < 100) {
        recyclerView?.smoothScrollToPosition(0)
        appBarLayout?.setExpanded(true, true)
      } else {
        // Only scroll up if within 100 items otherwise scroll without animation
        recyclerView?.scrollToPosition(0)
        appBarLayout?.setExpanded(true, false)
      }
    } else {
      recyclerView?.scrollToPosition(0)
      appBarLayout?.setExpanded(true, false)
    }
  }

  /* Adapter */

  inner class ShelvesAdapter(val activity: MainActivity, private val recyclerView: RecyclerView?) : RecyclerView.Adapter<ShelvesAdapter.BaseHolder>() {
    private val tag = ShelvesAdapter::class.java.name
    val content = UITools.Content.SHELVES

    /**
     * Runs on every scroll. It stops a fling once the list cannot scroll further down, records
     * impressions, and starts pagination.
     */
    private val scrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
      override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        if (!recyclerView.canScrollVertically(1)) {
          recyclerView.stopScroll()
        }

        val layoutManager = recyclerView.layoutManager
        if (layoutManager != null) {
          // New impression
          if (recyclerView.isShown) { // Discard impressions if view not visible
            // ImpressionTracker receives all items. Only Banner impressions are also sent to
            // AnalyticsTracker, placed against pageTitle.
            ImpressionTracker.trackVisibleImpressions(getScreenName(), layoutManager, items) { _, item ->
              if (item is Banner) {
                AnalyticsTracker.trackBannerImpression(getScreenName(), item.getPlacement(pageTitle), item)
              }
            }
          }
        }

        // Handle Pagination // Lazy Loading
        val layoutManager1 = recyclerView.layoutManager as LinearLayoutManager?
        val totalItemCount = layoutManager1?.itemCount ?: 0
        val lastVisibleItem = layoutManager1?.findLastVisibleItemPosition() ?: 0

        // Example: with 8 items and last visible position 5, 8 <= 5 + 3 holds, so the next page is
        // requested. The loading flag keeps scrolling from sending a second request before
        // handleResponse clears it.
        if (!loading && !lastPage && lastVisibleItem != -1 && totalItemCount <= lastVisibleItem + prefetchThreshold) {
          // Falls back to a full refresh when no cursor is known yet.
          requestShelves(lastShelfId == -1)
        }
      }
    }

    init {
      // The adapter wires itself into the RecyclerView, so constructing it is enough to display
      // items.
      recyclerView?.addOnScrollListener(scrollListener)
      recyclerView?.adapter = this
    }

    abstract inner class BaseHolder(val v: View) : RecyclerView.ViewHolder(v) {
      abstract fun bind(position: Int)
    }

    override fun onBindViewHolder(holder: BaseHolder, position: Int) {
      holder.bind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder {
      return if (viewType == ViewType.SHELF.ordinal) {
        ShelfHolder(activity, parent)
      } else if (viewType == ViewType.BANNER.ordinal) {
        BannerHolder(activity, parent)
      } else {
        LoaderHolder(activity, parent)
      }
    }

    override fun getItemCount(): Int {
      return items.size
    }

    override fun getItemViewType(position: Int): Int {
      val item = items.get(position)
      if (item is ShelvesResponse.Shelf) {
        return ViewType.SHELF.ordinal
      } else if (item is Banner) {
        return ViewType.BANNER.ordinal
      }
      return ViewType.LOADING.ordinal
    }

    inner class ShelfHolder(context: Context, parent: ViewGroup) : BaseHolder(LayoutInflater.from(context).inflate(R.layout.shelves_scroller, parent, false)), View.OnClickListener {
      private val titleView: TextView
      private val sponsoredView: TextView
      private val shelfRecycler: RecyclerView
      private val moreButton: TextView

      init {
        titleView = v.findViewById(R.id.shelves_scroller_title)
        sponsoredView = v.findViewById(R.id.shelves_scroller_sponsored)
        shelfRecycler = v.findViewById(R.id.shelves_scroller_recycler)
        moreButton = v.findViewById(R.id.shelves_scroller_button)

        moreButton.setOnClickListener(this)

        val snapHelper = GravitySnapHelper(Gravity.START, false)
        snapHelper.attachToRecyclerView(shelfRecycler)
      }

      /**
       * A new CatalogShelfAdapter is built on each bind, with its own click and impression
       * callbacks.
       */
      override fun bind(position: Int) {
        val shelf = items[position] as ShelvesResponse.Shelf
        titleView.text = shelf.name

        val shelfName = shelf.name ?: "Shelf"
        CatalogShelfAdapter(
          this@ShelvesAdapter.activity,
          this@ShelvesFragment,
          shelfRecycler,
          shelfName,
          content,
          shelf.catalogItems as ArrayList<CatalogItem>,
          { i, item ->
            if (item is CatalogItem) {
              // The shelf's 1-based position among shelves only, skipping banners and the loader.
              // Example: in [S1, Top, S2], S2 is position 2. The product position is i + 1.
              val shelfPosition = items.filterIsInstance<ShelvesResponse.Shelf>().indexOf(shelf) + 1
              AnalyticsTracker.trackProductClick(
                getScreenName(),
                shelfName,
                AnalyticsTracker.ViewType.SHELF,
                item,
                i + 1,
                shelfPosition,
                shelf.link?.href,
                shelf.shelfId,
                variantImpressions = optimizerMetadata
              )
            }
          },
          { i, item ->
            if (item is CatalogItem) {
              val shelfPosition = items.filterIsInstance<ShelvesResponse.Shelf>().indexOf(shelf) + 1
              AnalyticsTracker.trackProductImpression(
                getScreenName(),
                shelfName,
                AnalyticsTracker.ViewType.SHELF,
                item,
                i + 1,
                shelfPosition,
                shelf.link?.href,
                shelf.shelfId,
                customFields = optimizerMetadata)
            }
          }
        )
        // The sponsored label is shown only when isSponsored is exactly true. A null value hides
        // it.
        sponsoredView.setVisibility(if (shelf.isSponsored == true) View.VISIBLE else View.GONE)

        // The "more" button needs both a link href and link text.
        if (shelf.link != null && !shelf.link!!.href.isNullOrEmpty() && !shelf.link!!.text.isNullOrEmpty()) {
          moreButton.setVisibility(View.VISIBLE)
          moreButton.text = shelf.link!!.text
        } else {
          moreButton.setVisibility(View.GONE)
        }
      }

      override fun onClick(v: View) {
        val shelf = items.get(bindingAdapterPosition) as ShelvesResponse.Shelf
        if (mActivity != null) {
          AnalyticsTracker.trackShelfViewMore(mActivity!!, getScreenName(), "Browse", shelf.name ?: "")
        }
        openLink("shopapp://" + shelf.link?.href)
      }
    }

    inner class BannerHolder(context: Context, parent: ViewGroup) : BaseHolder(LayoutInflater.from(context).inflate(R.layout.category_banner, parent, false)), View.OnClickListener {
      private val cardView: CardView
      private val imageView: ImageView

      init {
        cardView = v.findViewById(R.id.category_banner_layout)
        imageView = v.findViewById(R.id.category_banner_image)

        cardView.setOnClickListener(this)
      }

      /**
       * An empty placeholder Banner has no imageUrl, so its card is hidden, and applyItemLayout
       * then collapses it to zero size with no margins.
       */
      override fun bind(position: Int) {
        val banner = items[position] as Banner
        if (!banner.imageUrl.isNullOrEmpty()) {
          cardView.setVisibility(View.VISIBLE)
          UITools.load(context, banner.imageUrl!!, imageView, UITools.ImgixLocation.SCRIVITO, UITools.ImgixSize.LARGE)
        } else {
          cardView.setVisibility(View.GONE)
        }

        applyItemLayout(cardView)
      }

      override fun onClick(v: View) {
        // Reads the banner at the click position, so a banner swapped in by bindBannersAndPills is
        // the one tracked and opened.
        val banner = items[bindingAdapterPosition] as Banner
        AnalyticsTracker.trackBannerClick(getScreenName(), banner.getPlacement(pageTitle), banner)
        openLink(banner.clickUrl)
      }
    }

    inner class LoaderHolder(context: Context, parent: ViewGroup) : BaseHolder(LayoutInflater.from(context).inflate(R.layout.product_list_loader, parent, false)) {
      override fun bind(position: Int) {} // No need to bind
    }
  }
}
