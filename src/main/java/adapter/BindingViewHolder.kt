package adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A list row whose views come from a view binding; the adapter hands it each item to show.
 */
abstract class BindingViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bind(item: T)
}
