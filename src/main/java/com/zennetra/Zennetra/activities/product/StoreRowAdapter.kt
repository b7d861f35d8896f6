/*
 * Shows one row per store that can sell a catalog item, with price, delivery-fee text, rating,
 * deal badge, list price and a last-call countdown, and sends user actions out over an Otto bus.
 * The adapter registers on the bus when it is built and unregisters when detached from its
 * RecyclerView. Countdown ticks refresh the rows whose store is still open, and quantity updates
 * land in countOverrides, which the next bind reads back. updateAvailableStores swaps in new data
 * only for the matching catalog item, and it also sets masterItemId, which deal matching needs.
 */
package com.zennetra.Zennetra.activities.product

import android.content.Context
import android.graphics.Paint
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.analytics.AnalyticsTracker
import com.zennetra.Zennetra.events.AvailabilityEvent
import com.zennetra.Zennetra.events.DeliveryLimit
import com.zennetra.Zennetra.events.DeliveryOption2
import com.zennetra.Zennetra.events.GaQuantityChangePostEvent
import com.zennetra.Zennetra.events.OpenQuantitySelectorEvent
import com.zennetra.Zennetra.model.Availability
import com.zennetra.Zennetra.model.Deal
import com.zennetra.Zennetra.model.DeliveryType
import com.zennetra.Zennetra.storeui.LastCall
import com.zennetra.Zennetra.util.OrderTools
import com.zennetra.Zennetra.util.Tools
import java.text.DecimalFormat
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe

