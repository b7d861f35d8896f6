/*
 * Turns links and in-app navigation requests into explicit intents for MainActivity, each tagged
 * with a DeepIntent value under EXTRA_INTENT_DESTINATION plus any ids or facet lists the
 * destination needs. goToLink stores the raw link in lastLink and passes it to deepLink, which
 * rebuilds the URI with a bracket-escaped query, reports campaign parameters, and then picks an
 * intent builder from the scheme, host and path segments. Routed intents end in
 * processDeepLinkIntent. It starts the intent at once when the app is ready, or otherwise persists
 * it on App and opens SplashActivity with lastLink, clearing lastLink after either. The object
 * also holds the shared extra keys and request codes, plus helpers for the store listing, web
 * pages, custom tabs and process restart.
 */
package com.zennetra.Zennetra.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.BitmapFactory
import android.net.Uri
import android.net.UrlQuerySanitizer
import android.util.Log
import androidx.browser.customtabs.CustomTabsIntent.Builder
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.activities.boot.SplashActivity
import com.zennetra.Zennetra.activities.main.MainActivity
import com.zennetra.Zennetra.activities.webviews.ZennetraAdvancedWebView
import com.zennetra.Zennetra.activities.webviews.ZennetraWebView
import com.zennetra.Zennetra.analytics.AnalyticsTracker
import com.zennetra.Zennetra.model.FacetIntent
import com.jakewharton.processphoenix.ProcessPhoenix
import com.newrelic.agent.android.instrumentation.Instrumented

@Instrumented
object NavTools {
	/**
	 * Destination tag that every intent builder below stores under EXTRA_INTENT_DESTINATION. Order
	 * history and order summary both use ORDERS and differ only by the presence of
	 * EXTRA_ORDERS_ID.
	 */
	enum class DeepIntent {
		LAUNCH, HOME, SHOP, CATEGORIES, DEALS, INVITE, SEARCH, PRODUCT,
		PROFILE, FAVORITES, ADDRESS, BILLING, SETTINGS,
		ORDERS, CART, VIEW_ALL, BROWSE, SUPPORT, ORDER_SUPPORT,
		ORDER_REVIEWS, GIFTING, UNHANDLED_URI
	}

	const val HTTP_SCHEME = "http"
	const val HTTPS_SCHEME = "https"

	/**
	 * A link stays inside the app when it has this scheme or this host; deepLink sends links
	 * matching neither out as UNHANDLED_URI in a custom tab.
	 */
	const val ZENNETRA_SCHEME = "shopapp"
	const val ZENNETRA_HOST = "shop.example"
	const val DEEP_LINK_BASE = ZENNETRA_SCHEME + "://"
	/**
	 * Path constants are compared with the first path segment after one leading slash is removed,
	 * except DEEP_LINK_PATH_PASSWORD_RESET, which is tested with startsWith on the whole path.
	 */
	const val DEEP_LINK_PATH_HOME = "home"
	const val DEEP_LINK_PATH_SHOP = "shop"
	const val DEEP_LINK_PATH_CATEGORIES = "categories"
	const val DEEP_LINK_PATH_CATALOG_DEALS = "catalog/deals"
	const val DEEP_LINK_PATH_DEALS = "deals"
	const val DEEP_LINK_PATH_INVITE = "invite"
	const val DEEP_LINK_PATH_SEARCH = "search"
	const val DEEP_LINK_PATH_ACCOUNT = "account"
	const val DEEP_LINK_PATH_ACCOUNT_INFO = "info"
	const val DEEP_LINK_PATH_ACCOUNT_PROFILE = "profile"
	const val DEEP_LINK_PATH_ACCOUNT_ADDRESS = "address"
	const val DEEP_LINK_PATH_ACCOUNT_BILLING = "billing"
	const val DEEP_LINK_PATH_ACCOUNT_ORDERS = "orders"
	const val DEEP_LINK_PATH_PASSWORD_RESET = "reset"
	const val DEEP_LINK_PATH_CART = "cart"
	const val DEEP_LINK_PATH_VIEW_ALL = "view-all"
	const val DEEP_LINK_PATH_FAVORITES = "favorites"
	const val DEEP_LINK_PATH_SETTINGS = "settings"
	const val DEEP_LINK_PATH_SUPPORT = "contact-us"
	const val DEEP_LINK_PATH_ORDER_REVIEWS = "order_reviews"
	const val DEEP_LINK_PATH_GIFT = "gift"
	const val DEEP_LINK_PATH_RECEIVE = "receive"

	/**
	 * Used by cleanQuery to percent-encode square brackets in a query before the URI is rebuilt.
	 */
	const val SLASH_FORWARD = "/"
	const val SLASH_FORWARD_CHAR = '/'
	const val BRACKET_OPEN = '['
	const val BRACKET_CLOSED = ']'
	const val BRACKET_OPEN_CODE = "%5B"
	const val BRACKET_CLOSED_CODE = "%5D"
	const val BRACKETS_CODE = BRACKET_OPEN_CODE + BRACKET_CLOSED_CODE

