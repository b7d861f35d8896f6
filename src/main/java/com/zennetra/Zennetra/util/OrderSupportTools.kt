/*
 * Sends shoppers to customer support for their orders and fills the home-screen active-order card.
 * Support is reached either through the Zendesk SDK screens or through a web contact page,
 * depending on the `useNativeZendesk` toggle in the `App` singleton. `bindActiveOrders` fills a
 * `vhActiveOrders` holder and wires its taps. Taps on the card go to `goToOrder`. Taps on the
 * support link go through `setupSupportTicketCheckListener`, which fetches the user's Zendesk
 * requests and then reopens a matching ticket, lists all tickets, or opens a new prefilled ticket
 * via `initSupportTicket`. The user, delivery address and toggles are read from `App` when each
 * call runs, not cached.
 */
package com.zennetra.Zennetra.util

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.activities.BaseActivity
import com.zennetra.Zennetra.activities.main.MainActivity
import com.zennetra.Zennetra.activities.main.tabs.OrderHistoryFragment
import com.zennetra.Zennetra.activities.ordersummary.OrderSummaryActivity
import com.zennetra.Zennetra.analytics.AnalyticsTracker
import com.zennetra.Zennetra.api.ZennetraAPI
import com.zennetra.Zennetra.browse.ItemViewHolder
import com.zennetra.Zennetra.model.Order
import com.zendesk.service.ErrorResponse
import com.zendesk.service.ZendeskCallback
import java.net.URLEncoder
import zendesk.support.CustomField
import zendesk.support.Request
import zendesk.support.Support
import zendesk.support.guide.ArticleUiConfig
import zendesk.support.guide.HelpCenterActivity
import zendesk.support.request.RequestActivity
import zendesk.support.request.RequestUiConfig
import zendesk.support.requestlist.RequestListActivity

object OrderSupportTools {

    // Ids of the custom fields on the Zendesk ticket form
    const val ZENDESK_CF_SHOPPING_ADDRESS = 360005404612L
    const val ZENDESK_CF_USER_ID = 24724663L
    const val ZENDESK_CF_ORDER_ADDRESS = 360005446531L
    const val ZENDESK_CF_ORDER_ID = 22694324L

    const val OPT = "order-support"
    /**
     * Comma-separated status filter passed to `getRequests` in `setupSupportTicketCheckListener`,
     * so tickets in any of these states count when looking for an existing one.
     */
    const val AVAILABLE_TICKETS = "new,open,pending,hold,solved"

    /**
     * Returns the order-id custom field id. `initSupportTicket` writes that field and
     * `findOrderSupportTicket` reads it, so both must use this same id for lookups to find tickets
     * created here.
     */
    @JvmStatic
    fun getZdOrderId(): Long {
        return ZENDESK_CF_ORDER_ID
    }

    @JvmStatic
    fun buildZendeskWebUrl(orderId: String?, opt: String?, shoppingAddress: String?, orderStatuses: List<String>?): String {
        val user = App.getInstance().currentUser
        var query = "label=android"

        if (user != null) {
            query += "&userId=" + user.userId
            query += "&email=" + user.email?.let { URLEncoder.encode(it, "UTF-8") }
        }
        if (!shoppingAddress.isNullOrEmpty()) {
            query += "&shoppingAddress=" + URLEncoder.encode(shoppingAddress, "UTF-8")
        }
        if (orderId != null) {
            query += "&orderId=$orderId"
        }
        if (opt != null) {
            query += "&opt=$opt"
        }

        if (orderStatuses != null) {
            for (status in orderStatuses) query += "&so%5B%5D=$status"
        }

        return "https://shop.example/contact-us?$query"
    }

    /**
     * With no ticket id it shows the list of the user's requests; otherwise it opens that one
     * request's conversation.
     */
    @JvmStatic
    fun displayExistingTicket(context: Context, ticketId: String? = null) {
        if (ticketId == null) {
            RequestListActivity.builder().show(context)
        } else {
            RequestActivity.builder().withRequestId(ticketId).show(context)
        }
    }

