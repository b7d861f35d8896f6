/*
 * Pairs a list of subcategories with the category ID it belongs to. getCategoryId() returns the
 * category passed to the constructor, and the list is kept by reference.
 */
package com.zennetra.Zennetra.events;

import com.zennetra.Zennetra.model.Subcategory;

import java.util.List;

public class HomeSubcategoriesEvent extends BaseEvent {

    private List<Subcategory> mSubcategories;
    private int mCategory;

    public HomeSubcategoriesEvent(List<Subcategory> subcategories, int category){
        this.mSubcategories = subcategories;
        this.mCategory = category;
    }

    public List<Subcategory> getSubcategories(){
        return mSubcategories;
    }

    public int getCategoryId() {
        return mCategory;
    }
}
