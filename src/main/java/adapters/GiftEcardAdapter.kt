/*
 * Horizontal e-card picker whose cards are built in code. Selection lives in each EcardItem's
 * isSelected. A tap submits a new list in which only cards equal to the tapped one are selected,
 * then passes that card's title and image URL to onEcardSelected. The list is diffed by title, so
 * a tap rebinds only the cards whose selection changed.
 */
package adapters

import android.graphics.Color
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso

/** One e-card of the gift note screen; [isSelected] marks the card that goes with the gift. */
data class EcardItem(
    val title: String,
    val imageUrl: String,
    val message: String,
    val isSelected: Boolean,
)

/**
 * Horizontal list of e-cards. A tap selects that card (only one is selected at a time) and hands
 * its title and image URL to [onEcardSelected].
 */
class GiftEcardAdapter(
    private val onEcardSelected: (title: String, imageUrl: String) -> Unit,
) : ListAdapter<EcardItem, GiftEcardAdapter.ViewHolder>(DIFF) {

    class ViewHolder(
        val root: LinearLayout,
        val image: ImageView,
        val title: TextView,
        val message: TextView,
    ) : RecyclerView.ViewHolder(root)

    /** Lays the recycler out as one horizontal row, unless it already has a layout manager. */
    fun attachTo(recyclerView: RecyclerView) {
        /**
         * An existing layout manager, for example one set in XML, is kept as is.
         */
        if (recyclerView.layoutManager == null) {
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.HORIZONTAL, false)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val context = parent.context
        // 8dp in pixels. The image is then fixed at 20 by 15 of these units, 160dp by 120dp.
        val padding = (8 * context.resources.displayMetrics.density).toInt()
        val image = ImageView(context).apply {
            adjustViewBounds = true
            scaleType = ImageView.ScaleType.CENTER_CROP
            layoutParams = LinearLayout.LayoutParams(padding * 20, padding * 15)
        }
        val title = TextView(context)
        val message = TextView(context)
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            // WRAP_CONTENT width lets several cards sit side by side in the horizontal row.
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            addView(image)
            addView(title)
            addView(message)
        }
        return ViewHolder(root, image, title, message)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.title.text = item.title
        holder.message.text = item.message
        // An empty URL clears the image so a recycled holder does not keep an earlier card's
        // picture.
        if (item.imageUrl.isNotEmpty()) {
            Picasso.get().load(item.imageUrl).into(holder.image)
        } else {
            holder.image.setImageDrawable(null)
        }
        holder.root.isSelected = item.isSelected
        holder.root.setBackgroundColor(if (item.isSelected) SELECTED_COLOR else Color.TRANSPARENT)
        holder.root.setOnClickListener {
            // The list is rebuilt with copies. With A selected and B and C unselected, tapping C
            // gives A false and C true, and the diff rebinds only A and C.
            submitList(currentList.map { it.copy(isSelected = it == item) })
            onEcardSelected(item.title, item.imageUrl)
        }
    }

    companion object {
        /**
         * ARGB int: black at alpha 0x33, a light translucent tint behind the selected card.
         */
        private const val SELECTED_COLOR = 0x33000000

        private val DIFF = object : DiffUtil.ItemCallback<EcardItem>() {
            // Title is the card's identity, so two cards with the same title are treated as the
            // same row.
            override fun areItemsTheSame(oldItem: EcardItem, newItem: EcardItem) = oldItem.title == newItem.title

            override fun areContentsTheSame(oldItem: EcardItem, newItem: EcardItem) = oldItem == newItem
        }
    }
}
