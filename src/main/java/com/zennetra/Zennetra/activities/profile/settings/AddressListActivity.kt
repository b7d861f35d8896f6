/*
 * Shows the signed-in user's saved addresses in a RecyclerView and lets the user pick one or open
 * the editor for one. Each resume asks the location presenter for a refresh, and Otto handlers
 * receive the answers. The address update rebuilds the list, and the store response ends the
 * screen. Picking a row sets the app's default and override address and resolves a store for its
 * coordinates. The StoreListResponse handler then clears the selected store and finishes with
 * RESULT_OK. The `addresses` field is shared by the adapter, the view holders and the update
 * handler.
 */
package com.zennetra.Zennetra.activities.profile.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.ResourceIds
import com.zennetra.Zennetra.analytics.AnalyticsTracker
import com.zennetra.Zennetra.events.AddressListResponse
import com.zennetra.Zennetra.events.StoreListResponse
import com.zennetra.Zennetra.events.TokenMarker
import com.zennetra.Zennetra.model.Address
import com.zennetra.Zennetra.util.NavTools
import com.zennetra.Zennetra.util.Tools
import com.zennetra.Zennetra.util.UITools
import com.google.android.material.appbar.AppBarLayout
import com.squareup.otto.Subscribe

/**
 * User's list of saved addresses, displays a "checkbox" state for the currently selected
 * address and a brief summary for each address in the list.
 *
 * Tapping an address selects it and resolves its store. Tapping the edit button opens the
 * editor for that particular address.
 */
class AddressListActivity : AddressListBase() {

  /**
   * Set once in onCreate from EXTRA_IN_CHECKOUT_FLOW. It falls back to false when the intent, its
   * extras or the key is missing.
   */
  private var inCheckoutFlow: Boolean = false
  private var adapter: AddressAdapter? = null
  /**
   * Keeps promptForFirstAddress to the first address update this instance handles, so later
   * refreshes never reopen the editor.
   */
  private var firstAddressPromptShown = false
  private val tag = AddressListActivity::class.java.name
  /**
   * Read from EXTRA_CONTENT_SOURCE, or empty when absent. It is forwarded to the editor, and the
   * value "Checkout" makes onActivityResult select an address automatically.
   */
  private var contentSource = ""

  /**
   * Backing list for the adapter. It starts empty, takes the user's list reference in setUpViews,
   * and is replaced by a fresh copy on each update. It may be null when the user's list is null.
   */
  private var addresses: MutableList<Address>? = ArrayList()

  /**
   * Sets RESULT_CANCELED before going back, so the caller sees a cancel. onBackPressed also
   * records analytics and hides the keyboard.
   */
  private fun cancelAndClose() {
    setResult(Activity.RESULT_CANCELED)
    onBackPressed()
  }

  /**
   * Opens the editor only when the user exists and has a non-null, empty address list. A null list
   * or no user does nothing.
   */
  private fun promptForFirstAddress() {
    val user = App.getInstance().currentUser
    if (user != null) {
      if (user.allSavedAddresses != null && user.allSavedAddresses!!.isEmpty()) {
        val myIntent = Intent(this, AddressEditorActivity::class.java)
        startActivity(myIntent)
      }
    }
  }

  private fun finishWithSuccess() {
    setResult(Activity.RESULT_OK)
    finish()
  }

  /**
   * A null address opens the editor for a new address. The source is passed on only when
   * non-empty.
   */
  private fun openEditor(address: Address?) {
    AnalyticsTracker.trackEditAddress(this)
    val intent = Intent(this, AddressEditorActivity::class.java)
    if (address != null) {
      intent.putExtra(NavTools.EXTRA_ADDRESS, address)
    }
    if (Tools.notEmpty(contentSource)) {
      intent.putExtra(NavTools.EXTRA_CONTENT_SOURCE, contentSource)
    }
    // Request code 12 must match the check in onActivityResult, or checkout auto-selection never
    // fires.
    startActivityForResult(intent, 12)
  }

