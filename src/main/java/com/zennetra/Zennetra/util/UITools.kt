/*
 * Holds shared Android UI helpers in one stateless object: binding product cards, loading images,
 * dialogs, toasts, snackbars, keyboard control, menus, tooltips and tap-target tours. Product
 * cards flow from bindCatalogItem into bindProductCard, which sets badge, availability, rating,
 * favorite, name, price and size views and hands the image to load. load rewrites image URLs onto
 * one of several CDN hosts when App.instance.toggles allows it, then hands them to Picasso. Shared
 * state lives in App.instance: login status, cart membership, feature toggles and a
 * search-in-progress flag that the shipping dialogs read and clear. Most dialog helpers cast their
 * Context to Activity, so they need an Activity context.
 */
package com.zennetra.Zennetra.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Point
import android.graphics.Rect
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.util.Linkify
import android.transition.Slide
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.ColorUtils
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.activities.login.LoginActivity
import com.zennetra.Zennetra.activities.main.MainActivity
import com.zennetra.Zennetra.analytics.AnalyticsTracker
import com.zennetra.Zennetra.browse.ItemViewHolder
import com.zennetra.Zennetra.browse.LoaderHolder
import com.zennetra.Zennetra.browse.ProductCardViewHolder
import com.zennetra.Zennetra.model.Address
import com.zennetra.Zennetra.model.CatalogItem
import com.zennetra.Zennetra.model.CreditCard
import com.zennetra.Zennetra.ui.cvv.CvvDialog
import com.google.android.material.snackbar.Snackbar
import com.squareup.picasso.Picasso

import java.net.URL
import java.util.Locale

import kotlin.math.abs
import kotlin.math.floor

import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetSequence
import com.getkeepsafe.taptargetview.TapTargetView
import com.github.florent37.viewtooltip.ViewTooltip
import com.marcoscg.licenser.LicenserDialog

object UITools {
    /**
     * Log tag for the exceptions that toast, runLayoutAnimation and setTransition catch and log.
     */
    private val TAG = UITools::class.java.name

    /**
     * Card layout chosen by bindCatalogItem. GRID variants stretch the card to the parent's width
     * and SHELF variants to its height. The SIMPLE variants hide the badge, availability, price
     * and size.
     */
    enum class ViewType {
        GRID,
        GRID_SIMPLE,
        SHELF,
        SHELF_SIMPLE
    }

    /**
     * Where a product list is shown. getScreenName and getProductListName turn it into labels, and
     * bindProductCard passes it to the App cart calls and to the login intent.
     */
    enum class Content {
        SHOP_DEALS,
        PAST_PURCHASES,
        SAVED_ITEMS,
        BROWSE,
        BROWSE_EMPTY,
        BRAND_PAGE,
        ALL_CATEGORIES,
        ALL_REGIONS,
        SEARCH,
        SEARCH_BROWSING_HISTORY,
        SEARCH_EMPTY,
        PDP_SUGGESTED,
        ORDER_HISTORY,
        PDP,
        SHELVES,
        CONTENT_PAGE,
        RECOMMENDED,
        HOME_RECOMMENDED,
        HOME_TOP_PICKS,
        HOME_LOCAL,
        HOME_DEALS,
        HOME_SAVED_ITEMS,
        HOME_PAST_PURCHASES,
        DEFAULT
    }

    /**
     * Selects the CDN host list and the path handling in load: PRODUCT keeps the source path, and
     * SCRIVITO strips the toggles' Scrivito prefix from it.
     */
    enum class ImgixLocation {
        PRODUCT,
        SCRIVITO
    }

    /**
     * Requested image width is the screen width divided by widthDivisor. On a 1080 px wide screen,
     * SMALL asks for 360, MEDIUM for 540 and LARGE for 1080.
     */
    enum class ImgixSize(val widthDivisor : Int) {
        SMALL(3),
        MEDIUM(2),
        LARGE(1)
    }

    /**
     * Screen name for the given content
     */
    @JvmStatic
    fun getScreenName(content: Content?): String {
        // The value read here is discarded, so it has no effect on the label returned.
        App.instance.isLoggedIn
        // A null content and any value not listed (for example the HOME_* entries, SHELVES or
        // DEFAULT) fall to "Undefined". Empty and non-empty variants share one label here, while
        // getProductListName keeps them apart.
        return when (content) {
            Content.SHOP_DEALS -> "Deals"
            Content.PAST_PURCHASES -> "Past Purchases"
            Content.SAVED_ITEMS -> "Favorites"
            Content.BROWSE, Content.BROWSE_EMPTY -> "Catalog"
            Content.BRAND_PAGE -> "Brand Page"
            Content.SEARCH, Content.SEARCH_EMPTY -> "Search Results"
            Content.SEARCH_BROWSING_HISTORY -> "Search Browsing History"
            Content.PDP_SUGGESTED -> "Product"
            Content.ORDER_HISTORY -> "Order History"
            Content.PDP -> "PDP"
            else -> "Undefined"
        }
    }

