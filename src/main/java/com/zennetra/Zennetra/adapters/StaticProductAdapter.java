/*
 * Fills a RecyclerView of product cards from a list of catalog items, choosing card options and
 * analytics events by the content type passed in. Both constructors copy the list and record a
 * product impression for it, and updateData replaces the contents in place. click opens the
 * product page for a position and logs a click event. It also logs a content-type event for three
 * of the types.
 */
package com.zennetra.Zennetra.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.activities.main.MainActivity;
import com.zennetra.Zennetra.analytics.AnalyticsHelper;
import com.zennetra.Zennetra.analytics.ApHelper;
import com.zennetra.Zennetra.holders.ZennetraBaseRecyclerViewHolder;
import com.zennetra.Zennetra.holders.ProductCardViewHolder;
import com.zennetra.Zennetra.model.CatalogItem;
import com.zennetra.Zennetra.util.UITools;

import java.util.ArrayList;
import java.util.List;

public class StaticProductAdapter extends BaseCatalogAdapter {
    public static final String TAG = StaticProductAdapter.class.getName();

    private List<CatalogItem> mCatalogItems = new ArrayList<>();

    private MainActivity mActivity;

    /**
     * Only the four-argument constructor sets this, so otherwise null is passed to the click
     * tracking.
     */
    private String mPDPCatalogItemId;

    public StaticProductAdapter(Context context, UITools.Content contentType, List<CatalogItem> data) {
        super();
        // A ClassCastException is thrown unless the context is a MainActivity.
        mActivity = (MainActivity) context;
        mContentType = contentType;

        // Rows read this copy, so later changes to the caller's list do not alter them, while the
        // impression is logged with the caller's list.
        mCatalogItems = new ArrayList<>(data);
        AnalyticsHelper.INSTANCE.gaCatalogProductImpression(mActivity, data, UITools.getProductListName(mContentType), UITools.getScreenName(mContentType));
    }

    public StaticProductAdapter(Context context, UITools.Content contentType, List<CatalogItem> data, String PDPCatalogItemId) {
        super();
        mActivity = (MainActivity) context;
        mContentType = contentType;

        mCatalogItems = new ArrayList<>(data);
        mPDPCatalogItemId = PDPCatalogItemId;
        AnalyticsHelper.INSTANCE.gaCatalogProductImpression(mActivity, data, UITools.getProductListName(mContentType), UITools.getScreenName(mContentType));

    }

    // call whenever data is updated
    public void updateData(List<CatalogItem> data) {
        // An impression is logged again only when the item count changes. For example, replacing 8
        // items with 8 others logs nothing, but replacing 8 with 10 logs one. data must be
        // non-null, since addAll reads it.
        boolean differentDataSize = mCatalogItems != null && data != null && mCatalogItems.size() != data.size();

        // Clearing and refilling keeps the same list object that every other method reads.
        mCatalogItems.clear();
        mCatalogItems.addAll(data);
        this.notifyDataSetChanged();

        if(differentDataSize)
            AnalyticsHelper.INSTANCE.gaCatalogProductImpression(mActivity, data, UITools.getProductListName(mContentType), UITools.getScreenName(mContentType));
    }

    @Override
    public void click(int position) {
        // position must lie between 0 and getItemCount() - 1.
        final CatalogItem catalogItem = mCatalogItems.get(position);

        mActivity.openProductPage(catalogItem.getCatalogItemId(), catalogItem.getName(), null);

        // GA CLICK ACTION
        AnalyticsHelper.INSTANCE.gaProductClick(mActivity, UITools.getScreenName(mContentType),
                        UITools.getProductListName(mContentType),
                        catalogItem.getCatalogItemId(),
                        mPDPCatalogItemId,
                        catalogItem);

        // AP CLICK ACTION
        switch(mContentType) {
            // Only these three types send an extra event; all other types log just the click event
            // above.
            case HOME_SAVED_ITEMS:
                ApHelper.INSTANCE.event(ApHelper.INSTANCE.getEventHomeFavsProd());
                break;
            case HOME_PAST_PURCHASES:
                ApHelper.INSTANCE.event(ApHelper.INSTANCE.getEventHomePastProd());
                break;
            case PDP_SUGGESTED:
                ApHelper.INSTANCE.event(ApHelper.INSTANCE.getEventPdpRecsProd());
                break;
            default:
                break;
        }
    }

    @Override
    public ZennetraBaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        ZennetraBaseRecyclerViewHolder vh;

        v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.product_card, parent, false);
        // The holder receives this adapter as well as the inflated card view.
        vh = new ProductCardViewHolder(v, this);

        return vh;
    }

    @Override
    public void onBindViewHolder(ZennetraBaseRecyclerViewHolder holder, int position) {
        final CatalogItem catalogItem = mCatalogItems.get(position);

        switch(mContentType) {
            // The three flags are false,true,true for home saved items and false,true,false for
            // past purchases, suggestions and empty browse or search. SAVED_ITEMS and every other
            // type use true,false,true, so that case matches default.
            case HOME_SAVED_ITEMS:
                UITools.bindProductCard(mActivity, holder.itemView, catalogItem, false, true, true, mContentType);
                break;
            case HOME_PAST_PURCHASES:
            case PDP_SUGGESTED:
            case BROWSE_EMPTY:
            case SEARCH_EMPTY:
                UITools.bindProductCard(mActivity, holder.itemView, catalogItem, false, true, false, mContentType);
                break;
            case SAVED_ITEMS:
                UITools.bindProductCard(mActivity, holder.itemView, catalogItem, true, false, true, mContentType);
                break;
            default:
                UITools.bindProductCard(mActivity, holder.itemView, catalogItem, true, false, true, mContentType);
                break;
        }
    }

    @Override
    public void onViewAttachedToWindow(ZennetraBaseRecyclerViewHolder holder) {
        // Only forwards to the base class and adds no behaviour.
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public int getItemCount() {
        return mCatalogItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // There is a single view type, so every row uses the product_card layout built in
        // onCreateViewHolder.
        return 0;
    }
}