class StoreRowAdapter(
        private val context: Context,
        private val parent: AvailableStoresFragment,
        private val catalogItemId: String,
        private var availableStores: ArrayList<Availability>,
        var deliveryType: DeliveryType,
        private val bus: Bus) : RecyclerView.Adapter<StoreRowViewHolder>() {

    var strikeThrough: Boolean = false
    var countdownStarted = false
    private var loading = false
    /**
     * Stays -1 until updateAvailableStores runs, so no deal can match a row before then.
     */
    private var masterItemId = -1
    var deals: List<Deal> = listOf()

    /**
     * Maps an item id to the quantity the user chose. An item with no entry shows 1.
     */
    private val countOverrides = HashMap<Int, Int>()

    init {
        registerBus()
        // Runs one tick right away, so rows with an open store refresh and the last-call analytics
        // can fire without waiting for the first bus tick.
        onStoreCountDownEvent(LastCall.LastCallTickEvent())
    }

    override fun onBindViewHolder(viewHolder: StoreRowViewHolder, position: Int) {
        val availability = availableStores[position]

        val count: Int = if (countOverrides.containsKey(availability.itemId)) countOverrides[availability.itemId]!! else 1
        val serviceAlertMessages = App.INSTANCE.getServiceAlertMessages(availability.storeId)
        if (Tools.notEmpty(serviceAlertMessages)) {
            viewHolder.serviceAlertLabel.visibility = View.VISIBLE
            viewHolder.serviceAlertLabel.text = serviceAlertMessages
        } else {
            viewHolder.serviceAlertLabel.visibility = View.GONE
        }

        viewHolder.priceLabel.text = availability.price
        viewHolder.soldByLabel.text = Html.fromHtml(context.getString(R.string.sold_by_label, availability.storeName))
        viewHolder.quantityLabel.text = count.toString()
        var labelPrefix = ""
        // The schedule-only label takes priority. It shows only for LATER or SHIP, since
        // isScheduleRequired is false for NOW. The ETA prefix shows only for NOW when the app has
        // ETAs, and it falls back to a default text joined with " | ".
        if (availability.mustSchedule && isScheduleRequired()) {
            labelPrefix = context.getString(R.string.pdp_schedule_only_label) + " "
        } else if (deliveryType == DeliveryType.NOW && App.INSTANCE.hasEtas()) {
            val estimateMatch = App.INSTANCE.etaFor(availability.storeId.toString() + "")
            if (estimateMatch != null) {
                labelPrefix = context.getString(R.string.store_eta_pdp, estimateMatch.display) + " "
            } else {
                labelPrefix = context.getString(R.string.store_eta_default) + " | "
            }
        }
        val deliveryTypeInfo = availability.deliveryTypeInfo
        //reusing the store row for pick up or shipment options as well
        if (OrderTools.containsShipping(availability.availableDeliveryTypes)) {
            var shippingText = ""
            if (deliveryTypeInfo != null && deliveryTypeInfo.shipping != null) {
                shippingText = deliveryTypeInfo.shipping!!.timeEstimate ?: ""
            }
            val returnedText = shippingText + " " + context.getString(R.string.standard_shipping_rates_label)
            viewHolder.deliveryFeeMessage.text = returnedText
        } else {
            val deliveryFeeAsString = App.INSTANCE.findStoreById(availability.storeId)?.getDeliveryFeeAsString()
            // Formats the minimum with two decimals; for example, 25 becomes "25.00" and 9.5
            // becomes "9.50".
            val f = DecimalFormat("0.00")
            val minimumPrice = f.format(availability.deliveryMinimum)

            var returnedLabel: String
            // A null fee string gets the error label, an empty one gets the free-delivery label,
            // and any other value is shown next to the minimum.
            if (deliveryFeeAsString == null) {
                returnedLabel = labelPrefix + context.getString(R.string.delivery_fee_error_label, minimumPrice)
            } else if (deliveryFeeAsString.isEmpty()) {
                returnedLabel = labelPrefix + context.getString(R.string.store_minimum_purchase_free_delivery_label, minimumPrice)
            } else {
                returnedLabel = labelPrefix + context.getString(R.string.store_minimum_purchase_label, minimumPrice, deliveryFeeAsString)
            }
            viewHolder.deliveryFeeMessage.text = Html.fromHtml(returnedLabel)
        }

        if (availability.storeRating?.totalScore == null) {
            viewHolder.storeRating.setTotalScore(0.toDouble())
        } else {
            viewHolder.storeRating.setTotalScore(availability.storeRating?.totalScore ?: 0.0)
        }

        // The quantity is read back from the label text, so this click sends whatever the last
        // bind wrote there.
        viewHolder.addToCartLabel.setOnClickListener {
            val stringValue = viewHolder.quantityLabel.text.toString()
            val c = AvailabilityEvent(availability.storeId, availability, Integer.parseInt(stringValue), deliveryType)
            bus.post(c)
        }

        viewHolder.quantityLabel.setOnClickListener {
            val stringValue = viewHolder.quantityLabel.text.toString()
            postQuantityRequest(availability.quantityOnHand, Integer.parseInt(stringValue), availability.itemId)
        }

        // determine if the store has a deal on this. If so, display the deal. if not,hide this view.
        viewHolder.savePercentLabel.visibility = View.GONE
        // The first deal matching both store and masterItemId wins. A variance of -0.25 becomes
        // 25, and toInt truncates, so -0.155 becomes 15.
        for (d in deals) {
            if (availability.storeId == d.storeId && d.masterItemId == masterItemId) {
                viewHolder.savePercentLabel.visibility = View.VISIBLE
                val percentString = d.variance!!.times((-100)).toInt().toString()
                viewHolder.savePercentLabel.text = context.resources.getString(R.string.save_percent_label, percentString)
                break
            }
        }

        // strike through the listprice if it is present and if its non-empty
        if (availability.listPrice != null && !availability.listPrice!!.isEmpty() && strikeThrough) {
            viewHolder.listPriceLabel.text = availability.listPrice
            viewHolder.listPriceLabel.paintFlags = viewHolder.listPriceLabel.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        } else {
            viewHolder.listPriceLabel.text = ""
            viewHolder.listPriceLabel.paintFlags = viewHolder.listPriceLabel.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
        }

        // reset last call label
        viewHolder.lastCallLabel.setOnClickListener(null)
        viewHolder.lastCallLabel.visibility = View.GONE
        if (deliveryType == DeliveryType.NOW) {
            LastCall.LastCallOps.bindLastCall(context, viewHolder.lastCallLabel, availability.storeId, catalogItemId, LastCall.Screen.PDP)
        }

    }

    override fun getItemCount(): Int {
        // While loading, the list reports no rows even though availableStores still holds data.
        return if (loading) 0 else availableStores.size
    }

    fun setLoading(value: Boolean) {
        loading = value
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StoreRowViewHolder {

        val v = LayoutInflater.from(parent.context).inflate(R.layout.pdp_store_row, parent, false)
        return StoreRowViewHolder(v)
    }

    fun registerBus() {
        try {
            // Registration first happens in init, and the catch lets this method be called again
            // without crashing.
            bus.register(this)
        } catch (ignored: IllegalArgumentException) {
            //it should be OK to ignore if its already registered.
        }

    }

    fun isScheduleRequired(): Boolean {
        // This is a when expression over the enum, so a new DeliveryType value must be added here
        // before the code compiles.
        return when (deliveryType) {
            DeliveryType.NOW -> false
            DeliveryType.LATER -> true
            DeliveryType.SHIP -> true
        }
    }

    fun postQuantityRequest(quantityOnHand: Int, currentQuantity: Int, localItemId: Int) {
        // Maps the delivery type by name, and valueOf throws if ReturnDeliveryType has no constant
        // with the same name.
        val e = OpenQuantitySelectorEvent(quantityOnHand, currentQuantity, OpenQuantitySelectorEvent.ReturnDeliveryType.valueOf(deliveryType.name), localItemId)
        bus.post(e)
    }

    fun unregisterBus() {
        try {
            bus.unregister(this)
        } catch (ignored: IllegalArgumentException) {
            //this is a safe call.
        }

    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // After this, bus events no longer reach the adapter, and reattaching needs an explicit
        // registerBus call.
        unregisterBus()
    }

    @Subscribe
    internal fun onStoreCountDownEvent(event: LastCall.LastCallTickEvent) {
        // A millisUntilClose value of zero or more counts as an open countdown. Store times are
        // only gathered until the analytics event has been sent once.
        if (deliveryType == DeliveryType.NOW) {
            val storeTimes = HashMap<Int, Long>()
            val listItor = availableStores.listIterator()
            while (listItor.hasNext()) {
                val id = listItor.nextIndex()
                val store = listItor.next()
                val storeId = store.storeId
                val diff = LastCall.LastCallOps.millisUntilClose(storeId)
                if (diff >= 0) {
                    if (!countdownStarted) storeTimes[storeId] = diff
                    // A fragment with no activity skips the refresh, but its store time is already
                    // recorded. runOnUiThread keeps notifyItemChanged on the main thread.
                    val activity = parent.activity ?: continue
                    activity.runOnUiThread {
                        //Make a update
                        notifyItemChanged(id)
                    }
                }
            }

            // This sets countdownStarted, so the last-call analytics event is sent at most once
            // per adapter.
            if (!countdownStarted && storeTimes.size > 0) {
                countdownStarted = true
                AnalyticsTracker.trackCatalogItemLastCall(context, catalogItemId, storeTimes)
            }
        }
    }

    @Subscribe
    fun onUpdateQuantityEvent(event: DeliveryLimit) {
        // Adapters for other delivery types ignore the event. Here event.minimum is passed as the
        // item id and event.maximum as the new quantity.
        if (deliveryType == event.deliveryType) {
            updateQuantity(event.minimum, event.maximum)
        }
    }

    fun updateQuantity(itemId: Int, n: Int) {
        // The previous quantity is the override, or "1" when none exists; for example, a first
        // change to 3 posts origin "1" and new value "3".
        val origin = if (countOverrides.containsKey(itemId)) countOverrides[itemId].toString() else "1"
        var storeId = ""
        // With no break, the last store matching the item id supplies storeId, and it stays empty
        // when none matches.
        for (st in availableStores) {
            if (itemId == st.itemId) {
                storeId = st.storeId.toString()
            }
        }
        countOverrides[itemId] = n
        bus.post(GaQuantityChangePostEvent(origin, n.toString(), storeId))
        notifyDataSetChanged()
    }

    // Replaces the store list when it belongs to this catalog item.
    fun updateAvailableStores(availableStores: ArrayList<Availability>, catalogItemId: String, masterItemId: Int) {
        // Lists for a different catalog item are ignored. DeliveryOption2 is posted only after the
        // rows are told to rebind.
        if (catalogItemId == this.catalogItemId) {
            this.availableStores = availableStores
            this.masterItemId = masterItemId
            notifyDataSetChanged()
            bus.post(DeliveryOption2(deliveryType))
        }
    }

}