    /**
     * Product list name for the given content
     */
    @JvmStatic
    fun getProductListName(content: Content?): String {
        // Unlike getScreenName, BROWSE_EMPTY and SEARCH_EMPTY get their own labels, and
        // PDP_SUGGESTED maps to "PDP Complementary" rather than "Product". A null or unlisted
        // value gives "Undefined".
        return when (content) {
            Content.SHOP_DEALS -> "Deals"
            Content.PAST_PURCHASES -> "Past Purchases"
            Content.SAVED_ITEMS -> "Favorites"
            Content.BROWSE -> "Catalog"
            Content.BROWSE_EMPTY -> "Catalog Empty"
            Content.BRAND_PAGE -> "Brand Page"
            Content.SEARCH -> "Search Results"
            Content.SEARCH_BROWSING_HISTORY -> "Search Browsing History"
            Content.SEARCH_EMPTY -> "Search Empty"
            Content.PDP_SUGGESTED -> "PDP Complementary"
            Content.ORDER_HISTORY -> "Order History"
            Content.PDP -> "PDP"
            else -> "Undefined"
        }
    }

    @JvmStatic
    fun getTopCatPlaceholderRes(topCat: Int): Int {
        // Only 3, 4 and 5 get their own placeholder. Every other value, whatever Tools.getTopCat
        // returns, falls back to the beer placeholder.
        return when (topCat) {
            3 -> R.drawable.ic_placeholder_wine
            4 -> R.drawable.ic_placeholder_liquor
            5 -> R.drawable.ic_placeholder_extras
            else -> R.drawable.ic_placeholder_beer
        }
    }

    fun isOnWifi(context: Context?): Boolean {
        // A null context makes the cast yield null, so the method returns false without touching
        // the network APIs.
        val connectivity = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        if (connectivity != null) {
            // Only the Wi-Fi network is queried. A device connected only through mobile data or
            // another transport gets false.
            val info = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
            if (info != null && info.isConnected) {
                return true
            }
        }
        return false
    }

    /**
     * Convert from DPs to pixels
     */
    @JvmStatic
    fun convertDpToPixels(context: Context, sizeInDp: Float): Float {
        // Scales by the display density. On a 2.0-density screen, 16 dp becomes 32 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeInDp, context.resources.displayMetrics)
    }

