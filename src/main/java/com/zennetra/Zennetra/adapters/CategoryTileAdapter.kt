/*
 * Binds category tiles to card rows that show a title and, for some tiles, an image, and turns a
 * card tap into browse navigation plus an analytics event. updateData swaps in a copy of the tile
 * list together with the parent category and redraws every row. onBindViewHolder and the click
 * handler both read that shared list by position. The content value given at construction is
 * passed into both the navigation and the analytics screen name.
 */
package com.zennetra.Zennetra.adapters

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.activities.main.MainActivity
import com.zennetra.Zennetra.analytics.AnalyticsHelper
import com.zennetra.Zennetra.model.CategoryTile
import com.zennetra.Zennetra.model.SimpleCategory
import com.zennetra.Zennetra.util.Tools
import com.zennetra.Zennetra.util.UITools

/**
 * Adapter for Facet Category links, with contextual analytics per activity
 */
class CategoryTileAdapter(var mActivity: MainActivity, var mContent: UITools.Content) : RecyclerView.Adapter<CategoryTileAdapter.CategoryLinkViewHolder>() {

    var mCategories = ArrayList<CategoryTile>()
    var mParentCat: SimpleCategory? = null

    fun updateData(parentCat: SimpleCategory?, categoryTiles: List<CategoryTile>) {
        mParentCat = parentCat
        // Because this is a copy, later changes to the caller's list are not seen until the next
        // updateData call.
        mCategories = ArrayList(categoryTiles)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return if (Tools.notEmpty(mCategories)) mCategories.size else 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryLinkViewHolder {
        val rowView = LayoutInflater.from(parent.context).inflate(R.layout.facet_link_row, parent, false)
        return CategoryLinkViewHolder(rowView)
    }

    override fun onBindViewHolder(holder: CategoryLinkViewHolder, position: Int) {
        val tile = mCategories[position]

        holder.title.text = tile.title
        // Visibility is set on both branches because holders are recycled and would otherwise keep
        // a previous row's image state.
        if (tile.source.equals(CategoryTile.sourceScrivito) && Tools.notEmpty(tile.imageUrl)) {
            holder.image.visibility = View.VISIBLE
            val defaultRes = UITools.getTopCatPlaceholderRes(tile.rootCategory)
            var imgixLocation: UITools.ImgixLocation? = null
            var imgPrefix = ""
            when (tile.source) {
                CategoryTile.sourceApi -> {
                    imgPrefix = "https:"
                    imgixLocation = UITools.ImgixLocation.PRODUCT
                }
                CategoryTile.sourceScrivito -> {
                    imgixLocation = UITools.ImgixLocation.SCRIVITO
                }
            }

            // For a sourceScrivito tile, imgPrefix stays empty, so the image URL is passed
            // unchanged, with the SMALL size and the root category's placeholder.
            if (imgixLocation != null) UITools.load(mActivity, "$imgPrefix${tile.imageUrl}", holder.image, imgixLocation, UITools.ImgixSize.SMALL, defaultRes)

        } else {
            holder.image.visibility = View.GONE
        }
    }

    inner class CategoryLinkViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        var card: CardView = itemView.findViewById(R.id.facet_link_card)
        var title: TextView = itemView.findViewById(R.id.facet_link_title)
        var image: ImageView = itemView.findViewById(R.id.facet_link_image)

        init {
            card.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            if (Tools.notEmpty(mCategories)) {
                // adapterPosition can be -1 while the list is changing, so getOrNull turns such
                // taps into no-ops instead of an index error. Tiles must carry a clickUrl, because
                // the !! below throws on null.
                val tile = mCategories.getOrNull(adapterPosition) ?: return

                // Goto link
                mActivity.goToBrowse(tile.clickUrl!!, mContent)

                // Open CategoryLink Analytics
                if (mParentCat != null) AnalyticsHelper.gaCategoryLinkClick(mActivity, UITools.getScreenName(mContent), mParentCat, tile)
            }
        }
    }
}