  private fun setUpViews() {
    val myToolbar = findViewById<Toolbar>(ResourceIds.toolbar)
    setSupportActionBar(myToolbar)
    val appBar = findViewById<AppBarLayout>(ResourceIds.appBarLayout)
    // Expands the app bar without animation so the screen opens fully expanded.
    appBar?.setExpanded(true, false)

    val user = App.getInstance().currentUser
    if (user != null) {
      // Until the first update replaces it with a copy, the adapter reads the user's own list
      // object.
      addresses = user.allSavedAddresses
    }
    adapter = AddressAdapter()
    val recyclerView = findViewById<RecyclerView>(ResourceIds.addressList)
    recyclerView?.adapter = adapter

    val twNewAddress = findViewById<TextView>(ResourceIds.newAddressButton)
    twNewAddress?.setOnClickListener { openEditor(null) }
  }

  /**
   * Without a user, neither the loading state nor a request is started.
   */
  private fun requestAddressRefresh() {
    val user = App.getInstance().currentUser
    if (user != null) {
      setLoading(true)
      if (locationPresenter != null) {
        locationPresenter!!.requestAddresses(user.userId)
      }
    }
  }

  /**
   * Stores the choice in App, then asks for a store near the address. The StoreListResponse
   * handler finishes the screen. A null address is ignored.
   */
  private fun selectAddress(address: Address?) {
    if (address != null) {
      App.getInstance().setDefaultDeliveryAddressById(address.addressId)
      App.getInstance().setOverrideAddress(address)
      if (locationPresenter != null) {
        locationPresenter!!.resolveStore(address.latitude, address.longitude, false)
      }
      setLoading(true)
    }
  }

  /**
   * The list and the empty layout are always shown exclusively: exactly one is VISIBLE and the
   * other GONE.
   */
  private fun setEmptyState(empty: Boolean) {
    val recyclerView = this.findViewById<RecyclerView>(ResourceIds.addressList)
    recyclerView?.visibility = if (empty) View.GONE else View.VISIBLE
    val emptyView = this.findViewById<RelativeLayout>(ResourceIds.emptyAddressesLayout)
    emptyView?.visibility = if (empty) View.VISIBLE else View.GONE
  }

  /**
   * Its single View parameter fits an XML android:onClick handler. Unlike the toolbar button path,
   * it also tracks a new-address event.
   */
  fun newAddress(view: View) {
    AnalyticsTracker.trackNewAddress(this)
    openEditor(null)
  }

  /**
   * Only for the editor request and only in the "Checkout" source. It then selects whatever App
   * holds as the override address, which leads to store resolution and a successful finish.
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    if (requestCode == 12 &&
        resultCode == Activity.RESULT_OK &&
        contentSource == "Checkout"
    ) {
      selectAddress(App.getInstance().overrideAddress)
    }
  }

  override fun getScreenName(): String {
    return "Address List"
  }

  override fun onBackPressed() {
    super.onBackPressed()
    AnalyticsTracker.trackAddressBookBack(this)
    UITools.hideKeyboard(this)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_address_list)
    // Safe calls fall back to false and "" when the activity was started without extras.
    inCheckoutFlow = intent?.extras?.getBoolean(NavTools.EXTRA_IN_CHECKOUT_FLOW, false) ?: false
    contentSource = intent?.extras?.getString(NavTools.EXTRA_CONTENT_SOURCE, "") ?: ""
    setUpViews()
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    val id = item.itemId
    if (id == android.R.id.home) {
      cancelAndClose()
      return true
    }

    return super.onOptionsItemSelected(item)
  }

  /**
   * Pairs with attachNavigator in onResume, so the presenter is attached only while the screen is
   * in the foreground.
   */
  override fun onPause() {
    super.onPause()
    detachNavigator()
  }

  override fun onResume() {
    super.onResume()
    attachNavigator()
    // Refreshing on every resume makes edits made in the editor show up on return.
    requestAddressRefresh()
  }

  /**
   * The event's contents are ignored. Any store response clears the selected store and returns
   * RESULT_OK to the caller.
   */
  @Subscribe
  fun onStoresEvent(event: StoreListResponse) {
    setLoading(false)
    val app = App.getInstance()
    app.selectStore(null)
    finishWithSuccess()
  }