    /**
     * Convert from pixels to DPs
     */
    fun convertPixelsToDp(context: Context, sizeInPx: Float): Float {
        // Divides by densityDpi / 160. At 480 dpi the factor is 3, so 300 px becomes 100 dp.
        return sizeInPx / (context.resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
    }

    @JvmStatic
    internal fun bindCatalogItem(context: Context?, viewHolder: ProductCardViewHolder, item: CatalogItem, viewType: ViewType?, content: Content?) {
        // The id and category path are stored on the holder before binding, so they are set even
        // when viewType is null and no card is bound.
        viewHolder.catalogItemId = item.catalogItemId
        viewHolder.categoryPath = Tools.getCategoryPathString(item.categoryPath)
        // Each variant passes (fillParentWidth, fillParentHeight, isSimple): GRID (true, false,
        // false), GRID_SIMPLE (true, false, true), SHELF (false, true, false), SHELF_SIMPLE
        // (false, true, true).
        when (viewType) {
            ViewType.GRID -> bindProductCard(context as MainActivity?, viewHolder.container, item, true, false, false, content)
            ViewType.GRID_SIMPLE -> bindProductCard(context as MainActivity?, viewHolder.container, item, true, false, true, content)
            ViewType.SHELF -> bindProductCard(context as MainActivity?, viewHolder.container, item, false, true, false, content)
            ViewType.SHELF_SIMPLE -> bindProductCard(context as MainActivity?, viewHolder.container, item, false, true, true, content)
            else -> {}
        }
    }

    @JvmStatic
    fun bindProductCard(activity: MainActivity?, view: View, item: CatalogItem, fillParentWidth: Boolean, fillParentHeight: Boolean, isSimple: Boolean, content: Content?) {
        // Card attributes
        val catalogItemId = item.catalogItemId
        // Written into the hidden item_link text view, so the card carries a deep link for its
        // product.
        val zennetraLink = "shopapp://product/$catalogItemId"
        val itemLink = view.findViewById<TextView>(R.id.item_link)
        val itemBadgeCardView = view.findViewById<CardView>(R.id.product_card_badge_layout)
        val itemBadgeTextView = view.findViewById<TextView>(R.id.product_card_badge_text)
        val itemAvailability = view.findViewById<TextView>(R.id.product_card_availability)
        val favoriteButton = view.findViewById<ImageView>(R.id.product_card_favorite)
        val itemImageView = view.findViewById<ImageView>(R.id.product_card_image)
        val itemNameTextView = view.findViewById<TextView>(R.id.product_card_title)
        val itemSponsoredTextView = view.findViewById<TextView>(R.id.product_sponsored)
        val itemPriceTextView = view.findViewById<TextView>(R.id.product_card_price)
        val itemSizeTextView = view.findViewById<TextView>(R.id.product_card_size)
        val starRating = view.findViewById<LinearLayout>(R.id.star_layout)

        // Card setup
        if (fillParentWidth) {
            // Changes the existing layoutParams in place, so the view must already have params,
            // for example from inflation with a parent.
            view.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        }
        if (fillParentHeight) {
            view.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        }

        // Store this item's zennetra link on the card
        itemLink.text = zennetraLink

        // Highlight if a deal
        if (!isSimple) {
            // Badge priority is deal stats first, then a nonzero pricing deal value, then the
            // first generic badge. With none of these the badge is made INVISIBLE, which keeps its
            // space in the layout.
            if (item.dealStats != null && item.dealStats!!.isNotEmpty()) {
                itemBadgeCardView.visibility = View.VISIBLE
                // Only the third component of the first deal stat is used.
                val (_, _, averageDiscount, _) = item.dealStats!![0]
                // Negates and scales, then truncates toward zero. An averageDiscount of -0.15
                // gives "15".
                val discountStringAmount = "${(-(averageDiscount) * 100.0).toInt()}"
                itemBadgeTextView.text = activity!!.getString(R.string.product_card_deal_percent,
                        discountStringAmount)
                // Alpha 200 out of 255 makes the red badge background slightly translucent. The
                // generic badge below uses the same alpha on onyx.
                itemBadgeCardView.setCardBackgroundColor(ColorUtils.setAlphaComponent(ContextCompat.getColor(activity, R.color.zennetra_red), 200))
            } else if (item.productPricing != null && item.productPricing!!.dealValue != 0.0) {
                itemBadgeCardView.visibility = View.VISIBLE
                // The value is a Double, so the text keeps its decimal part. A dealValue of -0.155
                // gives floor(-15.5) = -16.0, then abs gives "16.0".
                val discountStringAmount = "${abs(floor((item.productPricing!!.dealValue * 100)))}"
                itemBadgeTextView.text = activity!!.getString(R.string.product_card_deal_percent,
                        discountStringAmount)
                itemBadgeCardView.setCardBackgroundColor(ColorUtils.setAlphaComponent(ContextCompat.getColor(activity, R.color.zennetra_red), 200))
            } else if (item.badges != null && item.badges!!.isNotEmpty()) {
                itemBadgeCardView.visibility = View.VISIBLE
                // component1() is the first destructured property of the first badge, used as the
                // badge text.
                itemBadgeTextView.text = item.badges!![0].component1()
                itemBadgeCardView.setCardBackgroundColor(ColorUtils.setAlphaComponent(ContextCompat.getColor(activity!!, R.color.onyx), 200))
            } else {
                itemBadgeCardView.visibility = View.INVISIBLE
            }
        }

        // Availability estimate label
        if (!isSimple && Tools.notEmpty(item.availabilityEstimate)) {
            // Lowercasing with Locale.ROOT lets "NOW" or "Today" match regardless of device
            // locale. Unrecognised values hide the label.
            when (item.availabilityEstimate!!.lowercase(Locale.ROOT)) {
                "shipping" -> {
                    itemAvailability.visibility = View.VISIBLE
                    itemAvailability.text = activity!!.getString(R.string.product_card_availability_shipping)
                }
                "now" -> {
                    itemAvailability.visibility = View.VISIBLE
                    itemAvailability.text = activity!!.getString(R.string.product_card_availability_now)
                }
                "later" -> {
                    itemAvailability.visibility = View.VISIBLE
                    itemAvailability.text = activity!!.getString(R.string.product_card_availability_later)
                }
                "today" -> {
                    itemAvailability.visibility = View.VISIBLE
                    itemAvailability.text = activity!!.getString(R.string.product_card_availability_today)
                }
                else -> {
                    itemAvailability.visibility = View.GONE
                }
            }
        } else {
            itemAvailability.visibility = View.GONE
        }

        // Both the rating and its count must be present. The count is converted to Int for the
        // star view.
        if (item.productRating?.rating != null && item.productRating!!.ratingCount != null) {
                ReviewTools.updateStarRatingView(starRating, item.productRating!!.rating!!, true,
                item.productRating!!.ratingCount!!.toInt())
        } else {
            starRating.visibility = View.GONE
        }

        // Favorite button and click listener.
        favoriteButton.isSelected = App.instance.isItemInCart(catalogItemId)
        // The selected state is flipped before the App cart call, so the icon changes at once. A
        // logged-out tap instead opens LoginActivity with the item and content as extras, and does
        // nothing when activity is null.
        favoriteButton.setOnClickListener {
                if (App.instance.isLoggedIn) {
                if (it.isSelected) {
                    it.isSelected = false
                    App.instance.removeCatalogItem(activity, catalogItemId, content)
                } else {
                    it.isSelected = true
                    App.instance.addCatalogItem(activity, item, content)
                }
            } else {
                // The listener keeps a reference to activity, so it can only open the login screen
                // if a non-null MainActivity was passed at bind time.
                if (activity != null) {
                    val intent = Intent(activity, LoginActivity::class.java)
                    intent.putExtra(NavTools.EXTRA_IN_CHECKOUT_FLOW,
                            false)
                    intent.putExtra(NavTools.EXTRA_ATTEMPTED_FAVORITE, item)
                    intent.putExtra(NavTools.EXTRA_ATTEMPTED_FAVORITE_CONTENT_TYPE, content)
                    activity.startActivity(intent)
                }
            }
        }

        // Product image
        val placeholderRes = getTopCatPlaceholderRes(Tools.getTopCat(item.categoryPath))
        if (item.productPricing?.imageUrl != null) {
            load(activity, item.productPricing!!.imageUrl!!
                    .replace("//".toRegex(), "https://"), itemImageView, ImgixLocation.PRODUCT, ImgixSize.MEDIUM, placeholderRes)
        } else if (item.imageUrl != null) {
            load(activity, item.imageUrl!!
                    .replace("//".toRegex(), "https://"), itemImageView, ImgixLocation.PRODUCT, ImgixSize.MEDIUM, placeholderRes)
        } else {
            // With no URL at all, the category placeholder is shown directly and load is never
            // called.
            itemImageView.setImageResource(placeholderRes)
        }

        if (item.isSponsored) {
            itemSponsoredTextView.visibility = View.VISIBLE
        } else {
            itemSponsoredTextView.visibility = View.GONE
        }

        // Product name
        if (Tools.notEmpty(item.name)) {
            // When the name is empty the title view is set to GONE. No branch here sets it back to
            // VISIBLE.
            itemNameTextView.text = item.name
        } else {
            itemNameTextView.visibility = View.GONE
        }

        // Product price
        val priceText = item.displayPrice
        // Simple cards always hide the price, and so do cards with an empty display price.
        if (!isSimple && Tools.notEmpty(priceText)) {
            itemPriceTextView.text = priceText
        } else {
            itemPriceTextView.visibility = View.GONE
        }

        // Product size
        val sizeText = item.displaySize
        // Size follows the same rule as price: hidden on simple cards or when displaySize is
        // empty.
        if (!isSimple && Tools.notEmpty(sizeText)) {
            itemSizeTextView.text = sizeText
        } else {
            itemSizeTextView.visibility = View.GONE
        }
    }

    fun bindLoadingProgress(viewHolder: ItemViewHolder) {
        // The holder must really be a LoaderHolder, or the cast throws ClassCastException.
        val loaderHolder = viewHolder as LoaderHolder
        loaderHolder.spinner.isIndeterminate = true
    }

    @JvmOverloads
    @JvmStatic
    fun load(context: Context?, url: String, view: ImageView?, il: ImgixLocation, size: ImgixSize,
             placeholderRes: Int = -1) {
        val toggles = App.instance.toggles
        if (view == null || url.isEmpty() || toggles == null) {
            return
        }
        view.visibility = View.VISIBLE

        val sourceUrl = try {
            // The query string is dropped before parsing, so the host choice below depends only on
            // scheme, host and path. A URL without a protocol throws here and the method returns.
            URL(url.split("?").first())
        } catch (e: Exception) {
            null
        } ?: return

        // Scrivito preview URLs, and any URL that contains neither the imgix nor the CloudFront
        // host, are loaded unchanged with no resizing parameters.
        if (url.contains(toggles.scrivitoPreviewCdnHost) ||
            (!url.contains(toggles.imgixCdnHost) &&
                    !url.contains(toggles.cloudfrontCdnHost))){
            if (placeholderRes != -1) {
                Picasso.get().load(url).placeholder(placeholderRes).into(view)
            } else {
                Picasso.get().load(url).into(view)
            }
            return
        }

        // Both branches pick a host by hashing the parsed URL modulo the host count. The same
        // source URL therefore maps to the same host each time. The host list must not be empty,
        // or mod divides by zero.
        val (hosts, imgixPath) = when (il) {
            ImgixLocation.PRODUCT -> {
                val hosts = toggles.productImageCdnHosts
                val imgixPath = sourceUrl.path
                // mod keeps the index non-negative even when hashCode() is negative.
                hosts[mod(sourceUrl.hashCode(), hosts.size)] to imgixPath
            }

            ImgixLocation.SCRIVITO -> {
                val hosts = toggles.scrivitoImageCdnHosts
                // Removes the Scrivito prefix anywhere in the path, not only at its start.
                val imgixPath = sourceUrl.path.replace(toggles.scrivitoImageCdnPrefix, "")
                hosts[mod(sourceUrl.hashCode(), hosts.size)] to imgixPath
            }
        }

        // Cellular and unknown connections get the lower quality of 45. A null context also counts
        // as not on Wi-Fi.
        val quality = if (isOnWifi(context)) "65" else "45"

        val value = TypedValue()
        // Reads the device pixel ratio from a dimension resource. With a null context, value is
        // left unfilled and its float is sent as-is.
        context?.resources?.getValue(R.dimen.dpr, value, true)

        val imgixUrl = Uri.Builder().scheme("https")
            .authority(hosts)
            .appendEncodedPath(imgixPath.replace("^/".toRegex(), ""))
            .appendQueryParameter("auto", "compress,format")
            .appendQueryParameter("fm", "webp")
            .appendQueryParameter("fit", "clip")
            .appendQueryParameter("dpr", value.float.toString())
            .appendQueryParameter("w", (displaySize.x / size.widthDivisor).toString())
            .appendQueryParameter("q", quality)
            .build().toString()

        if (placeholderRes != -1) {
            Picasso.get().load(imgixUrl).placeholder(placeholderRes).into(view)
        } else {
            Picasso.get().load(imgixUrl).into(view)
        }
    }

    @JvmStatic
    fun showKeyboard(activity: Activity?, focusView: View?) {
        // The work is passed to Tools.delayed with 100 ms, so it does not run synchronously with
        // the call.
        Tools.delayed({
            val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            if (imm != null) {
                imm.showSoftInput(focusView, InputMethodManager.SHOW_IMPLICIT)
                // If the implicit request did not leave the IME accepting text, it is forced open
                // using the focus view's window token. A null focusView skips this fallback.
                if (focusView != null && !imm.isAcceptingText) {
                    imm.toggleSoftInputFromWindow(focusView.windowToken, InputMethodManager.SHOW_FORCED, 0)
                }
            }
        }, 100L)
    }

    @JvmStatic
    fun hideKeyboard(activity: Activity?) {
        if (activity != null) {
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            if (imm != null) {
                // When nothing has focus, a new detached View supplies the window token.
                val currentFocusView = activity.currentFocus
                imm.hideSoftInputFromWindow((currentFocusView
                        ?: View(activity)).windowToken, 0)
            }
        }
    }

    @JvmStatic
    fun setupMenu(activity: Activity, menu: Menu?, menuRes: Int, sizeInPx: Int) {
        if (menu != null) {
            val inflater = activity.menuInflater
            inflater.inflate(menuRes, menu)
            val count = menu.size()
            // Inflates menuRes into the given menu and restyles every item's title. The count > 0
            // guard keeps the do-while style loop from calling getItem(0) on an empty menu.
            if (count > 0) {
                var i = 0
                while (true) {
                    setupMenuItemTextSize(menu.getItem(i), sizeInPx)
                    i++
                    if (i >= count) break
                }
            }
        }
    }

    fun setupMenuItemTextSize(item: MenuItem?, sizeInPx: Int): MenuItem? {
        if (item != null) {
            // The title is copied into a new SpannableString, so any spans already on the title
            // are replaced by the single size span.
            val s = SpannableString(item.title.toString())
            // The true flag makes AbsoluteSizeSpan read sizeInPx as device-independent pixels.
            s.setSpan(AbsoluteSizeSpan(sizeInPx, true), 0, s.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            item.title = s
        }
        return item
    }

    @JvmStatic
    fun setViewClickable(view: View, clickable: Boolean) {

        // Enabling also makes the view VISIBLE. Disabling leaves visibility unchanged.
        if (clickable) {
            view.visibility = View.VISIBLE
            view.isClickable = true
            view.isFocusable = true
            // View.foreground is only set from API 23 (M). Older devices get the clickable and
            // focusable flags but no ripple.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val outValue = TypedValue()
                // The ripple drawable is resolved from the application theme, not the view's own
                // context theme.
                App.instance.theme.resolveAttribute(R.attr.selectableItemBackground, outValue, true)
                if (outValue.resourceId != 0) {
                    view.foreground = ContextCompat.getDrawable(App.instance, outValue.resourceId)
                } else {
                    view.foreground = null
                }
            }
        } else {
            view.isClickable = false
            view.isFocusable = false
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                view.foreground = null
            }
        }
    }

