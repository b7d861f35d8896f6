/*
 * Copies the view ids from the generated R.id class into static final int fields of the same
 * names, so callers can name views through ViewIds instead of R.id. The class holds no other state
 * and no logic, and each field keeps the value it got when the class was initialized. Adding a
 * field needs a matching id declared in a layout or id resource first, otherwise R.id has no such
 * member and this class does not compile.
 */
package com.zennetra.Zennetra;

/** Ids of the views that content pages and their adapters look up; each is the R.id of the same name. */
public final class ViewIds {

    /**
     * The private constructor keeps anyone from making an instance, since the class only serves
     * its static fields.
     */
    private ViewIds() {
    }

    public static final int appBarLayout = R.id.appBarLayout;
    public static final int appbar = R.id.appbar;
    public static final int browseTitle = R.id.browseTitle;
    public static final int empty_view = R.id.empty_view;
    public static final int featuredContentBody = R.id.featuredContentBody;
    public static final int featuredContentImage = R.id.featuredContentImage;
    public static final int featuredContentTitle = R.id.featuredContentTitle;
    public static final int featuredContentVideo = R.id.featuredContentVideo;
    public static final int featuredProductButton = R.id.featuredProductButton;
    public static final int featuredProductContainer = R.id.featuredProductContainer;
    public static final int featuredProductDescription = R.id.featuredProductDescription;
    public static final int featuredProductDivider = R.id.featuredProductDivider;
    public static final int featuredProductImage = R.id.featuredProductImage;
    public static final int featuredProductPrice = R.id.featuredProductPrice;
    public static final int featuredProductSize = R.id.featuredProductSize;
    public static final int featuredProductSubtitle = R.id.featuredProductSubtitle;
    public static final int featuredProductTitle = R.id.featuredProductTitle;
    public static final int featuredProductUnavailable = R.id.featuredProductUnavailable;
    public static final int galleryImage1 = R.id.galleryImage1;
    public static final int galleryImage2 = R.id.galleryImage2;
    public static final int galleryImage3 = R.id.galleryImage3;
    public static final int headerImage = R.id.headerImage;
    public static final int headerText = R.id.headerText;
    public static final int paragraphBody = R.id.paragraphBody;
    public static final int recipeDescription = R.id.recipeDescription;
    public static final int recipeImage = R.id.recipeImage;
    public static final int recipeInstructions = R.id.recipeInstructions;
    public static final int recipeTitle = R.id.recipeTitle;
    public static final int recipeToggle = R.id.recipeToggle;
    public static final int recs_title = R.id.recs_title;
    public static final int recycler = R.id.recycler;
    public static final int scrollerRecycler = R.id.scrollerRecycler;
    public static final int scrollerSponsored = R.id.scrollerSponsored;
    public static final int scrollerTitle = R.id.scrollerTitle;
    public static final int scrollerViewAll = R.id.scrollerViewAll;
    public static final int storeToggleCard = R.id.storeToggleCard;
}