    /**
     * Returns the id of the first request whose order-id field holds `orderId` as a whole number,
     * or "" when none matches. For example, a value "1234, 5678" splits on non-digits into
     * ["1234","5678"], so order 5678 matches but 567 does not. An empty result makes the caller
     * open a new ticket.
     */
    @JvmStatic
    fun findOrderSupportTicket(orderId: Int, requests: List<Request>): String {
        for (request in requests) {
            if(request.customFields != null){
                for (field in request.customFields){
                    // Matching is by whole order id within the field's value, so the field may hold
                    // several order ids and still match this one.
                    if(field.id != null && field.id == getZdOrderId() && field.valueString.split(Regex("\\D+")).contains(orderId.toString()))
                        // If the matching request has no id, the whole function returns "" here
                        // instead of going on to the remaining requests.
                        return request.id ?: return ""
                }
            }
        }

        return ""
    }

    /**
     * Opens a new-ticket screen with subject "Help with Order #<id>" and the order, user and
     * address custom fields. The defaults apply only when an argument is omitted; an explicit null
     * is passed into the field as null.
     */
    @JvmStatic
    fun initSupportTicket(context: Context, userId: String? = "Unknown User ID",
                          highestOrderId: String? = "",
                          highestOrderAddress: String? = "Unknown Address",
                          hasSummoned3PD: Boolean? = false ){

        // The builder is held in a variable so the courier tag can be added conditionally before
        // `show`.
        val request = RequestActivity
                .builder()
                .withRequestSubject("Help with Order #$highestOrderId")

        var address = CustomField(ZENDESK_CF_SHOPPING_ADDRESS, highestOrderAddress)
        var user = CustomField(ZENDESK_CF_USER_ID, userId)
        var order = CustomField(getZdOrderId(), highestOrderId)

        // Compared with `true` because the flag is nullable; null behaves like false and adds no
        // tag.
        if(hasSummoned3PD == true){
            request.withTags("3pd_courier_summoned")
        }
        request.withCustomFields(listOf(order, user, address))
        request.show(context)
    }

    /**
     * Single entry point for contacting support. The native path opens a prefilled ticket, and the
     * web path opens the contact URL in the app's web page view.
     */
    @JvmStatic
    @JvmOverloads
    fun contactSupport(activity: BaseActivity, opt: String? = null,
                       highestOrderId: String? = null,
                       shoppingAddress: String? = null,
                       hasSummoned3PD: Boolean? = null,
                       orderStatuses: List<String>? = null,
                       zennetraAPI: ZennetraAPI){

        val featureToggles = App.getInstance().toggles
        val user = App.getInstance().currentUser

        // The native path uses neither opt nor orderStatuses; only the web URL carries them.
        if(featureToggles.useNativeZendesk){
            // The user id is sent as a string, or null when nobody is logged in.
            initSupportTicket(activity, user?.userId?.toString(), highestOrderId, shoppingAddress, hasSummoned3PD)
        }
        else {
            val url = buildZendeskWebUrl(highestOrderId, opt, shoppingAddress, orderStatuses )
            if (user != null) {
                // For a logged-in user the page opens only after the temp-token request returns. A
                // null token or an error still opens the same URL, just with an empty token.
                zennetraAPI.userTempToken(user.userId, ZennetraAPI.RequestCallback(
                        ZennetraAPI.RequestCallback.SuccessListener<ZennetraAPI.Wrappers.TempToken> { tempToken ->
                            NavTools.openWebPage(activity, url, tempToken?.tempToken
                                    ?: "", true, true)
                        },
                        ZennetraAPI.RequestCallback.ErrorListener { _ ->
                            NavTools.openWebPage(activity, url, "", true, true)
                        }
                ))
            } else {
                // With no user there is no token to fetch, so the page opens immediately with an
                // empty token.
                NavTools.openWebPage(activity, url, "", true, true)
            }
        }
    }

