/*
 * Lets the user choose a delivery day and time slot for one store's order, or for gifts leave
 * scheduling to the recipient, and writes the choice into the app cart. onCreate binds the views,
 * then setUpScreen reads the intent extras, buckets the store's available windows by day,
 * preselects any saved time and builds the day and time adapters. The adapters call back
 * onDaySelected and onTimeSlotSelected, and the second of these commits the two selection
 * positions. The save menu action reads those positions to clear the time (ASAP or
 * recipient-scheduled) or store the chosen window, then tracks the choice and either finishes with
 * a result or starts the next checkout step.
 */
package com.zennetra.Zennetra.activities.checkout.schedule

import android.app.Activity
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.activities.listeners.CheckoutNavigator
import com.zennetra.Zennetra.activities.ordersummary.DeliveryDayAdapter
import com.zennetra.Zennetra.analytics.AnalyticsTracker
import com.zennetra.Zennetra.model.Delivery
import com.zennetra.Zennetra.model.DeliveryWindowBucket
import com.zennetra.Zennetra.model.GiftingModel
import com.zennetra.Zennetra.model.SelectedDeliveryTimes
import com.zennetra.Zennetra.util.NavTools
import com.zennetra.Zennetra.util.Tools
import com.zennetra.Zennetra.util.UITools

class ScheduleDeliveryActivity : SchedulingBaseActivity(), DeliveryDayAdapter.OnDaySelectedListener, DeliveryTimeAdapter.OnTimeSlotSelectedListener {

  companion object {
    private val TAG = ScheduleDeliveryActivity::class.java.name
  }

  private var giftingOptionsLayout: LinearLayout? = null
  private var deliveryDaysRecycler: RecyclerView? = null
  private var deliveryTimesRecycler: RecyclerView? = null
  private var recipientScheduleCheckbox: CheckBox? = null
  private var storeInfoLabel: TextView? = null
  private var isGift: Boolean = false
  private var mustSchedule: Boolean = false
  private var useCheckoutStateTransition: Boolean = false
  private var priorActivity: String = ""
  /**
   * -1 when the extra is missing.
   */
  private var storeId = -1
  /**
   * Index into the chosen bucket's time lists; -1 means no slot is chosen, and save then behaves
   * like back.
   */
  private var selectedTimePosition = -1
  /**
   * Index into deliveryWindowBuckets.
   */
  private var selectedDayPosition: Int = 0
  private var deliveryWindowBuckets: ArrayList<DeliveryWindowBucket> = ArrayList()
  private var dayAdapter: DeliveryDayAdapter? = null
  private var timeAdapter: DeliveryTimeAdapter? = null
  private var selectedDeliveryTimes: SelectedDeliveryTimes? = null

