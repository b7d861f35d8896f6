/*
 * Shows a list of brands as logo cards, each loading the brand's logo and, when the logo is
 * tapped, asking the owning BaseFragment to open the brand's click URL. onCreateViewHolder
 * inflates brand_card_layout for each new holder, and onBindViewHolder passes the position to the
 * holder's bind. The holder reads its brand from the shared brands list both when binding and when
 * clicked. The item count is the list size, so an empty list shows no cards.
 */
package com.zennetra.Zennetra.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.ResourceIds
import com.zennetra.Zennetra.activities.main.tabs.BaseFragment
import com.zennetra.Zennetra.browse.ItemViewHolder
import com.zennetra.Zennetra.model.Brand
import com.zennetra.Zennetra.util.UITools

class BrandAdapter(val fragment: BaseFragment, val brands: List<Brand>) : RecyclerView.Adapter<BrandAdapter.BrandViewHolder>() {

    override fun onBindViewHolder(holder: BrandViewHolder, position: Int) {
        holder.bind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BrandViewHolder {
        val context = parent.context

        return BrandViewHolder(context, parent)
    }

    override fun getItemCount(): Int {
        return brands.size
    }

    /**
     * Inner, so the holder can read the adapter's brands list and fragment directly.
     */
    inner class BrandViewHolder(context: Context, parent: ViewGroup) :
            ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.brand_card_layout, parent, false)),
            View.OnClickListener {

        /**
         * Only this image registers the holder as its click listener, so the click handler runs
         * for taps on the logo.
         */
        private val brandImage: ImageView = itemView.findViewById<ImageView>(ResourceIds.brand_image)

        init {
            brandImage.setOnClickListener(this)
        }

        /**
         * A null logoUrl is passed on as an empty string, and the image is requested at the
         * product location and medium size.
         */
        override fun bind(position: Int) {
            val brand = brands[position]

            UITools.load(itemView.context, brand.logoUrl ?: "", brandImage,
                    UITools.ImgixLocation.PRODUCT, UITools.ImgixSize.MEDIUM)
        }

        /**
         * The brand is looked up again by adapterPosition at click time, so the click follows the
         * row's current position rather than the one it was bound at.
         */
        override fun onClick(view: View) {
            val brand = brands[adapterPosition]
            fragment.openLink(brand.clickUrl)
        }
    }
}
