/*
 * Binds AddOnsListModel rows into product cards and turns taps into Otto bus events for the
 * hosting screen. A card tap posts CatalogItemHolder to open the product page. An add-button tap
 * posts CatalogItemInStore with the row's item, store name, store id, variant id and position. The
 * adapter-wide addedItems set records rows that have already posted an add event, so the checkmark
 * survives view recycling and repeated taps post nothing more. The size, price and image shown
 * come from the first corrected variant and its first availability, with productPricing as the
 * fallback.
 */
package com.zennetra.Zennetra.activities.addonitems

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.events.CatalogItemHolder
import com.zennetra.Zennetra.events.CatalogItemInStore
import com.zennetra.Zennetra.model.AddOnsListModel
import com.zennetra.Zennetra.util.UITools
import com.squareup.otto.Bus

/**
 * fillWidth defaults to true. When it is false, each card is 70% of the display width.
 */
class AddOnItemsAdapter(val context: Context?, val data: List<AddOnsListModel>, private val fillWidth: Boolean = true, private val bus: Bus) : RecyclerView.Adapter<AddOnItemsAdapter.ViewHolder>() {

    /**
     * This set lives as long as the adapter, unlike the per-holder addedToCart flag, and it
     * matches rows by AddOnsListModel equality.
     */
    private val addedItems = mutableSetOf<AddOnsListModel>()

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = data[position]

            if (fillWidth) {
                val params = holder.card.layoutParams
                params.width = MATCH_PARENT
                params.height = WRAP_CONTENT
                holder.card.layoutParams = params
            } else {
                val displaySize = UITools.getDisplaySize()
                val params = holder.card.layoutParams
                // For a display 1080 pixels wide, this gives a card 756 pixels wide.
                params.width = (displaySize.x * 0.7).toInt()
                params.height = MATCH_PARENT
                holder.card.layoutParams = params
            }

        // Only the first corrected variant and its first availability are shown, even if the row's
        // variantId names another variant.
        val variant = item.item?.getCorrectedVariants()?.getOrNull(0)
        val availability = variant?.availabilities?.getOrNull(0)
        val name = item.item!!.name ?: ""
        holder.name.text = name
        val size = variant?.getDescriptiveName() ?: item.item!!.productPricing?.variantDescription ?: ""
        holder.size.text = size

        // Price
        val price = (if (availability?.price is String) availability.price as String else null)
                ?: item.item!!.productPricing?.price ?: ""
        // The price prefers the availability's price when it is a String, then
        // productPricing.price, then an empty string.
        holder.price.text = price

        // Image
        UITools.load(context, "http:${item.item?.imageUrl}", holder.image, UITools.ImgixLocation.PRODUCT, UITools.ImgixSize.MEDIUM,
                UITools.getTopCatPlaceholderRes(item.topCategory))

        // With a null context, the icon and its accessibility text are left as the recycled view
        // had them.
        if (context != null) {
            // The icon reflects whether this item has already sent an add-to-cart event.
            if (addedItems.contains(item))
                holder.addButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_checkmark_green))
            else
                holder.addButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_atc_icon_onyx))

            holder.addButton.setContentDescription(context.getString(R.string.accessibility_product_card_addon_add,name))
        }

        // Requests a new layout so the layout params changed above take effect.
        holder.card.requestLayout()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.product_card_addons, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener {
        val card: CardView = v.findViewById(R.id.product_long_card)
        val name = v.findViewById<TextView>(R.id.name)
        val size = v.findViewById<TextView>(R.id.product_card_size)
        val price = v.findViewById<TextView>(R.id.product_card_price)
        val image = v.findViewById<ImageView>(R.id.product_image)
        val addButton = v.findViewById<ImageView>(R.id.add_image_button)
        /**
         * Only animateAndAddToCart sets this, and nothing resets it. Each item sends at most one
         * add-to-cart event.
         */
        var addedToCart = false
            private set

        init {
            card.setOnClickListener(this)
            addButton.setOnClickListener(this)
        }

        /**
         * The scale animation plays on every tap. It grows the button from zero to 110% around its
         * centre over 100 ms, and fillAfter keeps that scale after it ends. Only the first tap for
         * a row marks it and posts the event.
         */
        private fun animateAndAddToCart(item: AddOnsListModel) {
            val anim = ScaleAnimation(0f, 1.1f, 0f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
            anim.setAnimationListener(NoOpAnimationListener())
            if (adapterPosition > -1 && !addedItems.contains(item)) {
                addedToCart = true
                addedItems.add(item)
                addButton.setImageDrawable(context!!.getDrawable(R.drawable.ic_checkmark_green))
                // The adapter position is sent as the event's last argument.
                bus.post(CatalogItemInStore(item.item!!, item.storeName!!, item.storeId, item.variantId, adapterPosition))
            }
            addButton.startAnimation(applyAnimationSettings(anim, 100))
        }

        /**
         * This posts only while the holder is bound to a position and the row has a catalog item.
         */
        private fun openPdp(item: AddOnsListModel) {
            val catalogItem = item.item
            if (adapterPosition > -1 && catalogItem != null) {
                bus.post(CatalogItemHolder(catalogItem))
            }
        }

        private fun applyAnimationSettings(animation: Animation, duration: Int) : Animation {
            animation.duration = duration.toLong()
            animation.fillAfter = true
            animation.interpolator = AccelerateDecelerateInterpolator()
            return animation
        }

        /**
         * The card and the add button share this listener and are told apart by view id.
         */
        override fun onClick(view: View?) {
            val item = data[adapterPosition]
            if (view?.id != null) {
                when (view.id) {
                    card.id -> openPdp(item)
                    addButton.id -> animateAndAddToCart(item)
                }
            }
        }

        /**
         * This supplies empty callbacks, so the animation needs no end handling.
         */
        internal inner class NoOpAnimationListener: Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation) {}
            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationStart(animation: Animation) {}
        }
    }
}