  /**
   * Must run after onCreate has bound the views it writes to.
   */
  private fun setUpScreen () {
    val bundle = intent.extras
    if (bundle != null) {
      this.storeId = bundle.getInt(NavTools.EXTRA_STORE_ID, -1)
      this.mustSchedule = bundle.getBoolean(NavTools.EXTRA_MUST_SCHEDULE, false)
      this.isGift = bundle.getBoolean(NavTools.EXTRA_IS_GIFT, false)
      this.priorActivity = bundle.getString(NavTools.EXTRA_PRIOR_ACTIVITY, "")
      this.useCheckoutStateTransition = bundle.getBoolean(NavTools
              .EXTRA_USE_CHECKOUT_STATE_TRANSITION, false)
    }
    val actionBar = supportActionBar
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true)
      actionBar.setHomeAsUpIndicator(R.drawable.ic_x)
      actionBar.setTitle(getString(R.string.delivery_fulfillment_label))
    }
    // Stays empty when no active store matches storeId.
    var storeName = ""
    val store = App.instance.getStoreIfAppActive(storeId)
    if (store != null) {
      storeName = store.name ?: ""
    }
    this.storeInfoLabel?.text = getString(R.string.scheduler_store_info_label, storeName)
    if (this.isGift) {
      this.storeInfoLabel?.visibility = View.GONE
      this.giftingOptionsLayout?.visibility = View.VISIBLE
    } else {
      this.giftingOptionsLayout?.visibility = View.GONE
    }
    this.recipientScheduleCheckbox?.setOnCheckedChangeListener  {
      compoundButton, isChecked ->
      this.onRecipientScheduleChanged(compoundButton, isChecked)
    }
    val delivery = App.instance.cart.getDeliveryByStoreId(storeId)
    // Reset first, so with no available windows the list stays empty and no time adapter is built
    // below.
    deliveryWindowBuckets = ArrayList()
    if (delivery?.availableDeliveryWindows != null) {
      deliveryWindowBuckets = Delivery.bucketAvailableDeliveries(
              !this.mustSchedule,
              delivery.availableDeliveryWindows!!
      )
    }

    // A saved deliver_at selects the first bucket listing it and its index there. If it is not
    // found, the time position stays -1. With nothing saved and scheduling optional, day 0, slot 0
    // is preselected, which save treats as ASAP.
    this.selectedDeliveryTimes = App.instance.cart.getSelectedDeliveryTimesByStore(this.storeId)
    if (this.selectedDeliveryTimes != null) {
      for ((i, timeBucket) in deliveryWindowBuckets.withIndex()) {
        if (timeBucket.getTimeValues().contains(this.selectedDeliveryTimes!!.deliver_at)) {
          this.selectedDayPosition = i
          this.selectedTimePosition = timeBucket.getTimeValues().indexOf(this.selectedDeliveryTimes!!.deliver_at)
          break
        }
      }
    } else if (!this.mustSchedule) {
      this.selectedDayPosition = 0
      this.selectedTimePosition = 0
    }

    this.dayAdapter = DeliveryDayAdapter(this, this.deliveryWindowBuckets, this.selectedDayPosition, navigatorHolder);
    this.deliveryDaysRecycler?.adapter = this.dayAdapter
    if (this.deliveryWindowBuckets.getOrNull(selectedDayPosition) != null) {
      this.timeAdapter = DeliveryTimeAdapter(
              this,
              ArrayList(deliveryWindowBuckets[selectedDayPosition].timeRangeMap.values),
              this.selectedDayPosition,
              this.selectedTimePosition
      )
      this.deliveryTimesRecycler?.adapter = this.timeAdapter
      UITools.runLayoutAnimation(this.deliveryDaysRecycler)
      UITools.runLayoutAnimation(this.deliveryTimesRecycler)
    }
  }

  override fun getScreenName(): String? {
    return "Checkout Scheduling"
  }

  /**
   * When checked, the recipient picks the time, so both pickers are hidden. The analytics label
   * follows the checkbox state.
   */
  private fun onRecipientScheduleChanged (compoundButton: CompoundButton, isChecked: Boolean) {
    if (isChecked) {
      this.deliveryDaysRecycler?.visibility = View.GONE
      this.deliveryTimesRecycler?.visibility = View.GONE
    } else {
      this.deliveryDaysRecycler?.visibility = View.VISIBLE
      this.deliveryTimesRecycler?.visibility = View.VISIBLE
    }
    val ctx = this.activityContext
    AnalyticsTracker.instance.trackGiftingCheckout(ctx, if (isChecked) "Recipient Scheduled" else "Surprise")
  }

  /**
   * For example, "Today" and "2-3pm" store "Today, 2-3pm" in the cart. Other days keep the date in
   * the label. The full three-part label is always written to the store's delivery in the cart
   * response.
   */
  private fun saveDeliverySelection(timeLabel: String, dayOfWeekLabel: String, dateLabel: String, timeValue: String, storeId: Int) {
    val dayLabel = "$dayOfWeekLabel, $dateLabel, $timeLabel"
    var deliveryLabel = dayLabel
    if (dayOfWeekLabel.equals("today", ignoreCase = true) || dayOfWeekLabel.equals("tomorrow", ignoreCase = true)) {
      deliveryLabel = "$dayOfWeekLabel, $timeLabel"
    }
    App.instance.cart.addForOneDelivery(deliveryLabel, timeValue, timeLabel, storeId)
    val cartResponse = App.instance.cart.cart_response
    val deliveries = cartResponse?.deliveries
    // Only the first delivery whose store matches storeId is updated.
    if (Tools.notEmpty(deliveries)) {
      for (d in deliveries!!) {
        if (d.store?.storeId == storeId) {
          d.selectedDelivery = dayLabel
          break
        }
      }
    }
  }

  private fun trackDaySelection(position: Int) {
    val trackingLabel = this.deliveryWindowBuckets.getOrNull(position)?.trackingLabel ?: ""
    AnalyticsTracker.instance.trackDeliveryDateBrowse(this, trackingLabel)
  }

  /**
   * Only the time list and tracking change here. selectedDayPosition is not updated until a slot
   * is tapped.
   */
  override fun onDaySelected(position: Int) {
    val timeBucket = this.deliveryWindowBuckets.getOrNull(position)
    if (timeBucket != null) {
      this.timeAdapter?.updateTimeSlots(position, ArrayList(timeBucket.timeRangeMap.values))
      UITools.runLayoutAnimation(this.deliveryTimesRecycler)
      trackDaySelection(position)
    }
  }

  override fun onTimeSlotSelected(position: Int) {
    // Takes the day from the day adapter, so switching days without picking a slot leaves the
    // committed selection unchanged.
    this.selectedDayPosition = this.dayAdapter?.selectedIndex ?: 0
    this.selectedTimePosition = position
    val timeBucket = this.deliveryWindowBuckets.getOrNull(selectedDayPosition)
    if (timeBucket != null) {
      val trackingLabel = timeBucket.trackingLabel
      // Labels and values share positions, so the slot index picks both the label here and the
      // value saved later.
      val timeLabel = timeBucket.getTimeLabels()[this.selectedTimePosition]
      AnalyticsTracker.instance.trackDeliveryTimeBrowse(this, trackingLabel, timeLabel)
    }
  }

  /**
   * Also reached from the home button and from save when nothing is selected. In each case the
   * result is CANCELED.
   */
  override fun onBackPressed() {
    super.onBackPressed()
    AnalyticsTracker.instance.trackDeliverySchedulingBack(this, this.priorActivity)
    this.setResult(Activity.RESULT_CANCELED)
    this.finish()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_schedule_delivery)
    setSupportActionBar(findViewById(R.id.toolbar) as Toolbar?)

    this.storeInfoLabel = findViewById(R.id.store_info_label)
    this.giftingOptionsLayout = findViewById(R.id.gifting_options_layout)
    this.recipientScheduleCheckbox = findViewById(R.id.recipient_schedule_checkbox) as CheckBox?
    this.deliveryDaysRecycler = findViewById(R.id.delivery_days_recycler)
    this.deliveryTimesRecycler = findViewById(R.id.delivery_times_recycler)
    setUpScreen()
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    UITools.setupMenu(this, menu, R.menu.schedule_delivery_menu, 16)
    return super.onCreateOptionsMenu(menu)
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    // The home button goes through onBackPressed, so it is tracked and cancels.
    when (item.itemId) {
      android.R.id.home -> this.onBackPressed()
      R.id.action_save -> {
          // A recipient-scheduled gift drops any stored time and sets the gift type, with no time
          // tracking.
          if (this.isGift && this.recipientScheduleCheckbox?.isChecked == true) {
            App.instance.cart.clearSelectedDeliveryTimeForStore(this.storeId)
            App.instance.cart.giftingModel.setGiftType(GiftingModel.GiftType.GIFT_TYPE_SCHEDULED_BY_RECIPIENT)
            this.setResult(Activity.RESULT_OK)
            this.finish()
          } else if (this.selectedDayPosition >= 0 && this.selectedTimePosition >= 0) {
            val timeBucket = this.deliveryWindowBuckets.getOrNull(selectedDayPosition)
            if (timeBucket != null) {
              val dow = timeBucket.dayOfWeekLabel
              val date = timeBucket.dateLabel
              var time = ""
              var dateOutput: String? = ""
              // Day 0, slot 0 when scheduling is optional means ASAP: the stored time is cleared
              // and nothing is saved.
              if (!this.mustSchedule && (this.selectedDayPosition == 0 && this.selectedTimePosition == 0)) {
                App.instance.cart.clearSelectedDeliveryTimeForStore(this.storeId)
                time = "ASAP"
                dateOutput = "ASAP"
              } else {
                time = timeBucket.getTimeLabels()[this.selectedTimePosition]
                dateOutput = timeBucket.trackingLabel
                val deliverAt = timeBucket.getTimeValues()[this.selectedTimePosition]
                this.saveDeliverySelection(time, dow, date, deliverAt, this.storeId)
              }
              var giftedReveal = ""
              if (isGift) {
                giftedReveal = if (recipientScheduleCheckbox?.isChecked!!) {
                  "Recipient Scheduled"
                } else {
                  "Surprise"
                }
              }
              AnalyticsTracker.instance.trackDeliveryScheduled(this,
                      dateOutput,
                      time,
                      this.isGift,
                      giftedReveal
              )
              // Set on both the ASAP path and the timed path.
              App.instance.cart.giftingModel.setGiftType(GiftingModel.GiftType.GIFT_TYPE_SCHEDULED_BY_SENDER)
              // Either starts the next checkout step or returns OK to the caller. Both paths
              // finish this screen.
              if (this.useCheckoutStateTransition) {
                startActivity(CheckoutNavigator.buildCheckoutIntent(
                        this, CheckoutNavigator.FromState.SCHEDULE_ORDER
                ))
                this.finish()
              } else {
                this.setResult(Activity.RESULT_OK)
                this.finish()
              }
            }
          } else {
            this.onBackPressed()
          }
        }
    }
    // The superclass result is returned whichever item was handled.
    return super.onOptionsItemSelected(item)
  }
}
