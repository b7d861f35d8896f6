/*
 * Binds cart items into recycler rows and turns taps on a row into navigation or bus events.
 * onBindViewHolder fills each row from positional components of CartItem, scans the coded messages
 * for a stock limit, and reads the app analytics session's upsell tables to choose what the upsell
 * banner shows. It records that choice in the holder's processed flag, which onClick later reads
 * to pick the flag it posts. The adapter registers itself on the bus when constructed and
 * unregisters when detached from its RecyclerView.
 */
package com.zennetra.Zennetra.activities.cart

import android.app.Activity
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.events.CartItemHolder
import com.zennetra.Zennetra.events.CartItemSelection
import com.zennetra.Zennetra.events.DecreaseCartItemQuantityEvent
import com.zennetra.Zennetra.events.IncreaseCartItemQuantityEvent
import com.zennetra.Zennetra.model.CartItem
import com.zennetra.Zennetra.model.CodedMessage
import com.zennetra.Zennetra.util.NavTools
import com.zennetra.Zennetra.util.Tools
import com.zennetra.Zennetra.util.UITools
import java.util.Locale
import com.squareup.otto.Bus

/**
 * upsellEnabled gates only the upsell-items banner; the upsell-pairs banner shows regardless of
 * it.
 */
class CartAdapter(
    private val activity: Activity,
    private val cartItems: List<CartItem>,
    private val codedMessages: List<CodedMessage>,
    private val upsellEnabled: Boolean,
    private val bus: Bus
) : RecyclerView.Adapter<CartAdapter.CartItemViewHolder>() {

  /**
   * Views are looked up once per inflated cell_cart_item and reused on every rebind; five of them
   * route their clicks to this holder's onClick.
   */
  inner class CartItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
      View.OnClickListener {

    var itemLayout: LinearLayout = itemView.findViewById(R.id.cart_item_layout)

    var itemImage: ImageView = itemView.findViewById(R.id.item_image)

    var itemName: TextView = itemView.findViewById(R.id.item_name)

    var quantityLabel: TextView = itemView.findViewById(R.id.quantity_label)

    var itemPrice: TextView = itemView.findViewById(R.id.item_price)

    var itemSize: TextView = itemView.findViewById(R.id.item_size)

    var quantityMessage: TextView = itemView.findViewById(R.id.quantity_messge)

    var removeItemText: TextView = itemView.findViewById(R.id.remove_item_text)

    var addQuantity: ImageView = itemView.findViewById(R.id.add_quantity)

    var reduceQuantity: ImageView = itemView.findViewById(R.id.reduce_quantity)

    var upsellLayout: LinearLayout = itemView.findViewById(R.id.upsell_layout)

    var upsellMessage: TextView = itemView.findViewById(R.id.upsell_message)

    /**
     * Reset on every bind and set true only when the bound item is found in the session's upsell
     * pairs.
     */
    var processed: Boolean = false

    init {
      this.reduceQuantity.setOnClickListener(this)
      this.removeItemText.setOnClickListener(this)
      this.addQuantity.setOnClickListener(this)
      this.itemLayout.setOnClickListener(this)
      this.upsellLayout.setOnClickListener(this)
    }

    /**
     * The item is read from the holder's adapter position at tap time, not bind time, so it
     * follows the row's current item. The clicked view's id is compared with each wired view: the
     * row layout opens a product link built from catalogItemId, and the other views post bus
     * events carrying a step of 1.
     */
    override fun onClick(v: View) {
      val cartItem = cartItems[adapterPosition]
      val id = v.id
      if (id == this.itemLayout.id) {
        NavTools.goToLink(activity, "shopapp://product/p" + cartItem.catalogItemId)
      } else if (id == this.addQuantity.id) {
        bus.post(IncreaseCartItemQuantityEvent(cartItem, 1))
      } else if (id == this.removeItemText.id) {
        bus.post(CartItemHolder(cartItem))
      } else if (id == this.reduceQuantity.id) {
        bus.post(DecreaseCartItemQuantityEvent(cartItem, 1))
      } else if (id == this.upsellLayout.id) {
        // The selected flag mirrors processed: a row bound from upsell pairs posts true, and a
        // recommendation row posts false.
        if (this.processed) {
          bus.post(
              CartItemSelection(
                  cartItem = cartItems[adapterPosition],
                  selected = true
              )
          )
        } else {
          bus.post(
              CartItemSelection(
                  cartItem = cartItems[adapterPosition],
                  selected = false
              )
          )
        }
      }
    }
  }

  /**
   * Pairs with the unregister in onDetachedFromRecyclerView.
   */
  init {
    bus.register(this)
  }

  override fun onBindViewHolder(cartItemViewHolder: CartItemViewHolder, i: Int) {
    val cartItem = cartItems[i]
    // componentN reads data-class properties by constructor position, so reordering CartItem's
    // properties changes what these values hold.
    val catalog_item_id = cartItem.component1()
    val itemName = cartItem.component7()
    val itemSize = cartItem.component8()
    val price = cartItem.component9()
    val quantity = cartItem.component10()
    val image = cartItem.component12()
    val itemCategory = cartItem.component14()
    val unitPriceRaw = cartItem.component15()

    // The URL is the stored image value with "http:" in front, and the placeholder comes from the
    // top category derived from itemCategory.
    UITools.load(
        this.activity,
        "http:$image",
        cartItemViewHolder.itemImage,
        UITools.ImgixLocation.PRODUCT,
        UITools.ImgixSize.SMALL,
        UITools.getTopCatPlaceholderRes(Tools.getTopCat(itemCategory))
    )
    cartItemViewHolder.itemName.text = itemName
    cartItemViewHolder.quantityLabel.text = quantity.toString()
    // The item name goes into each control's description so a screen reader says which item the
    // control acts on.
    cartItemViewHolder.quantityLabel.contentDescription =
        this.activity.getString(
            R.string.cart_quantity_label_content_description,
            quantity,
            itemName
        )
    cartItemViewHolder.reduceQuantity.contentDescription =
        this.activity.getString(
            R.string.accessibility_cell_cart_decrease_quantity,
            itemName
        )
    cartItemViewHolder.addQuantity.contentDescription =
        this.activity.getString(
            R.string.accessibility_cell_cart_increase_quantity,
            itemName
        )
    cartItemViewHolder.removeItemText.contentDescription =
        this.activity.getString(
            R.string.accessibility_remove_item_from_cart,
            itemName
        )
    cartItemViewHolder.itemPrice.text = price
    cartItemViewHolder.itemSize.text = itemSize
    // Messages with code 210 carry stock adjustments; the last one matching this item sets the limit shown.
    var qtyLimit = -1
    for (codedMessage in this.codedMessages) {
      val details = codedMessage.details
      if (codedMessage.code == 210 && details != null) {
        for (adjustment in details.adjustments) {
          if (adjustment.itemId == catalog_item_id) {
            qtyLimit = adjustment.current
          }
        }
      }
    }
    if (qtyLimit != -1) {
      cartItemViewHolder.quantityMessage.visibility = View.VISIBLE
      cartItemViewHolder.quantityMessage.text =
          this.activity.getString(R.string.limited_stock_message, qtyLimit)
    } else {
      // INVISIBLE keeps the message's space in the layout, and the text is cleared so a recycled
      // row shows no stale limit.
      cartItemViewHolder.quantityMessage.visibility = View.INVISIBLE
      cartItemViewHolder.quantityMessage.text = ""
    }
    val cartUtil = App.instance.analyticsSession
    // Rows are recycled: clear the upsell state so a row without an upsell hides the banner.
    cartItemViewHolder.processed = false
    cartItemViewHolder.upsellLayout.visibility = View.GONE
    // Upsell items are checked before pairs, so an id in both tables shows the recommendation, or
    // nothing if upsellEnabled is false.
    if (cartUtil.getUpsellItems().containsKey(catalog_item_id)) {
      val upSell = cartUtil.getUpsellItems()[catalog_item_id]
      if (upSell != null && this.upsellEnabled) {
        cartItemViewHolder.processed = false
        cartItemViewHolder.upsellLayout.visibility = View.VISIBLE
        val volume = upSell.volume
        // Uses the default locale, so 4.99 − 3.49 gives "1.50" (or "1,50" in some locales), and
        // "$$savings" is a literal dollar followed by the value, giving "$1.50".
        val savings =
            String.format(Locale.getDefault(), "%.2f", upSell.unitPriceRaw - unitPriceRaw)
        cartItemViewHolder.upsellMessage.text = Html.fromHtml(
            this.activity.getString(
                R.string.upsell_recommendation,
                volume,
                "$$savings"
            )
        )
        cartItemViewHolder.upsellLayout.contentDescription =
            this.activity.getString(
                R.string.accessibility_upsell_recommendation,
                volume,
                "$$savings"
            )
      }
    } else if (cartUtil.getUpsellPairs().containsKey(catalog_item_id)) {
      cartItemViewHolder.processed = true
      cartItemViewHolder.upsellLayout.visibility = View.VISIBLE
      cartItemViewHolder.upsellMessage.text = Html.fromHtml(
          this.activity.getString(
              R.string.upsell_processed,
              itemSize,
              price
          )
      )
      cartItemViewHolder.upsellLayout.contentDescription =
          this.activity.getString(
              R.string.accessibility_upsell_processed,
              itemSize,
              price
          )
    }
  }

  /**
   * The view type is ignored, so every row inflates the same layout, and attachToRoot false leaves
   * attaching to RecyclerView.
   */
  override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): CartItemViewHolder {
    val view =
        LayoutInflater.from(viewGroup.context).inflate(
            R.layout.cell_cart_item,
            viewGroup,
            false
        )
    return CartItemViewHolder(view)
  }

  override fun getItemCount(): Int {
    return cartItems.size
  }

  /**
   * After this, bus events no longer reach the adapter.
   */
  override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
    super.onDetachedFromRecyclerView(recyclerView)
    bus.unregister(this)
  }
}
