package com.zennetra.Zennetra.browse;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base holder of the browse lists: keeps its item view as v; subclasses that draw per position
 * override bind.
 */
public class ItemViewHolder extends RecyclerView.ViewHolder {

    public final View v;

    public ItemViewHolder(View v) {
        super(v);
        this.v = v;
    }

    public void bind(int position) {
    }
}