	/**
	 * Each EXTRA_ key is prefixed with the fully qualified class name, so for example
	 * EXTRA_ORDER_ID becomes "com.zennetra.Zennetra.util.NavTools.order_id".
	 */
	val TAG = NavTools::class.java.name
	@JvmField val EXTRA_SPLASH_ERROR = "$TAG.splash_error"
	@JvmField val EXTRA_MESSAGE_TITLE = "$TAG.message_title"
	@JvmField val EXTRA_MESSAGE_BODY = "$TAG.message_body"
	@JvmField val EXTRA_ADDRESS = "$TAG.address"
	@JvmField val EXTRA_ADDRESS_NEW = "$TAG.address_new"
	@JvmField val EXTRA_ADDRESS_ZIP = "$TAG.address_info"
	@JvmField val EXTRA_ADDRESS_LATLNG = "$TAG.address_latlng"
	@JvmField val EXTRA_RESOLVED_STORES = "$TAG.resolved_stores"
	@JvmField val EXTRA_USER_EMAIL = "$TAG.user_email"
	@JvmField val EXTRA_USER_FB = "$TAG.user_fb"
	@JvmField val EXTRA_IN_CHECKOUT_FLOW = "$TAG.in_checkout_flow"
	@JvmField val EXTRA_ATTEMPTED_FAVORITE = "$TAG.attempted_favorite"
	@JvmField val EXTRA_ATTEMPTED_FAVORITE_CONTENT_TYPE = "$TAG.attempted_favorite_content_type"
	@JvmField val EXTRA_SIGNUP_CONFIG = "$TAG.signup_configuration"
	@JvmField val EXTRA_CONTENT_SOURCE = "$TAG.content_source"
	@JvmField val EXTRA_NOTIFICATION_TYPE = "$TAG.notification_type"
	@JvmField val EXTRA_NOTIFICATION_PAYLOAD = "$TAG.notification_payload"
	@JvmField val EXTRA_BADGE_LABEL = "$TAG.badge_label"
	@JvmField val EXTRA_PRODUCT_VARIANT = "$TAG.product_variant"
	@JvmField val EXTRA_PRODUCT_NAME = "$TAG.product_name"
	@JvmField val EXTRA_DISPLAY_PRICE = "$TAG.display_price"
	@JvmField val EXTRA_CAMPAIGN = "$TAG.campaign"
	@JvmField val EXTRA_PRODUCT_REVIEWS = "$TAG.product_reviews"
	@JvmField val EXTRA_PRODUCT_REVIEW_SORT = "$TAG.product_review_sort"
	@JvmField val EXTRA_TOP_CATEGORY = "$TAG.top_category"
	@JvmField val EXTRA_AVAILABILITY = "$TAG.availability"
	@JvmField val EXTRA_CATALOG_ITEM = "$TAG.catalog_item"
	@JvmField val EXTRA_CATALOG_ITEMS = "$TAG.catalog_items"
	@JvmField val EXTRA_EDIT_REVIEW = "$TAG.edit_review"
	@JvmField val EXTRA_CATEGORY_ID = "$TAG.category_id"
	@JvmField val EXTRA_MASTER_ITEM = "$TAG.master_item"
	@JvmField val EXTRA_ADD_ONS_LIST = "$TAG.add_ons_list"
	@JvmField val EXTRA_BARCODE_SCANNED_ITEM = "$TAG.barcode_scanned_item"
	@JvmField val EXTRA_ADD_ON_ITEM_ID = "$TAG.add_on_item_id"
	@JvmField val EXTRA_SHOW_PRODUCT_REVIEWS = "$TAG.show_product_reviews"
	@JvmField val EXTRA_NUM_STORES = "$TAG.store_num"
	@JvmField val EXTRA_STORE_ID = "$TAG.store_id"
	@JvmField val EXTRA_ORDER_ID = "$TAG.order_id"
	@JvmField val EXTRA_STORE_ORDER_ID = "$TAG.store_order_id"
	@JvmField val EXTRA_ORDERS_LIST = "$TAG.orders_list"
	@JvmField val EXTRA_ORDER_DETAILS = "$TAG.order_details"
	@JvmField val EXTRA_IS_SHIPPING = "$TAG.is_shipping"
	@JvmField val EXTRA_IS_GIFT = "$TAG.is_gift"
	@JvmField val EXTRA_MUST_SCHEDULE = "$TAG.must_schedule"
	@JvmField val EXTRA_PRIOR_ACTIVITY = "$TAG.prior_activity"
	@JvmField val EXTRA_USE_CHECKOUT_STATE_TRANSITION = "$TAG.checkout_state_transition"
	@JvmField val EXTRA_CARD_CLICKABLE = "$TAG.extra_card_clickable"
	@JvmField val EXTRA_BILLING_QUIT = "$TAG.payment_quit"
	@JvmField val EXTRA_BILLING_NEW = "$TAG.payment_new"
	@JvmField val EXTRA_FROM_CHECKOUT_FINALIZE = "$TAG.from_checkout_finalize"
	@JvmField val EXTRA_FROM_GIFTING = "$TAG.from_gifting"
	@JvmField val EXTRA_GIFTING_GUIDE_GIFT_SELECTED = "$TAG.gifting_guide_gift_selected"
	@JvmField val EXTRA_DELIVERY_TYPE = "$TAG.delivery_type"
	@JvmField val EXTRA_CAPTURED_LINK = "$TAG.captured_link"
	@JvmField val EXTRA_BRAND_ID = "$TAG.brand_id"
	@JvmField val EXTRA_INTENT_DESTINATION = "$TAG.intent_destination"
	@JvmField val EXTRA_ORDERS_ID = "$TAG.orders_id"
	@JvmField val EXTRA_CATALOG_ITEM_ID = "$TAG.catalog_item_id"
	@JvmField val EXTRA_VARIANT_ITEM_ID = "$TAG.variant_item_id"
	@JvmField val EXTRA_CATALOG_ITEM_NAME = "$TAG.catalog_item_name"
	@JvmField val EXTRA_SUPPORT_ORDER_ID = "$TAG.support_order_id"
	@JvmField val EXTRA_REQUEST_LOGIN = "$TAG.request_login"
	@JvmField val EXTRA_UNKNOWN_URI = "$TAG.unknown_uri"
	@JvmField val EXTRA_USE_CUSTOM_TAB = "$TAG.use_custom_tab"
	@JvmField val EXTRA_STORE_ORDER = "$TAG.store_order"
	@JvmField val EXTRA_REVIEW_STEP_CURRENT = "$TAG.review_step_current"
	@JvmField val EXTRA_REVIEW_STEP_LAST = "$TAG.review_step_last"
	@JvmField val EXTRA_SHARED_REGISTRY_ID = "$TAG.shared_registry_id"

