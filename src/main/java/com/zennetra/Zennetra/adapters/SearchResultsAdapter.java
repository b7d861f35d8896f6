/*
 * Shows search suggestions as tappable rows and reacts to taps. updateResults refills the list and
 * stores the query used as the search id, and onBindViewHolder fills each row from its model. A
 * tap reports the row to analytics, navigates through MainActivity according to the result type,
 * and saves the result as a recent search. The adapter keeps the list it is given rather than a
 * copy, so clearing or refilling it also changes the caller's list.
 */
package com.zennetra.Zennetra.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.activities.main.MainActivity;
import com.zennetra.Zennetra.analytics.AnalyticsTracker;
import com.zennetra.Zennetra.browse.TitledItemViewHolder;
import com.zennetra.Zennetra.events.SearchResultsEvent;
import com.zennetra.Zennetra.model.Facet;
import com.zennetra.Zennetra.model.FacetIntent;
import com.zennetra.Zennetra.model.RecentSearch;
import com.zennetra.Zennetra.model.SearchResultsModel;
import com.zennetra.Zennetra.util.CatalogTools;
import com.zennetra.Zennetra.util.StorageTools;
import com.zennetra.Zennetra.util.Tools;
import com.zennetra.Zennetra.util.UITools;

import java.util.ArrayList;

public class SearchResultsAdapter extends RecyclerView.Adapter<SearchResultsAdapter.SearchResultViewHolder> {

    /**
     * Held by reference, so clearResults and updateResults empty and refill the caller's list
     * itself.
     */
    private ArrayList<SearchResultsModel> results;
    private Context context;
    /**
     * Set only by updateResults from the event's query, so it stays null until the first update
     * and is then sent with every tap.
     */
    private String searchId;

    class SearchResultViewHolder extends TitledItemViewHolder implements View.OnClickListener {

        public LinearLayout resultLayout;
        public TextView resultText;
        public ImageView resultImage;
        public TextView sponsoredLabel;

        public String name;
        public String clickUrl;
        public int objectId;
        public String type;
        public String categoryPath;

        public SearchResultViewHolder(View v) {
            super(v);
            this.resultLayout = (LinearLayout) v.findViewById(R.id.search_result_layout);
            this.resultText = (TextView) v.findViewById(R.id.search_result_text);
            this.resultImage = (ImageView) v.findViewById(R.id.search_result_image);
            this.sponsoredLabel = (TextView) v.findViewById(R.id.sponsored_label);

            // The listener is on the row's outer layout, so a tap anywhere on the row runs
            // onClick.
            resultLayout.setOnClickListener(SearchResultViewHolder.this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION means the row is no longer bound to a list entry, so the tap is dropped
            // before results.get could fail.
            int position = getBindingAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            SearchResultsModel result = results.get(position);
            // Analytics receives the position counted from 1, so the top row is reported as 1.
            AnalyticsTracker.Companion.trackAutocompleteImpression(getBindingAdapterPosition() + 1, searchId, result);
            // Only the two listed types navigate, and the context must be a MainActivity or the
            // cast throws. A category with a null facet intent, or any other type, does not
            // navigate but is still saved as a recent search below.
            switch (result.type) {
                case "item_category":
                    FacetIntent facetIntent = CatalogTools.Companion.getFacetIntentFromPath(result.click_url);
                    if (facetIntent != null) {
                        ((MainActivity) context).browseByFacet(new Facet("cid", facetIntent.getValue()), UITools.Content.SEARCH);
                    }
                    break;
                case "catalog_item":
                    ((MainActivity) context).openProductFromPath(result.click_url, result.name, null, 0);
                    break;
            }

            // Runs after the switch for every tapped result, whatever its type.
            RecentSearch recentSearch = new RecentSearch(RecentSearch.Type.LINK, result.name, result.click_url);
            StorageTools.putRecentSearch(recentSearch);
        }
    }

    public SearchResultsAdapter(ArrayList<SearchResultsModel> results, Context c) {
        this.results = results;
        this.context = c;
    }

    public void clearResults() {
        results.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(SearchResultViewHolder holder, int position) {
        SearchResultsModel result = results.get(position);
        // Highlight tags become bold tags before Html.fromHtml, so "<em>app</em>le" is shown as
        // "apple" with "app" in bold.
        String newText = result.highlight.name.replace("<em>", "<b>").replace("</em>", "</b>");
        holder.resultText.setText(Html.fromHtml(newText));
        holder.clickUrl = result.click_url;
        holder.name = result.name;
        holder.objectId = result.object_id;
        holder.type = result.type;
        holder.categoryPath = Tools.getCategoryPathString(result.category_path);
        // Both branches set visibility because recycled rows keep the state of the result they
        // showed before.
        if (result.is_sponsored) {
            holder.sponsoredLabel.setVisibility(View.VISIBLE);
        } else {
            holder.sponsoredLabel.setVisibility(View.GONE);
        }

        // Category rows hide the image and product rows show it. Each branch resets visibility for
        // recycled rows.
        if (result.type.equals("item_category")) {
            holder.resultImage.setVisibility(View.GONE);
        } else {
            holder.resultImage.setVisibility(View.VISIBLE);
            UITools.load(context,"http:"+result.image_url, holder.resultImage, UITools.ImgixLocation.PRODUCT, UITools.ImgixSize.SMALL);
        }
    }

    @Override
    public SearchResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.search_result_row, parent, false);
        return new SearchResultViewHolder(itemView);
    }


    /**
     * Swaps in the event's results and query together, then redraws every row.
     */
    public void updateResults(SearchResultsEvent searchResultsHolder) {
        results.clear();
        results.addAll(searchResultsHolder.getSearchResults());
        searchId = searchResultsHolder.getQuery();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return results.size();
    }


}
