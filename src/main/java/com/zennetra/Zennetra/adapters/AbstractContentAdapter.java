/*
 * RecyclerView adapter base holding a content category (DEFAULT unless set) and a selection-change
 * hook whose base version only writes a debug log.
 */
package com.zennetra.Zennetra.adapters;

import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.Zennetra.util.UITools;
import com.zennetra.Zennetra.browse.ItemViewHolder;

public abstract class AbstractContentAdapter extends RecyclerView.Adapter<ItemViewHolder> {

    public UITools.Content content = UITools.Content.DEFAULT;

    public void onSelectionChanged(int newSelection, boolean isLeftTab) {
        Log.d("base adapter", "blaaaah");
    }

}
