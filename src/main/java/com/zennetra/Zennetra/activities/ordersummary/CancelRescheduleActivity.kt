/*
 * Lets a user cancel a store order or move it to another delivery window, and shows an expired
 * state when neither can go ahead. onCreate reads the order options, store order id and flags from
 * the intent extras. It fills the mode and cancel-reason spinners and, unless rescheduling is
 * hidden, builds day and time lists from the model's delivery windows. The action button checks
 * the current mode, asks for confirmation, and submitChange sends a void or reschedule request
 * through locationPresenter while loading is shown. The reply arrives as an event on
 * navigatorHolder; success finishes with RESULT_OK and failure calls showExpired.
 */
package com.zennetra.Zennetra.activities.ordersummary

import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.ResourceIds
import com.zennetra.Zennetra.activities.BaseActivity
import com.zennetra.Zennetra.activities.checkout.schedule.DeliveryTimeAdapter
import com.zennetra.Zennetra.analytics.AnalyticsTracker
import com.zennetra.Zennetra.events.StoreOrderResponse
import com.zennetra.Zennetra.events.StoreOrderSaveResponse
import com.zennetra.Zennetra.model.Address
import com.zennetra.Zennetra.model.CancelRescheduleModel
import com.zennetra.Zennetra.model.Delivery
import com.zennetra.Zennetra.model.DeliveryWindowBucket
import com.zennetra.Zennetra.util.OrderSupportTools
import com.zennetra.Zennetra.util.UITools
import com.squareup.otto.Subscribe

