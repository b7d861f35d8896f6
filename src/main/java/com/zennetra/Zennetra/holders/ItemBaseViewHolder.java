/*
 * Adds per-row item data to the shared holder type: a catalog item id, a category path string and
 * a badge list, each kept in its own field with a getter and setter. The holder only stores these
 * values and does not read or bind them itself.
 */
package com.zennetra.Zennetra.holders;

import android.view.View;

import com.zennetra.Zennetra.model.Badge;

import java.util.List;

// Base holder carrying the catalog item id, category path and badges for subclassing view holders
public class ItemBaseViewHolder extends ZennetraBaseRecyclerViewHolder {

    private int mCatalogItemId;
    private String mCategoryPath;
    private List<Badge> mBadges;

    public ItemBaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * The id is stored as an int but handed out as text, so before any setCatalogItemId call this
     * returns "0".
     */
    public String getCatalogItemId() {
        return String.valueOf(mCatalogItemId);
    }

    public void setCatalogItemId(int mCatalogItemId) {
        this.mCatalogItemId = mCatalogItemId;
    }

    public String getCategoryPath() {
        return mCategoryPath;
    }

    public void setCategoryPath(String mCategoryPath) {
        this.mCategoryPath = mCategoryPath;
    }

    /**
     * Returns the same list reference given to setBadges, or null if none was set.
     */
    public List<Badge> getBadges() {
        return mBadges;
    }

    public void setBadges(List<Badge> badges) {
        mBadges = badges;
    }
}