    /**
     * The JVM getter is renamed to displaySize so that it does not clash with the explicit
     * getDisplaySize() below.
     */
    @get:JvmName("displaySize")
    @JvmStatic
    val displaySize: Point
        get() {
            val displaySize = Point()
            // Uses the system Resources, so the size reflects the whole display rather than any
            // one window. A new Point is built on each read, so callers may change it freely.
            val metrics = Resources.getSystem().displayMetrics
            displaySize.x = metrics.widthPixels
            displaySize.y = metrics.heightPixels
            return displaySize
        }

    /** [displaySize], as callers that call it a getter name it. */
    @JvmStatic
    fun getDisplaySize(): Point = displaySize

    @JvmStatic
    fun dialogUnbrandedLinkable(context: Context, title: String?, bodyResource: Int, action: String?, buttonMethod: Runnable?) {
        // The context must be an Activity, or the cast throws. No dialog is shown while the
        // activity is finishing.
        if (!(context as Activity).isFinishing) {
            val dialog = AlertDialog.Builder(context, R.style.DialogTheme)
                    .setTitle(title)
                    .setMessage(Html.fromHtml(context.getString(bodyResource)))
                    .setPositiveButton(action) { _, _ -> buttonMethod?.run() }
                    .create()

            dialog.show()

            // The message view is looked up after show(), once the dialog's content exists.
            // Linkify then makes URLs, emails, phone numbers and addresses in the HTML body
            // clickable.
            val textView = dialog.findViewById<TextView>(android.R.id.message)
            Linkify.addLinks(textView!!, Linkify.ALL)
        }
    }