class CancelRescheduleActivity : BaseActivity(),
    AdapterView.OnItemSelectedListener, View.OnClickListener, DeliveryDayAdapter.OnDaySelectedListener,
    DeliveryTimeAdapter.OnTimeSlotSelectedListener {
    /**
     * Parcelable options from the "options" extra; its orderVoidReasons line up with cancelReasons
     * shifted by one, and its deliveryWindows feed the day and time lists.
     */
    private var model: CancelRescheduleModel? = null
    /**
     * Created only when at least one delivery bucket exists; it holds the selected day index and
     * time position read by getSelectedTime and onRescheduleEvent.
     */
    private var timeAdapter: DeliveryTimeAdapter? = null
    private var dayAdapter: DeliveryDayAdapter? = null

    /**
     * Passed to OrderSupportTools.contactSupport.
     */
    private var activeCourier = false
    private var hideReschedule = false
    /**
     * Set to true only by isTimeSelected when no time adapter was built, so onClick shows the
     * expired screen instead of asking for a time.
     */
    private var timeUnselected = false

    /**
     * Stays empty when rescheduling is hidden; otherwise holds one bucket per available day, and
     * day positions from the adapters index into it.
     */
    private var deliveryBuckets: ArrayList<DeliveryWindowBucket> = arrayListOf()

    /**
     * -1 means the "storeorderid" extra was missing; onClick then goes straight to the expired
     * screen.
     */
    private var storeOrderId = -1
    /**
     * Starts true to match the mode spinner's first entry, Cancel; showCancelMode and
     * showRescheduleMode switch it.
     */
    private var cancelSelected = true

    /**
     * Position 0 is a placeholder prompt, so spinner position p maps to orderVoidReasons[p - 1].
     * For example, selecting position 2 refers to the second void reason.
     */
    val cancelReasons: ArrayList<String> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cancel_reschedule)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar_cancel_reschedule))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val modifier = intent?.getStringExtra("modifier")

        model = intent?.extras?.getParcelable("options")
        storeOrderId = intent?.extras?.getInt("storeorderid", -1) ?: -1

        hideReschedule = intent?.extras?.getBoolean("hiderescheduleoption", false) ?: false
        activeCourier = intent?.extras?.getBoolean("activecourier", false) ?: false

        // The mode spinner always has Cancel at position 0, and Reschedule is added at position 1
        // only when not hidden; onItemSelected relies on this order.
        val cancelReschedule = arrayListOf("${getString(R.string.order_modify_cancel_spinner_option)} $modifier")

        if (!hideReschedule) {
            cancelReschedule.add("${getString(R.string.order_modify_reschedule_spinner_option)} $modifier")
        }

        val cancelRescheduleAdapter = ArrayAdapter(
            this, R.layout.order_options_generic_spinner_layout, R.id.option, cancelReschedule)
        cancelRescheduleAdapter.setDropDownViewResource(R.layout.order_options_generic_drop_down)
        val cancelRescheduleSpinner = findViewById<Spinner>(ResourceIds.modifyOptionSpinner)
        cancelRescheduleSpinner?.adapter = cancelRescheduleAdapter
        cancelRescheduleSpinner?.onItemSelectedListener = this

        cancelReasons.add(getString(R.string.order_summary_modify_cancel_reason_default))
        model?.orderVoidReasons?.forEach { cancelReasons.add(it.description) }

        val cancelReasonAdapter = ArrayAdapter(
            this, R.layout.order_options_generic_spinner_layout, R.id.option, cancelReasons)
        cancelReasonAdapter.setDropDownViewResource(R.layout.order_options_generic_drop_down)
        val cancelReasonSpinner = findViewById<Spinner>(ResourceIds.cancelReasonSpinner)
        cancelReasonSpinner?.adapter = cancelReasonAdapter
        cancelReasonSpinner?.onItemSelectedListener = this

        val callCourier = findViewById<Button>(ResourceIds.callCourierButton)
        val contactSupportButton = findViewById<Button>(ResourceIds.contactSupportButton)

        callCourier?.setOnClickListener { contactSupport() }
        contactSupportButton?.setOnClickListener { contactSupport() }

        findViewById<Button>(ResourceIds.actionButton)?.setOnClickListener(this)

        if (!hideReschedule) {
            supportActionBar?.setTitle(getString(R.string.order_summary_modify_order_header))
            findViewById<TextView>(ResourceIds.modifyOptionLabel).visibility = View.VISIBLE
            findViewById<Spinner>(ResourceIds.modifyOptionSpinner).visibility = View.VISIBLE
            findViewById<View>(ResourceIds.modifyOptionDivider).visibility = View.VISIBLE

            // Buckets are built only in reschedule-capable mode, which is why deliveryBuckets
            // stays empty in the cancel-only branch.
            deliveryBuckets =
                Delivery.bucketAvailableDeliveries(false, model?.deliveryWindows ?: listOf())
            if (deliveryBuckets.isNotEmpty()) {
                findViewById<RecyclerView>(ResourceIds.dayList).layoutManager =
                    LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
                dayAdapter = DeliveryDayAdapter(
                    this, deliveryBuckets, 0, navigatorHolder)
                findViewById<RecyclerView>(ResourceIds.dayList).adapter = dayAdapter

                findViewById<RecyclerView>(ResourceIds.timeList).layoutManager =
                    LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
                // The first bucket's slots fill the list at first because the day adapter is
                // created with day 0 selected.
                val times = deliveryBuckets[0].timeRangeMap.values.toList()
                timeAdapter = DeliveryTimeAdapter(this, times, dayAdapter?.selectedIndex ?: 0, 0)
                findViewById<RecyclerView>(ResourceIds.timeList).adapter = timeAdapter
            }

            // The divider is added even when no adapters were created, so an empty list still gets
            // the decoration.
            val itemDecor = DividerItemDecoration(activityContext, LinearLayoutManager.VERTICAL)
            findViewById<RecyclerView>(ResourceIds.timeList).addItemDecoration(itemDecor)
        } else {
            supportActionBar?.setTitle(getString(R.string.order_summary_cancel_order_header))
            findViewById<TextView>(ResourceIds.modifyOptionLabel).visibility = View.GONE
            findViewById<Spinner>(ResourceIds.modifyOptionSpinner).visibility = View.GONE
            findViewById<View>(ResourceIds.modifyOptionDivider).visibility = View.GONE
        }

        // "showfail" opens the screen directly in the expired state, after the normal views have
        // been set up.
        if (intent?.extras?.getBoolean("showfail") == true) {
            showExpired()
        }
    }

    override fun getScreenName(): String {
        // Embeds the store order id so analytics can tell screens apart per order.
        return "StoreOrderCancelReschedule:$storeOrderId"
    }

    override fun onStart() {
        super.onStart()
        try {
            // Registering makes the @Subscribe handlers receive events; any
            // IllegalArgumentException from this call is ignored so onStart still completes.
            navigatorHolder.register(this)
        } catch (e: IllegalArgumentException) {
            //Skip
        }
    }

    override fun onStop() {
        super.onStop()
        // After this no response events reach the activity, so a reply arriving while stopped is
        // not handled here.
        navigatorHolder.unregister(this)
    }

    override fun onBackPressed() {
        setResult(RESULT_CANCELED)

        // Whether the expired title is visible decides which back event is tracked, because
        // showExpired is the only shown code that makes it visible.
        if (findViewById<TextView>(ResourceIds.expiredTitleText).visibility == View.VISIBLE) {
            AnalyticsTracker.trackCancelRescheduleExpired(this,
                intent?.extras?.getInt("orderid").toString(), storeOrderId.toString())
        } else {
            AnalyticsTracker.trackCancelRescheduleBack(this,
                intent?.extras?.getInt("orderid").toString(), storeOrderId.toString())
        }

        super.onBackPressed()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar up arrow goes through onBackPressed, so it records the same cancelled
            // result and analytics as the system back button.
            android.R.id.home -> onBackPressed()
        }

        return super.onOptionsItemSelected(item)
    }

    @Subscribe
    fun onCancelEvent(event: StoreOrderResponse) {
        // Clears the loading state that submitChange turned on, whatever the outcome.
        setLoading(false)

        // Subtracts one to skip the placeholder reason at spinner position 0.
        val spinnerPosition = findViewById<Spinner>(ResourceIds.cancelReasonSpinner).selectedItemPosition - 1

        if (event.isSuccessful) {
            AnalyticsTracker.trackStoreOrderCancelReason(this,
                storeOrderId.toString(), model?.orderVoidReasons?.get(spinnerPosition)?.reasonId.toString(), "Success")
            // RESULT_OK tells the caller that the order changed.
            setResult(RESULT_OK)
            finish()
        } else {
            AnalyticsTracker.trackStoreOrderCancelReason(this,
                storeOrderId.toString(), model?.orderVoidReasons?.get(spinnerPosition)?.reasonId.toString(), "Failure")
            showExpired()
        }
    }

    @Subscribe
    fun onRescheduleEvent(event: StoreOrderSaveResponse) {
        setLoading(false)

        // The day and time are read back from the time adapter so the analytics labels match what
        // getSelectedTime sent.
        val dayIndex = timeAdapter?.dayIndex ?: -1
        val timeIndex = timeAdapter?.selectedPosition ?: -1
        val day = deliveryBuckets[dayIndex].trackingLabel
        // Uses the display labels for tracking, while getSelectedTime sends the matching entry
        // from getTimeValues.
        val time = deliveryBuckets[dayIndex].getTimeLabels()[timeIndex] as String

        if (event.isSuccessful) {
            AnalyticsTracker.trackStoreOrderReschedule(this,
                storeOrderId.toString(), day, time, "Success")
            setResult(RESULT_OK)
            finish()
        } else {
            AnalyticsTracker.trackStoreOrderReschedule(this,
                storeOrderId.toString(), day, time, "Failure")
            showExpired()
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        Log.d("CancelReschedule", "Nothing Selected")
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (parent == findViewById<Spinner>(ResourceIds.modifyOptionSpinner)) {
            // Once the expired view is shown, mode changes are ignored so that showCancelMode or
            // showRescheduleMode cannot bring back hidden controls.
            if (findViewById<TextView>(ResourceIds.expiredTitleText).visibility == View.VISIBLE) return
            // Position 0 is always Cancel; any other position can only be Reschedule.
            if (position == 0) {
                AnalyticsTracker.trackCancelRescheduleDropdown(this,
                    storeOrderId.toString(), "Cancel")
                showCancelMode()
            } else {
                AnalyticsTracker.trackCancelRescheduleDropdown(this,
                    storeOrderId.toString(), "Reschedule")
                showRescheduleMode()
            }
        } else if (parent == findViewById<Spinner>(ResourceIds.cancelReasonSpinner)) {
            // Position 0 is the placeholder prompt, so only real reasons are tracked, looked up at
            // position - 1.
            if (position != 0)
                AnalyticsTracker.trackCancellationReasonDropdown(this,
                    storeOrderId.toString(), model?.orderVoidReasons?.get(position - 1)?.reasonId.toString())
        }
    }

    fun showCancelMode() {
        // Hides the reschedule pickers, shows the reason spinner and comment box, and relabels the
        // action button so onClick takes the cancel path.
        cancelSelected = true
        findViewById<RecyclerView>(ResourceIds.dayList).visibility = View.GONE
        findViewById<RecyclerView>(ResourceIds.timeList).visibility = View.GONE
        findViewById<TextView>(ResourceIds.rescheduleLabel).visibility = View.GONE
        findViewById<TextView>(ResourceIds.cancelReasonLabel).visibility = View.VISIBLE
        findViewById<Spinner>(ResourceIds.cancelReasonSpinner).visibility = View.VISIBLE
        findViewById<EditText>(ResourceIds.cancelCommentInput).visibility = View.VISIBLE
        findViewById<Button>(ResourceIds.actionButton).text = getString(R.string.order_modify_action_button_cancel_text)
    }

    fun showRescheduleMode() {
        // The reverse of showCancelMode; onClick then checks for a selected time slot instead of a
        // cancel reason.
        cancelSelected = false
        findViewById<RecyclerView>(ResourceIds.dayList).visibility = View.VISIBLE
        findViewById<RecyclerView>(ResourceIds.timeList).visibility = View.VISIBLE
        findViewById<TextView>(ResourceIds.rescheduleLabel).visibility = View.VISIBLE
        findViewById<TextView>(ResourceIds.cancelReasonLabel).visibility = View.GONE
        findViewById<Spinner>(ResourceIds.cancelReasonSpinner).visibility = View.GONE
        findViewById<EditText>(ResourceIds.cancelCommentInput).visibility = View.GONE
        findViewById<Button>(ResourceIds.actionButton).text = getString(R.string.order_modify_action_button_reschedule_text)
    }

    fun showExpired() {
        // Shows only the expired texts and the support button. No shown code hides them again, so
        // the screen stays in this state until it is left.
        findViewById<TextView>(ResourceIds.expiredTitleText).visibility = View.VISIBLE
        findViewById<TextView>(ResourceIds.expiredBodyText).visibility = View.VISIBLE
        findViewById<Button>(ResourceIds.contactSupportButton).visibility = View.VISIBLE
        findViewById<TextView>(ResourceIds.modifyOptionLabel).visibility = View.GONE
        findViewById<Spinner>(ResourceIds.modifyOptionSpinner).visibility = View.GONE
        findViewById<TextView>(ResourceIds.cancelReasonLabel).visibility = View.GONE
        findViewById<Spinner>(ResourceIds.cancelReasonSpinner).visibility = View.GONE
        findViewById<EditText>(ResourceIds.cancelCommentInput).visibility = View.GONE
        findViewById<Button>(ResourceIds.actionButton).visibility = View.GONE
        findViewById<View>(ResourceIds.actionDivider).visibility = View.GONE
        findViewById<TextView>(ResourceIds.callCourierLabel).visibility = View.GONE
        findViewById<Button>(ResourceIds.callCourierButton).visibility = View.GONE
        findViewById<RecyclerView>(ResourceIds.dayList).visibility = View.GONE
        findViewById<RecyclerView>(ResourceIds.timeList).visibility = View.GONE
        findViewById<TextView>(ResourceIds.rescheduleLabel).visibility = View.GONE

        AnalyticsTracker.trackScreenView(applicationContext,
            "StoreOrderCanceledRescheduleExpired:$storeOrderId", App.getInstance().countryCode)
    }

    override fun onClick(v: View?) {
        // Without a store order id no request can be built, so the expired screen is shown
        // instead.
        if (storeOrderId != -1) {
            if (cancelSelected) {
                // Cancelling needs a real reason, meaning any spinner position other than the
                // placeholder at 0; otherwise an explanatory dialog is shown.
                if (hasCancelReason()) {
                    UITools.zennetraDialogTwo(
                        this,
                        getString(R.string.order_summary_cancel_order_alert_title),
                        getString(R.string.order_summary_cancel_order_alert_body),
                        getString(R.string.order_summary_modify_order_alert_positive),
                        {
                            // The request is sent only from the confirmation dialog's positive
                            // button; the negative button passes null and just closes the dialog.
                            submitChange(true)
                        },
                        getString(R.string.order_summary_modify_order_alert_negative),
                        null,
                        null)
                } else {
                    UITools.zennetraDialog(
                        this,
                        getString(R.string.order_summary_modify_need_cancelation_reason_title),
                        getString(R.string.order_summary_modify_need_cancelation_reason_body)
                    )
                }
            } else {
                // isTimeSelected must run before the timeUnselected check, because it is the call
                // that sets that flag when no time adapter exists.
                if (isTimeSelected()) {
                    UITools.zennetraDialogTwo(
                        this,
                        getString(R.string.order_summary_reschedule_order_alert_title),
                        getString(R.string.order_summary_reschedule_order_alert_body),
                        getString(R.string.order_summary_modify_order_alert_positive),
                        {
                            submitChange(false)
                        },
                        getString(R.string.order_summary_modify_order_alert_negative),
                        null,
                        null
                    )
                } else if (timeUnselected) {
                    showExpired()
                } else {
                    UITools.zennetraDialog(
                        this,
                        getString(R.string.order_summary_modify_need_time_title),
                        getString(R.string.order_summary_modify_need_time_body)
                    )
                }
            }
        } else {
            showExpired()
        }
    }

    private fun hasCancelReason(): Boolean {
        // Elvis binds tighter than !=, so this reads (position ?: 0) != 0; a missing spinner
        // counts as no reason.
        return findViewById<Spinner>(ResourceIds.cancelReasonSpinner)?.selectedItemPosition ?: 0 != 0
    }

    private fun isTimeSelected(): Boolean {
        return if (timeAdapter != null) {
            // A selectedPosition of -1 means no slot has been picked yet.
            timeAdapter?.selectedPosition != -1
        } else {
            // This side effect records that no time list exists, and onClick then treats
            // rescheduling as unavailable.
            timeUnselected = true
            false
        }
    }

    override fun onDaySelected(position: Int) {
        // Rebuilds the time list from the chosen day's bucket and hands the day position to the
        // time adapter along with the new slots.
        val timeRange = deliveryBuckets[position].timeRangeMap.values.toList()
        timeAdapter?.updateTimeSlots(position, timeRange)
        UITools.runLayoutAnimation(findViewById<RecyclerView>(ResourceIds.timeList))
        AnalyticsTracker.trackRescheduleDateBrowse(this,
            storeOrderId.toString(), deliveryBuckets[position].trackingLabel)
    }

    override fun onTimeSlotSelected(position: Int) {
        // Uses the day adapter's current selection to pick the bucket whose labels match the
        // tapped position.
        val dayIndex = dayAdapter?.selectedIndex ?: -1
        AnalyticsTracker.trackRescheduleTimeBrowse(this,
            storeOrderId.toString(), deliveryBuckets[dayIndex].trackingLabel,
            deliveryBuckets[dayIndex].getTimeLabels()[position] as String)
    }

    private fun contactSupport() {
        // Falls back to -1 when there are no extras, and to "Unknown Address" when no address
        // extra was passed.
        val orderId = intent?.extras?.getInt("orderid") ?: -1
        val address = intent?.getParcelableExtra<Address>("address")
        OrderSupportTools.contactSupport(
            this,
            OrderSupportTools.OPT,
            orderId.toString(),
            address?.formattedFullAddress ?: "Unknown Address",
            activeCourier,
            arrayListOf(storeOrderId.toString()),
            zennetraApi
        )

        // The tracked event depends on whether the user reached support from the expired screen or
        // from the normal screen.
        if (findViewById<TextView>(ResourceIds.expiredTitleText).visibility == View.VISIBLE) {
            AnalyticsTracker.trackStoreOrderCancelExpired(this, storeOrderId.toString())
        } else {
            AnalyticsTracker.trackStoreOrderCancel(this, storeOrderId.toString())
        }
    }

    private fun submitChange(cancel: Boolean) {
        if (cancel) {
            // As in onCancelEvent, position - 1 turns the spinner position into an
            // orderVoidReasons index; a null model sends -1 as the reason id.
            val spinnerPosition = findViewById<Spinner>(ResourceIds.cancelReasonSpinner).selectedItemPosition - 1
            // Loading stays on until onCancelEvent or onRescheduleEvent clears it.
            setLoading(true)
            locationPresenter?.voidOrder(
                storeOrderId,
                model?.orderVoidReasons?.get(spinnerPosition)?.reasonId ?: -1,
                findViewById<EditText>(ResourceIds.cancelCommentInput).text.toString()
            )
        } else {
            setLoading(true)
            // The value sent comes from getTimeValues, not the display labels used for analytics.
            locationPresenter?.rescheduleOrder(storeOrderId, getSelectedTime())
        }
    }

    private fun getSelectedTime(): String {
        // Reads the day index the time adapter holds together with its selected position, so the
        // day and the slot come from the same list that is shown.
        val dayIndex = timeAdapter?.dayIndex ?: -1
        val timeIndex = timeAdapter?.selectedPosition ?: -1
        return deliveryBuckets[dayIndex].getTimeValues()[timeIndex] as String
    }

    companion object
}
