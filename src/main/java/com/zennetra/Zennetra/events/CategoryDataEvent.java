/*
 * Carries one loaded page of models for a category, along with paging flags. The flags say whether
 * more pages exist, which page was loaded, whether page loading may start, and whether this is the
 * all-category view. The constructor sets every value once and logs them. The models list is kept
 * by reference, not copied.
 */
package com.zennetra.Zennetra.events;

import android.util.Log;

import com.zennetra.Zennetra.model.ZennetraBaseModel;

import java.util.List;

public class CategoryDataEvent {

    private static String TAG = CategoryDataEvent.class.getCanonicalName();

    private List<ZennetraBaseModel> mData;
    private int mPageLoaded, mCategory;
    private boolean mMoreData, mStartLoadingPages, mIsAllCategory;

    public CategoryDataEvent(int category, boolean isAllCategory, boolean moreData, int pageLoaded, boolean startLoadingPages, List<ZennetraBaseModel> models){
        mCategory = category;
        mIsAllCategory = isAllCategory;
        mMoreData = moreData;
        mPageLoaded = pageLoaded;
        mStartLoadingPages = startLoadingPages;
        mData = models;
        // The log shows category and page joined by a dot, e.g. category 3, page 2 gives
        // "Category.Page3.2, moreData: true".
        Log.d(TAG, "CategoryDataEvent: Category.Page" + mCategory + "." + mPageLoaded + ", moreData: " + mMoreData);
    }

    public boolean canStartLoadingPages(){
        return mStartLoadingPages;
    }

    public List<ZennetraBaseModel> getData(){
        return mData;
    }

    public int getPageLoaded(){
        return mPageLoaded;
    }

    public int getCategory(){
        return mCategory;
    }

    public boolean isAllCategory() {
        return mIsAllCategory;
    }

    public boolean hasMoreData(){
        return mMoreData;
    }
}