    /**
     * Create Dialog with Zennetra's branding.
     */
    @JvmStatic
    fun zennetraDialog(context: Context, title: String?, body: String?) {
        // The dialog cannot be cancelled by back or outside taps. The OK button has no listener
        // and simply dismisses.
        if (!(context as Activity).isFinishing) {
            val dialog = AlertDialog.Builder(context, R.style.DialogTheme)
                    .setTitle(title)
                    .setMessage(body)
                    .setIcon(R.drawable.drizlybear)
                    .setPositiveButton("OK", null)
                    .setCancelable(false)
                    .create()
            dialog.show()
        }
    }

    @JvmStatic
    fun zennetraDialogTwo(context: Context, title: String?, body: String?, action: String?, buttonMethod: Runnable?, secondary: String?, buttonMethod2: Runnable?, onDismiss: Runnable?) {
        // onDismiss runs only when the dialog is cancelled by back or an outside tap. Button
        // presses run their own Runnable and not onDismiss.
        if (!(context as Activity).isFinishing) {
            val dialog = AlertDialog.Builder(context, R.style.DialogTheme)
                    .setIcon(R.drawable.drizlybear)
                    .setTitle(title)
                    .setMessage(body)
                    .setPositiveButton(action) { _, _ -> buttonMethod?.run() }
                    .setNegativeButton(secondary) { _, _ -> buttonMethod2?.run() }
                    .setOnCancelListener { onDismiss?.run() }
                    .create()
            dialog.show()
        }
    }

    fun zennetraDialogThree(context: Context, title: String?, body: String?, action1: String?, buttonMethod1: Runnable?, action2: String?, buttonMethod2: Runnable?, action3: String?, buttonMethod3: Runnable?, onDismiss: Runnable?) {
        // Shows three buttons: action1 is positive, action2 negative and action3 neutral. Each
        // runs its optional Runnable.
        if (!(context as Activity).isFinishing) {
            val dialog = AlertDialog.Builder(context, R.style.DialogTheme)
                    .setIcon(R.drawable.drizlybear)
                    .setTitle(title)
                    .setMessage(body)
                    .setPositiveButton(action1) { _, _ -> buttonMethod1?.run() }
                    .setNegativeButton(action2) { _, _ -> buttonMethod2?.run() }
                    .setOnCancelListener { onDismiss?.run() }
                    .setNeutralButton(action3) { _, _ -> buttonMethod3?.run() }
                    .setOnCancelListener { onDismiss?.run() }
                    .create()
            dialog.show()
        }
    }

