/*
 * Base adapter whose defaults create no holders, bind nothing and report zero items. Subclasses
 * override these callbacks and click(pos), and they read mContentType as their UITools content
 * category.
 */
package com.zennetra.Zennetra.adapters;

import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.ViewGroup;

import com.zennetra.Zennetra.holders.ZennetraBaseRecyclerViewHolder;
import com.zennetra.Zennetra.util.UITools;

public class BaseCatalogAdapter extends RecyclerView.Adapter<ZennetraBaseRecyclerViewHolder> {

    public UITools.Content mContentType = UITools.Content.DEFAULT;

    /**
     * The default only logs; subclasses replace it with item-specific handling.
     */
    public void click(int pos){
        Log.d("base adapter","blaaaah");
    }

    @Override
    public ZennetraBaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(ZennetraBaseRecyclerViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return 0;
    }

}