    /**
     * Only attaches a click listener; the Zendesk request fetch runs on each click. With at least
     * one request and `activeOrders` at most 1, it opens the ticket matching `highestOrderId`, or
     * a new ticket if none matches. With more than one active order it shows the request list. No
     * requests, an error or no provider all lead to a new ticket. For example, with `activeOrders`
     * 1, order 5678 and a request whose field holds "5678", that request opens.
     */
    @JvmStatic
    fun setupSupportTicketCheckListener(activity: BaseActivity, supportLink: TextView, activeOrders:Int, highestOrderId: Int, highestOrderAddress: String, hasSummoned3PD: Boolean, trackRunnable: Runnable? = null){
        // One callback object is built per setup and shared by every click on this link.
        val callback = object : ZendeskCallback<List<Request>>() {
            override fun onSuccess(requests: List<Request>?) {
                val user = App.getInstance().currentUser
                // Loading is cleared before any navigation, in both the success and error paths.
                activity.setLoading(false)
                if (requests != null && requests.size >= 1) {
                    if (activeOrders <= 1) {
                        val existingTicketId = findOrderSupportTicket(highestOrderId, requests)
                        if (Tools.notEmpty(existingTicketId)) {
                            displayExistingTicket(activity, existingTicketId)
                        } else {
                            initSupportTicket(activity, user?.userId?.toString(),
                                    highestOrderId.toString(),
                                    highestOrderAddress,
                                    hasSummoned3PD)
                        }
                    } else {
                        displayExistingTicket(activity)
                    }

                } else {
                    initSupportTicket(activity, user?.userId?.toString(),
                            highestOrderId.toString(),
                            highestOrderAddress,
                            hasSummoned3PD)
                }
            }

            override fun onError(errorResponse: ErrorResponse?) {
                val user = App.getInstance().currentUser
                activity.setLoading(false)
                initSupportTicket(activity, user?.userId?.toString(),
                        highestOrderId.toString(),
                        highestOrderAddress,
                        hasSummoned3PD)
            }
        }
        supportLink.setOnClickListener{
            // The caller's tracking runs before the built-in analytics event.
            if(trackRunnable != null){
                trackRunnable.run()
            }
            AnalyticsTracker.instance.trackActiveOrderHomepage(activity, highestOrderId)
            // When no request provider is available, the error path runs directly, so the click
            // still opens a new ticket rather than doing nothing.
            var provider = Support.INSTANCE.provider()?.requestProvider()
            if(provider != null) {
                activity.setLoading(true)
                provider.getRequests(AVAILABLE_TICKETS, callback)
            } else {
                activity.setLoading(false)
                callback.onError(null)
            }
        }
    }

    /**
     * Opens the help center filtered to the "android" label. A logged-in user's ticket config
     * carries their user id and the delivery address, or a fallback string when there is no
     * address. The native toggle shows a contact-us button backed by that config; otherwise
     * contact buttons on the list and articles are hidden, along with the conversations menu.
     */
    @JvmStatic
    fun goToHelpCenter(context: Context) {
        val featureToggles = App.getInstance().toggles
        val user = App.getInstance().currentUser
        val address = App.getInstance().deliveryAddress
        val shoppingAddress = CustomField(ZENDESK_CF_SHOPPING_ADDRESS, address?.formattedFullAddress ?: context.getString(R.string.zd_unknown_address))

        val builder = if(user != null){
            RequestActivity.builder()
                    .withRequestSubject(context.getString(R.string.zd_request_subject_help))
                    .withCustomFields(listOf(CustomField(ZENDESK_CF_USER_ID, user.userId.toString()), shoppingAddress))
        }
        else {
            RequestActivity.builder()
                    .withRequestSubject(context.getString(R.string.zd_request_subject_general))
                    .withCustomFields(listOf(shoppingAddress))
        }

        if(featureToggles.useNativeZendesk){
            HelpCenterActivity.builder()
                    .withLabelNames("android")
                    .withCategoriesCollapsed(false)
                    .withContactUsButtonVisible(true)
                    .show(context, builder.config())
        }
        else {
            HelpCenterActivity.builder()
                    .withLabelNames("android")
                    .withCategoriesCollapsed(false)
                    .withContactUsButtonVisible(false)
                    .withShowConversationsMenuButton(false)
                    .show(context, builder.config(), ArticleUiConfig.Builder().withContactUsButtonVisible(false).config())
        }
    }