	const val REQUEST_SIGNUP_EMAIL = 0
	const val REQUEST_SIGNUP_FACEBOOK_ALL = 1
	const val REQUEST_SIGNUP_FACEBOOK_PARTIAL = 2
	const val REQUEST_SIGNUP_CONFIRM_PASSWORD = 3
	const val REQUEST_CORPO_JOB_TITLES = 4
	const val REQUEST_CORPO_INDUSTRIES = 5
	const val REQUEST_CORPO_FREQUENCIES = 6
	const val REQUEST_PLACE_AUTOCOMPLETE = 7
	const val REQUEST_CANCEL_ACTIVITY = 8
	const val REQUEST_BILLING_NEW = 9
	const val REQUEST_BILLING_EDIT = 10
	const val REQUEST_ADDRESS_NEW = 11
	const val REQUEST_ADDRESS_EDIT = 12
	const val REQUEST_SCHEDULE_DELIVERY = 13
	const val REQUEST_BARCODE_SCANNER = 22
	const val REQUEST_PERMISSION_RECORD_AUDIO = 33
	const val REQUEST_PERMISSION_CAMERA = 44
	const val REQUEST_ADD_ONS_ACTIVITY = 55
	const val RESULT_TO_PDP = 66
	const val REQUEST_DELIVERY_CHANGED = 11

	/**
	 * Marks a UTM field as not yet set. handleCampaignParams lets the campaign and media_source
	 * fallbacks fill a field only while it still holds this value.
	 */
	const val NONE = "None"
	const val UTM_SOURCE = "utm_source"
	const val UTM_MEDIUM = "utm_medium"
	const val UTM_CAMPAIGN = "utm_campaign"
	const val UTM_TERM = "utm_term"
	const val UTM_CONTENT = "utm_content"
	const val CAMPAIGN = "campaign"
	const val GCLID = "gclid"
	const val DASH = "-"
	const val MEDIA_SOURCE = "media_source"

	const val URL_DO_NOT_SELL = "https://privacyportal.onetrust.com/webform/YOUR_ORG_ID/YOUR_FORM_ID"
	val URL_INTEREST_BASED_ADS = "$HTTPS_SCHEME://$ZENNETRA_HOST/interest-based-ads?label=android"
	val URL_COVID = "$HTTPS_SCHEME://$ZENNETRA_HOST/covid-19/e-d57e3ce3bb257bd2"

	/**
	 * Raw link last given to goToLink. processDeepLinkIntent forwards it to SplashActivity as
	 * EXTRA_CAPTURED_LINK and then resets it to empty, so it lasts for one routing pass. Routes in
	 * deepLink that start nothing leave it set.
	 */
	private var lastLink = ""

	@JvmStatic
	fun goToLink(activity: Activity?, lastLink: String?) {
		if (activity != null) {
			if (!lastLink.isNullOrEmpty()) {
				NavTools.lastLink = lastLink
				val uri = lastLink
				deepLink(activity, uri)
			} else {
				processDeepLinkIntent(activity, intentLaunch(activity))
			}
		}
	}

	@JvmStatic
	fun goToPlayStore(context: Context) {
		val uri = Uri.parse("market://details?id=${context.packageName}")
		val googlePlayIntent = Intent(Intent.ACTION_VIEW, uri)
		googlePlayIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
		try {
			context.startActivity(googlePlayIntent)
		}
		catch (exception: ActivityNotFoundException) {
			context.startActivity(Intent(Intent.ACTION_VIEW,
										 Uri.parse("http://play.google.com/store/apps/details?id=${context.packageName}")))
		}

	}