    fun zennetraDialogOne(context: Context, title: String?, body: CharSequence?, action: String?, buttonMethod: Runnable?) {
        // This overload cannot be cancelled, so the positive button is the only way out.
        if (!(context as Activity).isFinishing) {
            val dialog = AlertDialog.Builder(context, R.style.DialogTheme)
                    .setIcon(R.drawable.drizlybear)
                    .setTitle(title)
                    .setMessage(body)
                    .setCancelable(false)
                    .setPositiveButton(action) { _, _ -> buttonMethod?.run() }
                    .create()
            dialog.show()
        }
    }

    fun zennetraDialogOne(context: Context, title: String?, body: CharSequence?, action: String?, buttonMethod: Runnable?, onDismiss: Runnable?) {
        // This overload is cancellable, and a cancel runs onDismiss rather than buttonMethod.
        if (!(context as Activity).isFinishing) {
            val dialog = AlertDialog.Builder(context, R.style.DialogTheme)
                    .setIcon(R.drawable.drizlybear)
                    .setTitle(title)
                    .setMessage(body)
                    .setPositiveButton(action) { _, _ -> buttonMethod?.run() }
                    .setOnCancelListener { onDismiss?.run() }
                    .create()
            dialog.show()
        }
    }

    @JvmStatic
    fun showDialogTextButton(context: Context?, title: String?, body: String?, buttonText: String?, runnable: Runnable?) {
        // Inflated without a parent, so root layout params in dialog_text_button are not applied.
        // The dialog is not cancelable, so the button is the only way to close it.
        val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_text_button, null)
        val dialog = AlertDialog.Builder(context!!)
                .setCancelable(false)
                .create()
        val titleTextView = contentView.findViewById<TextView>(R.id.dialog_title)
        val bodyTextView = contentView.findViewById<TextView>(R.id.dialog_body)
        val button = contentView.findViewById<Button>(R.id.dialog_text_button)
        titleTextView.text = title
        bodyTextView.text = body
        button.text = buttonText
        // The runnable runs before the dialog is dismissed.
        button.setOnClickListener {
            runnable?.run()
            dialog.dismiss()
        }
        dialog.setView(contentView)
        dialog.show()
    }

    @JvmStatic
    fun shortToast(message: String): Toast? {
        return toast(message, Toast.LENGTH_SHORT)
    }

    @JvmStatic
    fun longToast(message: String): Toast? {
        return toast(message, Toast.LENGTH_LONG)
    }

    /**
     * Uses the application context, so no Activity is needed. Any exception from creating or
     * showing the toast is logged, and null is returned instead.
     */
    private fun toast(message: String, duration: Int): Toast? {
        return try {
            val toast = Toast.makeText(App.instance.applicationContext, message, duration)
            toast.show()
            toast
        } catch (e: Exception) {
            Log.e(TAG, e.toString())
            null
        }
    }

    @JvmStatic
    fun showLicensesDialog(context: Context?) {
        // Every entry from Licenses.getLibraries() is asserted non-null before it is added.
        val builder = LicenserDialog(context, R.style.DialogTheme)
                .setTitle("Licenses")

        for (license in Licenses.getLibraries()) {
            builder.setLibrary(license!!)
        }

        builder.show()
    }

    fun checkForShippingDialog(context: Context) {
        // Runs only while the App search flag is set, and clears it afterwards, so the dialog
        // appears once per search.
        if (App.instance.isSearchInProgress) {
            val address = App.instance.overrideAddress
            val analyticsTracker = AnalyticsTracker.instance
            analyticsTracker.trackShippingOnlyDisplayed(context, address)
            // The same runnable serves as the OK action and the cancel action, so acceptance is
            // tracked however the dialog is left.
            val runnable = Runnable { AnalyticsTracker.instance.trackShippingOnlyAccepted(context, address, true) }
            zennetraDialogOne(context,
                    context.getString(R.string.address_service_shipping_only_title),
                    context.getString(R.string.address_service_shipping_only_body, address.address1),
                    context.getString(R.string.dialog_ok),
                    runnable,
                    runnable)
            App.instance.setSearchInProgress(false)
        }
    }

    /**
     * Show a message if the address is shipping-only
     */
    @JvmStatic
    fun checkForShippingDialog(context: Context, address: Address) {
        // Takes the address explicitly instead of App.instance.overrideAddress.
        if (App.instance.isSearchInProgress) {
            val analyticsTracker = AnalyticsTracker.instance
            analyticsTracker.trackShippingOnlyDisplayed(context, address)
            zennetraDialog(context,
                    context.getString(R.string.address_service_shipping_only_title),
                    context.getString(R.string.address_service_shipping_only_body, address.address1))
            // The dialog has no callback, so acceptance is tracked right after showing, before the
            // user responds.
            analyticsTracker.trackShippingOnlyAccepted(context, address, true)
            App.instance.setSearchInProgress(false)
        }
    }

    @JvmStatic
    fun orderModalSplit(context: Context, storeNames: List<android.util.Pair<*, *>>, fromGiftModal: Boolean, addAllRunnable: Runnable?, dontAddRunnable: Runnable?) {
        val title = context.getString(R.string.modal_split_warning_title)
        val buttonOneText = context.getString(R.string.modal_split_warning_add)
        val buttonTwoText = context.getString(R.string.modal_split_warning_dont_add)
        val firstStore = storeNames[0].second as String
        val body: String
        body = if (fromGiftModal) {
            when (storeNames.size) {
                1 -> context.getString(R.string.modal_split_gift_warning_body,
                        firstStore)
                2 -> context.getString(R.string.modal_split_gift_warning_body,
                        "$firstStore ${context.getString(R.string.modal_split_warning_one_other_store)}")
                else -> context.getString(R.string.modal_split_gift_warning_body,
                        "$firstStore ${context.getString(R.string.modal_split_warning_multiple_other_stores, storeNames.size - 1)}")
            }
        } else {
            // With 4 stores and no gift modal, the body argument becomes "First and 3 other
            // stores". With 2 stores it becomes "First and 1 other store".
            when (storeNames.size) {
                1 -> context.getString(R.string.modal_split_warning_body,
                        firstStore)
                2 -> context.getString(R.string.modal_split_warning_body,
                        "$firstStore and 1 other store")
                else -> context.getString(R.string.modal_split_warning_body,
                        "$firstStore and ${storeNames.size - 1} other stores")
            }
        }
        zennetraDialogTwo(context, title,
                body,
                buttonOneText, addAllRunnable,
                buttonTwoText, dontAddRunnable, dontAddRunnable)
    }

    fun zennetraCvvDialog(activity: FragmentActivity, card: CreditCard?, isRequired: Boolean) {
        val fm = activity.supportFragmentManager
        val dialog = CvvDialog.newInstance(card, isRequired)
        // Both CVV dialogs block dismissal and share the "dialog_cvv" fragment tag. The removed
        // variant passes no card and marks the CVV as not required.
        dialog.isCancelable = false
        dialog.show(fm, "dialog_cvv")
    }

    fun zennetraCvvRemovedDialog(activity: FragmentActivity) {
        val fm = activity.supportFragmentManager
        val dialog = CvvDialog.newInstance(null, false)
        dialog.isCancelable = false
        dialog.show(fm, "dialog_cvv")
    }

    @JvmStatic
    fun zennetraSnack(view: View, message: String?, duration: Int): Snackbar {
        return zennetraActionSnack(view, message, duration, null, null)
    }

    @JvmStatic
    fun zennetraActionSnack(view: View, message: String?, duration: Int, actionTitle: String?, clickListener: View.OnClickListener?): Snackbar {
        // message must be non-null or the !! throws. The action is added only when both a title
        // and a listener are given.
        val snackbar = Snackbar.make(view, message!!, duration)
        snackbar.view.setBackgroundColor(ContextCompat.getColor(view.context, R.color.zennetra_red))
        snackbar.setActionTextColor(ContextCompat.getColor(view.context, R.color.white))
        if (actionTitle != null && clickListener != null) {
            snackbar.setAction(actionTitle, clickListener)
        }
        snackbar.show()
        return snackbar
    }

    @JvmStatic
    fun runLayoutAnimation(recyclerView: RecyclerView?) {
        // Makes the list visible, marks every item as changed, then schedules the layout
        // animation. Any exception is logged rather than thrown.
        try {
            if (recyclerView != null && recyclerView.visibility != View.VISIBLE) {
                recyclerView.visibility = View.VISIBLE
            }
            recyclerView?.adapter?.notifyItemRangeChanged(0, recyclerView.adapter!!.itemCount)
            recyclerView?.scheduleLayoutAnimation()
            recyclerView?.invalidate()
        } catch (e: Exception) {
            Log.e(TAG, e.toString())
        }
    }

    /**
     * RecyclerView.NO_POSITION (-1) appears in the pair when no item qualifies.
     */
    fun GridLayoutManager.getCompletelyVisibleIndexRange(): Pair<Int, Int> = findFirstCompletelyVisibleItemPosition() to findLastCompletelyVisibleItemPosition()

    fun GridLayoutManager.getPartiallyVisibleIndexRange(): Pair<Int, Int> = findFirstVisibleItemPosition() to findLastVisibleItemPosition()

    /**
     * Grid receivers pick the GridLayoutManager overloads. They return the same positions, since
     * GridLayoutManager extends LinearLayoutManager.
     */
    fun LinearLayoutManager.getCompletelyVisibleIndexRange(): Pair<Int, Int> = findFirstCompletelyVisibleItemPosition() to findLastCompletelyVisibleItemPosition()

    fun LinearLayoutManager.getPartiallyVisibleIndexRange(): Pair<Int, Int> = findFirstVisibleItemPosition() to findLastVisibleItemPosition()

    fun setupSwipeRefresh(swipeLayout: SwipeRefreshLayout) {
        // The spinner cycles through these four colors.
        swipeLayout.setColorSchemeResources(R.color.zennetra_red, R.color.disco, R.color.reptar, R.color.goblin_gas)
        // The true argument scales the spinner with the pull. The end distance comes from a
        // dimension resource in pixels.
        swipeLayout.setProgressViewEndTarget(true, swipeLayout.context.resources.getDimension(R.dimen.swipe_refresh_distance).toInt())
    }

    /**
     * Runs action once, on the next global layout of the view, then unregisters itself.
     */
    fun <T: View> T.waitForLayout(action: (T) -> Unit) {
        val observer = viewTreeObserver
        observer.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The captured observer can go dead when the view's tree changes. In that case the
                // listener is removed from the view's current observer.
                if (observer.isAlive) {
                    // safe to use observer instead viewTreeObserver
                    observer.removeOnGlobalLayoutListener(this)
                } else {
                    viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
                //View is laid out, invoke layout listener now
                action.invoke(this@waitForLayout)
            }
        })
    }

    @JvmStatic
    fun setTransition(activity: Activity) {
        // Slide activities in and out horizontally
        try {
            // Requesting the window feature throws if the content view is already set, so this
            // must be called before setContentView. Failures are logged.
            activity.window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS)
            val enter = Slide(Gravity.START) // previous activity
            val exit = Slide(Gravity.END) // current activity
            enter.excludeTarget(android.R.id.statusBarBackground, true)
            enter.excludeTarget(android.R.id.navigationBarBackground, true)
            exit.excludeTarget(android.R.id.statusBarBackground, true)
            exit.excludeTarget(android.R.id.navigationBarBackground, true)
            // Exclusions keep the status and navigation bar backgrounds from sliding with the
            // content.
            activity.window.enterTransition = exit
            activity.window.exitTransition = enter
        } catch (e: Exception) {
            Log.e(TAG, e.toString())
        }
    }

    /**
     * A null parent counts as visible. Otherwise the result is getLocalVisibleRect's Boolean.
     * bounds is first filled by getHitRect on the parent, then overwritten by the view's own
     * visible rect.
     */
    fun View.visibleIn(parent: View?): Boolean = if (parent == null) true else {
        val bounds = Rect()
        parent.getHitRect(bounds)
        getLocalVisibleRect(bounds)
    }

    @JvmStatic
    fun createToolTip(activity: Activity, view: View?, align: ViewTooltip.ALIGN?, position: ViewTooltip.Position?, text: String?): ViewTooltip.TooltipView {
        // The tooltip hides itself after 4000 ms or when tapped. Colors come from activity
        // resources and text size is 18 sp.
        return ViewTooltip
                .on(activity, view)
                .autoHide(true, 4000)
                .clickToHide(true)
                .withShadow(true)
                .align(align)
                .position(position)
                .text(text)
                .textColor(activity.resources.getColor(R.color.white))
                .textSize(TypedValue.COMPLEX_UNIT_SP, 18f)
                .padding(0, 0, 0, 0)
                .typeface(ResourcesCompat.getFont(activity, R.font.brandon_regular))
                .setTextGravity(Gravity.CENTER_HORIZONTAL)
                .color(activity.resources.getColor(R.color.popup_color))
                .corner(activity.resources.getDimension(R.dimen.card_corner_radius).toInt())
                .show()
    }

    @JvmStatic
    fun showTapTarget(context: Context?, view: View?, title: CharSequence?, message: CharSequence?, undoMargin: Int) {
        // Posted so that the view has been measured and view.width is real. The context must be an
        // Activity.
        view?.post {
            if (context != null && view != null) {

                // A zero undoMargin means half the view's width in dp. A 300 px wide view at 320
                // dpi is 150 dp, giving 75.
                val margin =
                        if (undoMargin == 0) (UITools.convertPixelsToDp(context,
                                view.width.toFloat()).toDouble() * 0.5).toInt()
                        else undoMargin

                TapTargetView.showFor(context as Activity,
                        createTapTarget(
                                context,
                                view,
                                title,
                                message,
                                margin
                        )
                )
            }
        }
    }

    fun createTapTarget(context: Context?, view: View?, title: CharSequence?, message: CharSequence?, undoMargin: Int): TapTarget? {
        // Returns null when context or view is null. undoMargin becomes the target circle radius.
        if (context != null && view != null) {
            return TapTarget.forView(view, title, message)
                    .outerCircleAlpha(0.95f)
                    .outerCircleColor(R.color.popup_color)
                    .targetCircleColor(R.color.white)
                    .titleTextColor(R.color.white)
                    .descriptionTextColor(R.color.white)
                    .descriptionTextDimen(R.dimen.fontsize_body_large)
                    .titleTextDimen(R.dimen.fontsize_page_header)
                    .textTypeface(ResourcesCompat.getFont(context, R.font.brandon_grotesque))
                    .drawShadow(true)
                    .cancelable(true)
                    .tintTarget(true)
                    .transparentTarget(true)
                    .targetRadius(undoMargin)
        }
        return null
    }

    fun showTapTargetSequence(context: Context?, vararg tapTargets: TapTarget) {
        // A null or non-Activity context fails at the cast. Cancelling a step, including a tap on
        // the outer circle, moves on to the next target, and the listener does nothing.
        val sequence = TapTargetSequence((context as Activity?))
        sequence.targets(*tapTargets)
                .continueOnCancel(true)
                .considerOuterCircleCanceled(true)
                .listener(object : TapTargetSequence.Listener {
                    override fun onSequenceCanceled(lastTarget: TapTarget) {}
                    override fun onSequenceFinish() {}
                    override fun onSequenceStep(lastTarget: TapTarget, targetClicked: Boolean) {}
                }).start()
    }


    /**
     * Remainder that is never negative
     */
    fun mod(numerator: Int, denominator: Int): Int {
        // Kotlin's % keeps the numerator's sign, so -7 % 3 is -1 and adding 3 gives 2. A zero
        // denominator throws ArithmeticException.
        val quotient = numerator % denominator
        if (quotient < 0) {
            return quotient + denominator
        }
        return quotient;
    }
}