    /**
     * True when any store order uses courier delivery; false for a null order or null store
     * orders. The result becomes `hasSummoned3PD`, which adds the courier tag to new tickets.
     */
    @JvmStatic
    fun hasCourier(order: Order?): Boolean{
        var hasC = false
        if(order?.storeOrders != null){
            for(storeOrder in order.storeOrders){
                if(storeOrder.hasCourierDelivery){
                    hasC = true
                }
            }
        }
        return hasC
    }

    /**
     * Navigation runs through `Tools.delayed`. An `orderId` of -1, which `bindActiveOrders` passes
     * for multiple orders or a missing id, opens the history list of incomplete orders. Any other
     * id opens that order's summary outside the checkout flow.
     */
    @JvmStatic
    fun goToOrder(mainActivity: MainActivity, orderId: Int) {
        Tools.delayed({
            AnalyticsTracker.instance.trackAuthenticatedHomeOrderSummary(mainActivity)
            if (orderId != -1) {
                val intent = Intent(mainActivity, OrderSummaryActivity::class.java)
                intent.putExtra(NavTools.EXTRA_ORDER_ID, orderId)
                intent.putExtra(NavTools.EXTRA_IN_CHECKOUT_FLOW, false)
                mainActivity.startActivity(intent)
            } else {
                val frag = OrderHistoryFragment.newInstance(OrderTools.ORDER_STATUSES_INCOMPLETE)
                mainActivity.pushFragment(frag)
            }
        })
    }