	/**
	 * Rebuilds the link from scheme, authority, path and the bracket-escaped query only, so any
	 * fragment is dropped before routing.
	 */
	private fun deepLink(activity: Activity, link: String?, action: String = Intent.ACTION_MAIN) {
		val uri = if (Tools.notEmpty(link)) {
			val parsed = Uri.parse(link)
			val builder = parsed
				.let { Uri.Builder().scheme(it.scheme).authority(it.authority).path(it.path) }
			val cleanQuery = cleanQuery(parsed.query)
			builder.encodedQuery(cleanQuery).build()
		} else {
			null
		}

		if (uri != null) {
			Log.d(TAG, "URI Captured: $uri")
			val host = uri.host ?: ""
			var path = uri.path ?: ""
			val facets = uri.queryParameterNames
			// The scheme is guessed only when the link has none: the app host implies https, and
			// anything else implies the custom scheme.
			val scheme = uri.scheme ?: if (host == ZENNETRA_HOST) HTTPS_SCHEME else ZENNETRA_SCHEME

			// Campaign reporting runs for every parsed link before routing, including links that
			// are then sent outside the app.
			handleCampaignParams(activity, uri)

			// Removes one leading slash, so "/account/orders/12" later splits into ["account",
			// "orders", "12"].
			if (path.getOrNull(0) == SLASH_FORWARD_CHAR) {
				path = path.replaceFirst(SLASH_FORWARD.toRegex(), "")
			}

			// Trailing empty segments are dropped, so "cart/" gives ["cart"]. A path such as "/x"
			// left after stripping "//x" gives ["", "x"], whose empty base routes Home below.
			val components = path.split(SLASH_FORWARD.toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

			val base = components.getOrNull(0)


			// A link needs the custom scheme or the app host to be routed in-app. For example,
			// https on another host goes to UNHANDLED_URI with customTab true.
			if (scheme != ZENNETRA_SCHEME && host != ZENNETRA_HOST) {
				processDeepLinkIntent(activity, intentUnhandledUri(activity, uri, true))
			} else {
				// An empty path (including a lone "/" after stripping) goes through intentDefault,
				// which returns Home for an empty path.
				if (path.isEmpty()) {
					processDeepLinkIntent(activity, intentDefault(activity, uri,
																  scheme, host, path))
				} else if (components.isEmpty()) {
					processDeepLinkIntent(activity, intentLaunch(activity))
				} else if (base == "") {
					processDeepLinkIntent(activity, intentHome(activity))
				} else if (base == DEEP_LINK_PATH_HOME) {
					processDeepLinkIntent(activity, intentHome(activity))
				} else if (base == DEEP_LINK_PATH_SHOP) {
					processDeepLinkIntent(activity, intentShop(activity))
				} else if (base == DEEP_LINK_PATH_CATEGORIES) {
					processDeepLinkIntent(activity, intentCategories(activity))
				} else if (base == DEEP_LINK_PATH_CATALOG_DEALS || components.lastOrNull() == DEEP_LINK_PATH_DEALS) {
					processDeepLinkIntent(activity, intentDeals(activity))
				} else if (base == DEEP_LINK_PATH_INVITE) {
					processDeepLinkIntent(activity, intentInvite(activity))
				} else if (base == DEEP_LINK_PATH_SEARCH) {
					// A search link with no query parameters opens search with an empty facet
					// list. Otherwise facets are read from the query.
					if (facets.size == 0) {
						processDeepLinkIntent(activity,
											  intentSearch(activity, java.util.ArrayList()))
					} else {
						processDeepLinkIntent(activity,
											  intentSearch(activity,
														   CatalogTools.facetsFromParams(uri)))
					}
				} else if (base == DEEP_LINK_PATH_ACCOUNT) {
					// Routes by segment count. One segment opens Profile. Two segments open a
					// known subpage. Three segments whose middle is orders open that order, so
					// account/orders/12 gives intentOrderSummary(12), and a non-numeric id falls
					// back to order history. Unknown subpages and other counts start nothing.
					when (components.size) {
						2 -> when (components[1]) {
							DEEP_LINK_PATH_ACCOUNT_ADDRESS -> {
								processDeepLinkIntent(activity, intentAddress(activity))
							}
							DEEP_LINK_PATH_ACCOUNT_BILLING -> {
								processDeepLinkIntent(activity, intentBilling(activity))
							}
							DEEP_LINK_PATH_ACCOUNT_ORDERS -> {
								processDeepLinkIntent(activity, intentOrderHistory(activity))
							}
							DEEP_LINK_PATH_ACCOUNT_INFO -> {
								processDeepLinkIntent(activity, intentSettings(activity))
							}
						}
						3 -> {
							if (components[1] == DEEP_LINK_PATH_ACCOUNT_ORDERS) {
								try {
									val orderId: Int = components[2].toInt()
									processDeepLinkIntent(activity,
														  intentOrderSummary(activity, orderId))
								}
								catch (e: NumberFormatException) {
									Log.e(TAG, e.toString())
									processDeepLinkIntent(activity,
														  intentOrderHistory(activity))
								}
							}
						}
						1 -> {
							processDeepLinkIntent(activity, intentProfile(activity))
						}
					}
				} else if (base == DEEP_LINK_PATH_ACCOUNT_PROFILE) {
					processDeepLinkIntent(activity, intentProfile(activity))
				} else if (base == DEEP_LINK_PATH_FAVORITES) {
					processDeepLinkIntent(activity, intentFavorites(activity))
				} else if (base == DEEP_LINK_PATH_ACCOUNT_ADDRESS) {
					processDeepLinkIntent(activity, intentAddress(activity))
				} else if (base == DEEP_LINK_PATH_ACCOUNT_BILLING) {
					processDeepLinkIntent(activity, intentBilling(activity))
				} else if (base == DEEP_LINK_PATH_ACCOUNT_ORDERS) {
					// orders/12 opens order 12, and orders alone opens history. A non-numeric id
					// logs and falls back to history, and three or more segments start nothing.
					when (components.size) {
						2 -> {
							try {
								val orderId: Int = components[1].toInt()
								processDeepLinkIntent(activity,
													  intentOrderSummary(activity, orderId))
							}
							catch (e: NumberFormatException) {
								Log.e(TAG, e.toString())
								processDeepLinkIntent(activity, intentOrderHistory(activity))
							}
						}
						1 -> {
							processDeepLinkIntent(activity, intentOrderHistory(activity))
						}
					}
				} else if (base == DEEP_LINK_PATH_SETTINGS) {
					processDeepLinkIntent(activity, intentSettings(activity))
				} else if (base == DEEP_LINK_PATH_CART) {
					processDeepLinkIntent(activity, intentCart(activity, uri))
				} else if (base == DEEP_LINK_PATH_VIEW_ALL) {
					// Facets come from the second segment only. None opens Home. A single "r"
					// facet gets query facets appended, while a single "cid" facet is used as is.
					// Other single keys and three or more facets start nothing.
					val list = if (components.size > 1) CatalogTools.facetsFromPath(components[1]) else ArrayList()
					when (list.size) {
						0 -> processDeepLinkIntent(activity, intentHome(activity))
						1 -> when (list[0].key) {
							"r" -> {
								list.addAll(CatalogTools.facetsFromParams(uri))
								processDeepLinkIntent(activity, intentViewAll(activity, list))
							}
							"cid" -> {
								processDeepLinkIntent(activity, intentViewAll(activity, list))
							}
						}
						2 -> {
							processDeepLinkIntent(activity, intentViewAll(activity, list))
						}
					}
				} else if (base == DEEP_LINK_PATH_SUPPORT) {
					// Order support needs both a non-empty orderId query value and the literal
					// text "opt=order-support" anywhere in the URI, for example
					// contact-us?opt=order-support&orderId=55. Otherwise general support opens.
					val orderId = UrlQuerySanitizer(uri.toString()).getValue("orderId")
					if (!orderId.isNullOrEmpty() && uri.toString().contains("opt=order-support")) {
						processDeepLinkIntent(activity, intentOrderSupport(activity, orderId))
					} else {
						processDeepLinkIntent(activity, intentSupport(activity))
					}
				} else if (base == DEEP_LINK_PATH_ORDER_REVIEWS) {
					processDeepLinkIntent(activity, intentOrderReviews(activity))
				} else if (base == DEEP_LINK_PATH_GIFT && components.getOrNull(1) == DEEP_LINK_PATH_RECEIVE) {
					processDeepLinkIntent(activity, intentUnhandledUri(activity, uri, false))
				} else if (base == DEEP_LINK_PATH_GIFT) {
					processDeepLinkIntent(activity, intentGifting(activity))
				} else if (path.startsWith(DEEP_LINK_PATH_PASSWORD_RESET)) {
					processDeepLinkIntent(activity, intentUnhandledUri(activity, uri, false))
				} else {
					// Any other in-app path is parsed as a product or browse path, with query
					// facets added as extra facets.
					processDeepLinkIntent(activity, intentDefault(activity, uri,
																  scheme, host, path, CatalogTools.facetsFromParams(uri)))
				}
			}
		} else if (action == Intent.ACTION_MAIN) {
			processDeepLinkIntent(activity, intentLaunch(activity))
		} else {
			Log.d(TAG, "URI intent null")
		}
	}

	// Collects campaign and UTM parameters from the link and reports them if any were found
	private fun handleCampaignParams(activity: Activity, uri: Uri) {
		// gclid starts empty while the UTM fields start as NONE. The empty check on the campaign
		// branch lets only a campaign-derived gclid fill it if none is set yet.
		var gclid: String? = ""
		var utmCampaign: String? = NONE
		var utmTerm: String? = NONE
		var utmSource: String? = NONE
		var utmMedium: String? = NONE
		var utmContent: String? = NONE
		var shouldTrack = false

		// Names are visited in query order. Explicit utm_* and gclid values always overwrite.
		// campaign and media_source only fill fields still at NONE, so an explicit utm_campaign
		// after campaign wins, while campaign after utm_campaign does not replace it.
		uri.queryParameterNames.forEach { query ->
			if (query != null) {
				when (query) {
					UTM_SOURCE -> {
						utmSource = uri.getQueryParameter(UTM_SOURCE)
						shouldTrack = true
					}
					UTM_CAMPAIGN -> {
						utmCampaign = uri.getQueryParameter(UTM_CAMPAIGN)
						shouldTrack = true
					}
					CAMPAIGN -> {
						val campaignValue = uri.getQueryParameter(CAMPAIGN)!!
						// Only two-part values are used. For example, campaign=spring-shoes sets
						// campaign "spring" and term "shoes", and campaign=gclid-abc sets gclid
						// "abc". Any other part count only marks the link for tracking.
						val campaignParts = campaignValue.split(DASH.toRegex()).toTypedArray()

						if (campaignParts.size == 2) {
							if (campaignValue.contains(GCLID + DASH) && gclid == "") {
								gclid = campaignParts[1]
							} else {
								if (campaignParts[0].isNotEmpty() && utmCampaign == NONE) {
									utmCampaign = campaignParts[0]
								}

								if (campaignParts[1].isNotEmpty() && utmTerm == NONE) {
									utmTerm = campaignParts[1]
								}
							}
						}
						shouldTrack = true
					}
					UTM_TERM -> {
						utmTerm = uri.getQueryParameter(UTM_TERM)
						shouldTrack = true
					}
					UTM_MEDIUM -> {
						utmMedium = uri.getQueryParameter(UTM_MEDIUM)
						shouldTrack = true
					}
					GCLID -> {
						gclid = uri.getQueryParameter(GCLID)
						shouldTrack = true
					}
					MEDIA_SOURCE -> {
						val split = uri.getQueryParameter(MEDIA_SOURCE)!!.split(DASH.toRegex()).toTypedArray()
						// Three parts use the second and third, so x-social-paid gives source
						// "social" and medium "paid". Two parts use both in order, and other
						// counts are logged and skipped.
						when (split.size) {
							3 -> {
								if (split[1].isNotEmpty() && utmSource == NONE) {
									utmSource = split[1]
								}

								if (split[2].isNotEmpty() && utmMedium == NONE) {
									utmMedium = split[2]
								}
							}
							2 -> {
								if (split[0].isNotEmpty() && utmSource == NONE) {
									utmSource = split[0]
								}

								if (split[1].isNotEmpty() && utmMedium == NONE) {
									utmMedium = split[1]
								}
							}
							else -> Log.d(TAG, "Not enough parameters to parse $MEDIA_SOURCE from uri: $uri")
						}

						shouldTrack = true
					}
					UTM_CONTENT -> {
						utmContent = uri.getQueryParameter(UTM_CONTENT)
						shouldTrack = true
					}
				}
			}
		}

		// Null UTM values are sent as empty strings. Both the campaign details and the raw URL are
		// reported.
		if (shouldTrack) {
			with(AnalyticsTracker.instance) {
				trackCampaign(
					uri.toString(), gclid, utmCampaign ?: "", utmTerm ?: "", utmSource ?: "",
					utmMedium ?: "", utmContent ?: "", "Open URL",
					"Campaign Details Present"
				)
				trackCampaignUrl(activity, uri.toString())
			}
		}
	}

	/**
	 * Reports the raw URL only when the URI carries a non-empty query.
	 */
	private fun trackCampaign(activity: Activity, uri: Uri) {
		uri.query?.let {
			if (it.isNotEmpty()) {
				AnalyticsTracker.instance.trackCampaignUrl(activity, uri.toString())
			}
		}
	}

	/**
	 * Escapes brackets so the query can be set with encodedQuery. For example, "f[]=1" becomes
	 * "f%5B%5D=1". The open bracket is escaped in the regex because it is a regex metacharacter.
	 * Null or empty input gives "".
	 */
	fun cleanQuery(query: String?): String {
		return if (Tools.notEmpty(query)) {
			query!!.replace("\\[".toRegex(),
							BRACKET_OPEN_CODE).replace(BRACKET_CLOSED.toString().toRegex(),
													   BRACKET_CLOSED_CODE)
		} else {
			""
		}
	}

	/**
	 * Splits the last path segment on dashes and maps each piece to a facet. If any piece fails,
	 * flag is false. A lone "p" facet with a numeric value becomes a product intent with the query
	 * variant (default -1) and show_reviews (default false). A non-numeric id leaves intent null,
	 * so it falls through to browse.
	 */
	private fun intentDefault(activity: Activity, uri: Uri, scheme: String, host: String,
							  path: String, specialFacets: MutableList<FacetIntent>? = null): Intent? {
		var intent: Intent? = null
		val list = path.split(SLASH_FORWARD.toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
		if (list.isNotEmpty()) {
			val facets = list[list.size - 1].split(DASH.toRegex()).dropLastWhile { it.isEmpty() }
				.toTypedArray()
			val facetIntents = ArrayList<FacetIntent>()
			var flag = true
			for (s in facets) {
				val facet = CatalogTools.getFacetIntentFromPath(s)
				if (facet != null) {
					facetIntents.add(facet)
				} else {
					flag = false
				}
			}
			if (flag && facetIntents.size == 1) {
				val facet = facetIntents[0]
				if (facet.key == "p") {
					try {
						val variant = uri.getQueryParameter("variant")?.toInt() ?: -1
						val showReviews = uri.getBooleanQueryParameter("show_reviews", false)
						val productId = facet.value.toInt()
						intent = intentProduct(activity, productId, variant, showReviews)
					}
					catch (e: NumberFormatException) {
						Log.e(TAG, e.toString())
					}
				}
			}
			// Extra facets are appended after the product check, so they only affect the browse
			// intent.
			if (specialFacets != null && specialFacets.size > 0) {
				facetIntents.addAll(specialFacets)
			}
			// When every piece parsed, Browse opens unless a product was chosen. A segment of just
			// "-" yields no facets and opens Browse with only the extra facets. On failure, the
			// app host opens the URI as unhandled without a custom tab, the custom scheme goes
			// Home, and anything else returns null.
			if (flag) {
				if (intent == null) {
					intent = intentBrowse(activity, facetIntents)
				}
			} else if (host == ZENNETRA_HOST) {
				intent = if (path.isEmpty()) {
					intentHome(activity)
				} else {
					intentUnhandledUri(activity, uri, false)
				}
			} else if (scheme == ZENNETRA_SCHEME) {
				Log.d(TAG, "Unable to handle URI, going Home: $uri")
				intent = intentHome(activity)
			}
		} else {
			intent = intentHome(activity)
		}

		return intent
	}

	@JvmStatic
	fun openCustomTab(context: Context, url: String) {
		val builder = Builder()
				.setToolbarColor(ContextCompat.getColor(context, R.color.white))
				.setCloseButtonIcon(BitmapFactory.decodeResource(context.resources, R.drawable.ic_close))
				.setShowTitle(true)
		val customTabsIntent = builder.build()

		customTabsIntent.launchUrl(context, url.toUri())
	}

	@JvmStatic
	fun openWebPage(context: Context, url: String, authToken: String = "", inApp: Boolean,
					advanced: Boolean) {
		if (inApp) {
			val intent = Intent(context, if (advanced)
				ZennetraAdvancedWebView::class.java
			else
				ZennetraWebView::class.java)
			intent.putExtra("zennetra_url", url)
			intent.putExtra("auth_token", authToken)
			context.startActivity(intent)
		} else {
			val webIntent = Intent(Intent.ACTION_VIEW, url.toUri())
			val specifyBrowserIntent = Intent(Intent.ACTION_VIEW, "http://".toUri())
			val info: ResolveInfo? = context.packageManager.resolveActivity(
												specifyBrowserIntent,
												PackageManager.MATCH_DEFAULT_ONLY)
			if (info != null) {
				val activityInfo = info.activityInfo
				webIntent.component = ComponentName(
								activityInfo.applicationInfo.packageName,
								activityInfo.name)
				context.startActivity(webIntent)
			}
		}
	}

	@JvmStatic
	fun openWebPage(context: Context, url: String, inApp: Boolean, advanced: Boolean) {
		openWebPage(context, url, "", inApp, advanced)
	}

	/**
	 * The intent starts directly only when it is non-null, the app is ready for shopping and it is
	 * not an old supported version. Otherwise the possibly null intent is persisted on App and
	 * SplashActivity opens with no transition animation. lastLink is cleared on both paths.
	 */
	private fun processDeepLinkIntent(activity: Activity, intent: Intent?) {
		val isReady = App.getInstance().isReadyForShopping()
		if (intent != null && isReady && !App.getInstance().isOldSupportedVersion()) {
			activity.startActivity(intent)
		} else {
			App.getInstance().setPersistedIntent(intent)
			val splashIntent = Intent(activity, SplashActivity::class.java)
			splashIntent.putExtra(EXTRA_CAPTURED_LINK, lastLink)
			activity.startActivity(splashIntent)
			activity.overridePendingTransition(0, 0)
		}
		lastLink = ""
	}

	@JvmStatic
	@JvmOverloads
	fun rebootApp(context: Context, message: String = "Rebooting app", delay: Long = 1000) {
		UITools.shortToast(message)
		Tools.delayed({ ProcessPhoenix.triggerRebirth(context) }, delay)
	}

	fun intentAddress(context: Context): Intent {
		val intent = mainIntent(context)
		intent.putExtra(EXTRA_INTENT_DESTINATION, DeepIntent.ADDRESS)
		return intent
	}

	fun intentBilling(context: Context): Intent {
		val intent = mainIntent(context)
		intent.putExtra(EXTRA_INTENT_DESTINATION, DeepIntent.BILLING)
		return intent
	}

	fun intentBrowse(context: Context, facetIntents: ArrayList<FacetIntent>): Intent {
		val intent = mainIntent(context)
		intent.putExtra(EXTRA_INTENT_DESTINATION, DeepIntent.BROWSE)
		intent.putParcelableArrayListExtra(CatalogTools.SELECTED_FACETS, facetIntents)
		return intent
	}

	/**
	 * Building this intent adds the items decoded from the link to the app cart right away, even
	 * when the intent is only persisted for the splash screen.
	 */
	fun intentCart(context: Context, uri: Uri): Intent {
		val intent = mainIntent(context)
		intent.putExtra(EXTRA_INTENT_DESTINATION, DeepIntent.CART)
		App.getInstance().cart.bulkAddToCart(context, OrderTools.decodeCartFromUri(uri))
		return intent
	}

	fun intentCategories(context: Context): Intent {
		val intent = mainIntent(context)
		intent.putExtra(EXTRA_INTENT_DESTINATION, DeepIntent.CATEGORIES)
		return intent
	}

	fun intentDeals(context: Context): Intent {
		val intent = mainIntent(context)
		intent.putExtra(EXTRA_INTENT_DESTINATION, DeepIntent.DEALS)
		return intent
	}

	fun intentFavorites(context: Context): Intent {
		val intent = mainIntent(context)
		intent.putExtra(EXTRA_INTENT_DESTINATION, DeepIntent.FAVORITES)
		return intent
	}

	fun intentGifting(context: Context): Intent {
		val intent = mainIntent(context)
		intent.putExtra(EXTRA_INTENT_DESTINATION, DeepIntent.GIFTING)
		return intent
	}

	fun intentHome(context: Context): Intent {
		val intent = mainIntent(context)
		intent.putExtra(EXTRA_INTENT_DESTINATION, DeepIntent.HOME)
		return intent
	}

	fun intentInvite(context: Context): Intent {
		val intent = mainIntent(context)
		intent.putExtra(EXTRA_INTENT_DESTINATION, DeepIntent.INVITE)
		return intent
	}

	fun intentLaunch(context: Context): Intent {
		val intent = mainIntent(context)
		intent.putExtra(EXTRA_INTENT_DESTINATION, DeepIntent.LAUNCH)
		return intent
	}

	fun intentOrderHistory(context: Context): Intent {
		val intent = mainIntent(context)
		intent.putExtra(EXTRA_INTENT_DESTINATION, DeepIntent.ORDERS)
		return intent
	}

	fun intentOrderReviews(context: Context): Intent {
		val intent = mainIntent(context)
		intent.putExtra(EXTRA_INTENT_DESTINATION, DeepIntent.ORDER_REVIEWS)
		return intent
	}

	/**
	 * Shares the ORDERS destination with history. The added EXTRA_ORDERS_ID is what marks a single
	 * order.
	 */
	fun intentOrderSummary(context: Context, orderId: Int): Intent {
		val intent = mainIntent(context)
		intent.putExtra(EXTRA_INTENT_DESTINATION, DeepIntent.ORDERS)
		intent.putExtra(EXTRA_ORDERS_ID, orderId)
		return intent
	}

	/**
	 * Also sets EXTRA_REQUEST_LOGIN true, as intentSupport does.
	 */
	fun intentOrderSupport(context: Context, orderId: String): Intent {
		val intent = mainIntent(context)
		intent.putExtra(EXTRA_INTENT_DESTINATION, DeepIntent.ORDER_SUPPORT)
		intent.putExtra(EXTRA_SUPPORT_ORDER_ID, orderId)
		intent.putExtra(EXTRA_REQUEST_LOGIN, true)
		return intent
	}

	/**
	 * variant is -1 when the link had no variant query value.
	 */
	fun intentProduct(context: Context, productId: Int, variant: Int,
					  showReviews: Boolean): Intent {
		val intent = mainIntent(context)
		intent.putExtra(EXTRA_INTENT_DESTINATION, DeepIntent.PRODUCT)
		intent.putExtra(EXTRA_CATALOG_ITEM_ID, productId)
		intent.putExtra(EXTRA_VARIANT_ITEM_ID, variant)
		intent.putExtra(EXTRA_SHOW_PRODUCT_REVIEWS, showReviews)
		return intent
	}

	fun intentProfile(context: Context): Intent {
		val intent = mainIntent(context)
		intent.putExtra(EXTRA_INTENT_DESTINATION, DeepIntent.PROFILE)
		return intent
	}

	fun intentSearch(context: Context, facetIntents: ArrayList<FacetIntent>): Intent {
		val intent = mainIntent(context)
		intent.putExtra(EXTRA_INTENT_DESTINATION, DeepIntent.SEARCH)
		intent.putParcelableArrayListExtra(CatalogTools.SELECTED_FACETS, facetIntents)
		return intent
	}

	fun intentSettings(context: Context): Intent {
		val intent = mainIntent(context)
		intent.putExtra(EXTRA_INTENT_DESTINATION, DeepIntent.SETTINGS)
		return intent
	}

	fun intentShop(context: Context): Intent {
		val intent = mainIntent(context)
		intent.putExtra(EXTRA_INTENT_DESTINATION, DeepIntent.SHOP)
		return intent
	}

	fun intentSupport(context: Context): Intent {
		val intent = mainIntent(context)
		intent.putExtra(EXTRA_INTENT_DESTINATION, DeepIntent.SUPPORT)
		intent.putExtra(EXTRA_REQUEST_LOGIN, true)
		return intent
	}

	/**
	 * deepLink passes customTab true for links outside the app's scheme and host, and false for
	 * app links it cannot route.
	 */
	fun intentUnhandledUri(context: Context, uri: Uri, customTab: Boolean): Intent {
		val intent = mainIntent(context)
		intent.putExtra(EXTRA_INTENT_DESTINATION, DeepIntent.UNHANDLED_URI)
		intent.putExtra(EXTRA_UNKNOWN_URI, uri.toString())
		intent.putExtra(EXTRA_USE_CUSTOM_TAB, customTab)
		return intent
	}

	fun intentViewAll(context: Context, facets: ArrayList<FacetIntent>): Intent {
		val intent = mainIntent(context)
		intent.putExtra(EXTRA_INTENT_DESTINATION, DeepIntent.VIEW_ALL)
		intent.putParcelableArrayListExtra(CatalogTools.SELECTED_FACETS, facets)
		return intent
	}

	/**
	 * Explicit intent to MainActivity with no flags. Every builder above starts from it.
	 */
	fun mainIntent(context: Context): Intent {
		return Intent(context, MainActivity::class.java)
	}
}
