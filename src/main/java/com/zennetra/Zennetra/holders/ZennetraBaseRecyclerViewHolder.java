/*
 * Common RecyclerView holder type extended by the holders here; it adds nothing beyond passing the
 * row view to the framework holder.
 */
package com.zennetra.Zennetra.holders;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

public class ZennetraBaseRecyclerViewHolder extends RecyclerView.ViewHolder {

    public ZennetraBaseRecyclerViewHolder(View itemView) {
        super(itemView);
    }

}