    /**
     * Three cases: no active orders hides the card, one order shows its details, and several show
     * a combined card. In both visible cases the support link is wired to the relevant order.
     */
    @JvmStatic
    fun bindActiveOrders(mainActivity: MainActivity, activeOrders: List<Order>, activeOrderHolder: vhActiveOrders) {
        if (Tools.notEmpty(activeOrders)) {
            if (activeOrders.size == 1) {
                val order = activeOrders[0]
                // A single order with no store orders has nothing to show, so the card is hidden.
                if (Tools.notEmpty(order.storeOrders)) {

                    // The first store order supplies the image and status label.
                    val storeOrder = order.storeOrders!![0]
                    activeOrderHolder.card.visibility = VISIBLE
                    activeOrderHolder.title.text = mainActivity.getString(R.string.root_home_active_order_title)

                    if (Tools.notEmpty(storeOrder.orderItems)) {
                        val item = OrderTools.getMostExpensiveItem(storeOrder.orderItems)
                        if (item != null && Tools.notEmpty(item?.imageUrl)) {
                            UITools.load(mainActivity,
                                    item.imageUrl!!.replace("//", "https://"),
                                    activeOrderHolder.image,
                                    UITools.ImgixLocation.PRODUCT,
                                    UITools.ImgixSize.SMALL,
                                    R.drawable.ic_placeholder_beer)

                        } else {
                            activeOrderHolder.image.setImageResource(R.drawable.ic_placeholder_beer)
                        }
                    }
                    // The status line is shown only for exactly one store order, since a single
                    // label cannot describe several.
                    if (order.storeOrders?.size == 1) {
                        activeOrderHolder.status.visibility = VISIBLE
                        val statusLabel: String?
                        // 72 is the on-hold status
                        statusLabel = if (storeOrder.status != null && storeOrder.status == 72) {
                            mainActivity.getString(R.string.order_status_on_hold)
                        } else storeOrder.statusLabel
                        activeOrderHolder.status.text = mainActivity.getString(R.string.home_active_order_status, statusLabel)
                    } else {
                        activeOrderHolder.status.visibility = GONE
                    }
                    val address = order.deliveryAddress?.formattedFullAddress ?: "Unknown Address"

                    // Card and "view" taps both open this order; a null order id becomes -1, which
                    // opens the history list instead.
                    activeOrderHolder.card.setOnClickListener{goToOrder(mainActivity, order.orderId ?: -1)}
                    activeOrderHolder.view.setOnClickListener{goToOrder(mainActivity, order.orderId ?: -1)}
                    // `activeOrders` is passed as 1, so the support tap looks for an existing
                    // ticket for this specific order.
                    setupSupportTicketCheckListener(mainActivity,
                            activeOrderHolder.supportLink, 1,
                            order.orderId ?: -1, address, hasCourier(order))

                } else {
                    activeOrderHolder.card.visibility = GONE
                }
            } else {
                // Several active orders share one card with a generic title and no status line.
                activeOrderHolder.card.visibility = VISIBLE
                activeOrderHolder.title.text = mainActivity.getString(R.string.home_active_order_title_multiple)
                activeOrderHolder.status.visibility = GONE
                val item = OrderTools.getMostExpensiveItemFromOrder(activeOrders)
                if (item != null) {
                    // The placeholder comes from the item's top category, so a missing or failed
                    // image still shows a related picture.
                    val placeholderId = UITools.getTopCatPlaceholderRes(Tools.getTopCat(item.categoryPath))
                    if (item.imageUrl != null && item.imageUrl!!.isNotEmpty()) {
                        UITools.load(mainActivity,
                                item.imageUrl!!.replace("//", "https://"),
                                activeOrderHolder.image,
                                UITools.ImgixLocation.PRODUCT,
                                UITools.ImgixSize.SMALL,
                                placeholderId)
                    } else {
                        activeOrderHolder.image.setImageResource(placeholderId)
                    }
                } else {
                    activeOrderHolder.image.setImageResource(UITools.getTopCatPlaceholderRes(2))
                }
                // Sorting is descending by order id, so the highest id comes first;
                // `compareValues` ranks null below any number, so orders without ids fall last.
                // For example, ids 101, 205 and 150 give 205. That order's id, address and courier
                // flag feed the support ticket.
                val sortedActiveOrders = activeOrders.sortedWith(Comparator { o1, o2 -> compareValues(o2.orderId, o1.orderId) })
                var highestOrder = sortedActiveOrders[0]
                val address = highestOrder.deliveryAddress?.formattedFullAddress ?: "Unknown Address"

                // With several orders, card taps always go to the incomplete-orders history list.
                activeOrderHolder.card.setOnClickListener{goToOrder(mainActivity, -1)}
                activeOrderHolder.view.setOnClickListener{goToOrder(mainActivity, -1)}
                // Passing the real count, which is above 1 here, makes a support tap show the
                // request list when the user has tickets.
                setupSupportTicketCheckListener(mainActivity, activeOrderHolder.supportLink,
                        activeOrders.size, highestOrder.orderId ?: -1, address, hasCourier(highestOrder))

            }
        } else {
            activeOrderHolder.card.visibility = GONE
        }
    }

     /**
      * Looks up the card's views once, at construction; `bindActiveOrders` sets their content and
      * listeners on every bind.
      */
     class vhActiveOrders(itemView: View): ItemViewHolder(itemView){
        val card: CardView = itemView.findViewById(R.id.active_orders_card)
        val image: ImageView =itemView.findViewById(R.id.active_order_image)
        val view: TextView = itemView.findViewById(R.id.active_order_view)
        val title: TextView =itemView.findViewById(R.id.active_order_title)
        val status: TextView =itemView.findViewById(R.id.active_order_status)
        val supportLink: TextView = itemView.findViewById(R.id.active_order_support_link)

    }

}