  /**
   * Also reached through onAddressesEvent. Example: with 3 rows shown and 4 saved,
   * addressesChanged is true and the layout animation runs; with 3 and 3, only the data refresh
   * happens.
   */
  @Subscribe
  fun onUpdateUserAddressesEvent(event: TokenMarker) {
    setLoading(false)
    val user = App.getInstance().currentUser
    if (user != null) {
      if (Tools.notEmpty(user.allSavedAddresses)) {
        setEmptyState(false)
        var addressesChanged = addresses != null && addresses!!.size != user.allSavedAddresses!!.size
        // Copying into a new list keeps the adapter from sharing the user's list object.
        addresses = ArrayList()
        addresses!!.addAll(user.allSavedAddresses!!)
        adapter!!.notifyDataSetChanged()
        if (addressesChanged) {
          UITools.runLayoutAnimation(findViewById(ResourceIds.addressList))
        }
      } else {
        setEmptyState(true)
      }
    }
    // Runs after the first update even when there is no user, in which case the prompt does
    // nothing.
    if (!firstAddressPromptShown) {
      promptForFirstAddress()
      firstAddressPromptShown = true
    }
  }

  /** The refresh that onResume asks for (requestAddresses) answers with the address list. */
  @Subscribe
  fun onAddressesEvent(event: AddressListResponse) = onUpdateUserAddressesEvent(TokenMarker())

  /**
   * One listener serves both the card and the edit button, and onClick tells them apart by view
   * id.
   */
  inner class AddressViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

    val checkIcon: ImageView = itemView.findViewById(R.id.address_card_check)
    val labelView: TextView = itemView.findViewById(R.id.address_card_label)
    val fullNameView: TextView = itemView.findViewById(R.id.address_card_name_full)
    val line1View: TextView = itemView.findViewById(R.id.address_card_1)
    val line2View: TextView = itemView.findViewById(R.id.address_card_2)
    val cityStateZipView: TextView = itemView.findViewById(R.id.address_card_city_state_zip)
    val phoneView: TextView = itemView.findViewById(R.id.address_card_phone)
    private val card: CardView = itemView.findViewById(R.id.address_card)
    private val editButton: TextView = itemView.findViewById(R.id.address_card_edit)

    init {
      card.setOnClickListener(this)
      editButton.setOnClickListener(this)
    }

    override fun onClick(v: View) {
      // A click can arrive while the row is being laid out or removed, when there is no adapter
      // position to index with.
      if (adapterPosition == RecyclerView.NO_POSITION) return
      val address = if (addresses == null) null else addresses!![adapterPosition]
      val id = v.id
      if (id == R.id.address_card) {
        selectAddress(address)
      } else if (id == R.id.address_card_edit) {
        openEditor(address)
      }
    }
  }

  private inner class AddressAdapter : RecyclerView.Adapter<AddressViewHolder>() {

    /**
     * A null list shows as zero rows.
     */
    override fun getItemCount(): Int {
      return if (addresses != null) addresses!!.size else 0
    }

    override fun onBindViewHolder(holder: AddressViewHolder, position: Int) {
      val address = addresses!![position]
      val override = App.getInstance().overrideAddress
      // The checkmark compares ids, so it marks the row even when the override is a different
      // Address object.
      val isCurrent = override != null && address.addressId == override.addressId

      holder.checkIcon.visibility = if (isCurrent) View.VISIBLE else View.INVISIBLE
      if (Tools.notEmpty(address.label)) {
        holder.labelView.visibility = View.VISIBLE
        holder.labelView.text = address.label
        holder.fullNameView.visibility = View.GONE
        holder.line2View.visibility = View.GONE
        holder.cityStateZipView.visibility = View.GONE
        holder.phoneView.visibility = View.GONE
      } else {
        holder.labelView.visibility = View.GONE
        holder.fullNameView.visibility = View.VISIBLE
        holder.line2View.visibility = View.VISIBLE
        holder.cityStateZipView.visibility = View.VISIBLE
        holder.phoneView.visibility = View.VISIBLE
      }

      holder.fullNameView.text = address.firstAndLastName
      holder.line1View.text = address.address1

      if (Tools.notEmpty(address.address2) && !Tools.notEmpty(address.label)) {
        holder.line2View.visibility = View.VISIBLE
        holder.line2View.text = address.address2
      } else {
        holder.line2View.visibility = View.GONE
      }

      holder.cityStateZipView.text = address.cityStateZip
      holder.phoneView.text = address.phoneFormatted

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddressViewHolder {
      // attachToRoot is false because the RecyclerView adds the row itself.
      val itemView = LayoutInflater.from(parent.context).inflate(R.layout.address_row, parent, false)
      return AddressViewHolder(itemView)
    }
  }
}
