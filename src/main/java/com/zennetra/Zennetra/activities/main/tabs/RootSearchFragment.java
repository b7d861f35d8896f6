/*
 * Builds the search landing tab: an optional voice-search card, a list of stored recent searches
 * and five fixed top-search shortcuts. Recent searches are loaded from storage into an adapter
 * whose list object is also the fragment's mRecentSearches, so row clicks and bindings read the
 * same data. Clearing them posts a RecentSearchUpdateEvent on the bus, and
 * onRecentSearchUpdateEvent reloads storage into the adapter. That round trip only works while the
 * bus is registered, between onResume and onPause. Taps on rows or shortcuts hand a facet or
 * product path to the activity and log analytics events.
 */
package com.zennetra.Zennetra.activities.main.tabs;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennetra.Zennetra.App;
import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.activities.main.MainActivity;
import com.zennetra.Zennetra.analytics.AnalyticsHelper;
import com.zennetra.Zennetra.analytics.ApHelper;
import com.zennetra.Zennetra.events.RecentSearchUpdateEvent;
import com.zennetra.Zennetra.model.Facet;
import com.zennetra.Zennetra.model.FacetIntent;
import com.zennetra.Zennetra.model.RecentSearch;
import com.zennetra.Zennetra.util.CatalogTools;
import com.zennetra.Zennetra.util.StorageTools;
import com.zennetra.Zennetra.util.Tools;
import com.zennetra.Zennetra.util.UITools;
import com.zennetra.Zennetra.util.VoysisTools;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class RootSearchFragment extends BaseFragment implements View.OnClickListener {
  private NestedScrollView mScrollView;
  private CardView mVoiceCard;
  private TextView mVoiceCardSubtitle;
  private ImageView mVoiceHelp;
  private RecyclerView mRecentSearchRecycler;
  private LinearLayout mRecentSearchLayout;
  private ImageButton mBtnRecentSearchClear;
  private TextView mTopSearch1, mTopSearch2, mTopSearch3, mTopSearch4, mTopSearch5;

  private RecentSearchAdapter mRecentSearchAdapter;
  /**
   * After setupRecentSearches this holds the same list object as the adapter, and
   * RecentSearchViewHolder.onClick indexes into it by adapter position.
   */
  private List<RecentSearch> mRecentSearches = new ArrayList<>();





  //==========================================================================
  //==== Initialization & Lifecycle ==========================================
  //==========================================================================
  public static RootSearchFragment newInstance() {
    return new RootSearchFragment();
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Set in onCreate, before any view is built, to pick the search toolbar for this tab.
    mToolbarMode = MainActivity.ToolbarMode.SEARCH;
  }

  @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.v4_root_fragment_search, container, false);
    shouldHideServiceAlert(true);

    mScrollView = view.findViewById(R.id.v4_search_scroll_view);
    mVoiceCard = view.findViewById(R.id.v4_search_voice_card);
    mVoiceHelp = view.findViewById(R.id.v4_search_voice_help);
    mVoiceCardSubtitle = view.findViewById(R.id.v4_search_voice_card_subtitle);
    mRecentSearchLayout = view.findViewById(R.id.v4_search_recent_searches_layout);
    mBtnRecentSearchClear = view.findViewById(R.id.v4_search_recent_searches_clear);
    mRecentSearchRecycler = view.findViewById(R.id.v4_search_recent_searches_recycler);
    mTopSearch1 = view.findViewById(R.id.v4_search_top_search_1);
    mTopSearch2 = view.findViewById(R.id.v4_search_top_search_2);
    mTopSearch3 = view.findViewById(R.id.v4_search_top_search_3);
    mTopSearch4 = view.findViewById(R.id.v4_search_top_search_4);
    mTopSearch5 = view.findViewById(R.id.v4_search_top_search_5);

    // The help listener is attached only when voice search is enabled; otherwise the whole card is
    // removed from layout with GONE.
    if (App.get().isVoysisEnabled()) {
      RootSearchFragment fragment = this;
      mVoiceCard.setVisibility(View.VISIBLE);
      mVoiceCard.setOnClickListener(view1 -> VoysisTools.Companion.voysisClick(fragment));
      mVoiceHelp.setOnClickListener(view1 -> VoysisTools.Companion.voysisInfo(fragment));
    } else {
      mVoiceCard.setVisibility(View.GONE);
    }

    setupRecentSearches();
    setupTopSearches();

    return view;
  }

  @Override public void onStart() {
    super.onStart();
  }

  private void setupRecentSearches() {
    // Fields are replaced on each onCreateView, so a rebuilt view gets a fresh adapter filled from
    // storage at that moment.
    mRecentSearches = StorageTools.getRecentSearches();
    mRecentSearchAdapter = new RecentSearchAdapter(mRecentSearches);
    mRecentSearchRecycler.setAdapter(mRecentSearchAdapter);
    mRecentSearchRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
    RootSearchFragment fragment = this;
    mBtnRecentSearchClear.setOnClickListener(view -> {
      // Storage is read again here, before it is cleared, so the analytics event receives the
      // searches being dismissed rather than an empty list.
      List<RecentSearch> recentSearches = StorageTools.getRecentSearches();
      AnalyticsHelper.INSTANCE.gaSearchRecentSearchesDismissed(fragment.mActivity, recentSearches);
      StorageTools.clearRecentSearches();
      // The list is not touched directly. The event returns to this fragment through
      // onRecentSearchUpdateEvent, which reloads from the now-cleared storage and hides the
      // section.
      mBus.post(new RecentSearchUpdateEvent());
    });
  }

  private class RecentSearchAdapter extends RecyclerView.Adapter<RecentSearchViewHolder> {
    private List<RecentSearch> mRecentSearches = new ArrayList<>();

    // Setup
    private RecentSearchAdapter(List<RecentSearch> recentSearches) {
      // The section's visibility is set from the initial list, so an empty history hides the
      // header and clear button along with the rows.
      mRecentSearches = recentSearches;
      if (mRecentSearches.isEmpty()) mRecentSearchLayout.setVisibility(View.GONE);
      else mRecentSearchLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The list is changed in place with clear and addAll rather than replaced, so the fragment's
     * mRecentSearches stays the same object. If the new list is empty, the section is hidden and
     * the list is left unchanged. The layout animation runs only when the count changes, for
     * example going from 3 to 4 entries.
     */
    private void updateRecentSearches(List<RecentSearch> items) {
      if (Tools.notEmpty(items)) {
        boolean animate = mRecentSearches.size() != items.size();
        mRecentSearches.clear();
        mRecentSearches.addAll(items);
        notifyDataSetChanged();
        if (animate) UITools.runLayoutAnimation(mRecentSearchRecycler);
        if (items.isEmpty()) mRecentSearchLayout.setVisibility(View.GONE);
        else mRecentSearchLayout.setVisibility(View.VISIBLE);
      } else {
        mRecentSearchLayout.setVisibility(View.GONE);
      }
    }

    // RecyclerView.Adapter Overrides
    @NonNull @Override public RecentSearchViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      View view = inflater.inflate(R.layout.v4_search_recent_row, parent, false);
      return new RecentSearchViewHolder(view);
    }

    @Override public void onBindViewHolder(@NonNull RecentSearchViewHolder holder, int position) {
      // Only the query text is shown; the type and click URL are used on tap.
      RecentSearch recentSearch = mRecentSearches.get(position);
      holder.title.setText(recentSearch.getQuery());
    }

    @Override public int getItemCount() { return mRecentSearches.size(); }
  }

  private class RecentSearchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView title;
    public CardView card;

    private RecentSearchViewHolder(View itemView) {
      super(itemView);
      title = itemView.findViewById(R.id.v4_recent_search_title);
      card = itemView.findViewById(R.id.v4_recent_search_card);
      card.setOnClickListener(this);
    }

    @Override public void onClick(View v) {
      // This reads the fragment's field, which holds the same list as the adapter, so the adapter
      // position indexes the row that was tapped.
      RecentSearch recentSearch = mRecentSearches.get(getAdapterPosition());
      switch(recentSearch.getType()) {
        case LINK:
          // LINK entries store a path. Keys bid and cid browse by that facet, and p opens the
          // product. Any other key does nothing, and an unparsable path shows a toast.
          FacetIntent facetIntent = CatalogTools.Companion.getFacetIntentFromPath(recentSearch.getClickUrl());
          if (facetIntent != null) {
            switch (facetIntent.getKey()) {
              case "bid":
              case "cid":
                mActivity.browseByFacet(new Facet(facetIntent.getKey(), facetIntent.getValue()), UITools.Content.SEARCH);
                // Analytics positions are 1-based: tapping the third row reports 3.
                AnalyticsHelper.INSTANCE.gaSearchRecentSearchSelected(getContext(), getAdapterPosition() + 1, recentSearch.getClickUrl());
                ApHelper.INSTANCE.event(ApHelper.INSTANCE.getEventHomeSearchComplete());
                break;
              case "p":
                mActivity.openProductFromPath(recentSearch.getClickUrl(), recentSearch.getQuery(), null, 0);
                AnalyticsHelper.INSTANCE.gaSearchRecentSearchSelected(getContext(), getAdapterPosition() + 1, recentSearch.getClickUrl());
                AnalyticsHelper.INSTANCE.gaSearchEnhancedEcomAutocomplete(getContext(), recentSearch);
                ApHelper.INSTANCE.event(ApHelper.INSTANCE.getEventHomeSearchComplete());
                break;
            }
          } else { UITools.shortToast("Unable to parse shortcut"); }
          // The search query is cleared after every LINK tap, including ones that found no
          // matching key.
          mActivity.clearSearchQuery();
          break;
        case QUERY:
          // QUERY entries rerun the text as a q facet search.
          mActivity.browseByFacet(new Facet("q", recentSearch.getQuery()), UITools.Content.SEARCH);
          AnalyticsHelper.INSTANCE.gaSearchRecentSearchSelected(getContext(), getAdapterPosition() + 1, recentSearch.getClickUrl());
          ApHelper.INSTANCE.event(ApHelper.INSTANCE.getEventHomeSearchComplete());
          mActivity.clearSearchQuery();
          break;
      }
    }
  }

  private void setupTopSearches() {
    mTopSearch1.setOnClickListener(this);
    mTopSearch2.setOnClickListener(this);
    mTopSearch3.setOnClickListener(this);
    mTopSearch4.setOnClickListener(this);
    mTopSearch5.setOnClickListener(this);
  }





  //==========================================================================
  //==== Methods =============================================================
  //==========================================================================
  private void calloutBarcodeScanner() {
    delayed(new Runnable() {
      @Override public void run() {
        // The scanner button belongs to the activity's toolbar, so it is looked up there. If it is
        // not found, the callout flag stays unset and a later onResume will try again.
        View view = mActivity.findViewById(R.id.menu_barcode_scanner);
        if (view != null) {
          UITools.showTapTarget(mActivity, view, getString(R.string.v4_tip_barcode_scanner_title), getString(R.string.v4_tip_barcode_scanner_body), 0);
          // Recording the callout as shown stops onResume from scheduling it again.
          App.get().setHasShownCallout(Tools.Callout.BARCODE_SCANNER, true);
        }
      }
    });
  }





  //==========================================================================
  //==== Events ==============================================================
  //==========================================================================
  @Subscribe public void onRecentSearchUpdateEvent(RecentSearchUpdateEvent event) {
    // Storage is the source of truth. The adapter copies the new items into its existing list and
    // hides the section when there are none.
    mRecentSearchAdapter.updateRecentSearches(StorageTools.getRecentSearches());
  }




  //==========================================================================
  //==== Listeners ===========================================================
  //==========================================================================
  @Override public void onClick(View v) {
    // Each top search opens a fixed category id
    int position = -1, header = -1;
    switch (v.getId()) {
      case R.id.v4_search_top_search_1:
        position = 1;
        header = 196812;
        break;
      case R.id.v4_search_top_search_2:
        position = 2;
        header = 14;
        break;
      case R.id.v4_search_top_search_3:
        position = 3;
        header = 89;
        break;
      case R.id.v4_search_top_search_4:
        position = 4;
        header = 196479;
        break;
      case R.id.v4_search_top_search_5:
        position = 5;
        header = 88;
        break;
    }
    if (header != -1 && position != -1) {
      mActivity.browseByFacet(new Facet("cid", header + ""), UITools.Content.SEARCH);
      AnalyticsHelper.INSTANCE.gaSearchTopSearchSelected(mActivity, position, "zennetra:///c" + header);
      ApHelper.INSTANCE.event(ApHelper.INSTANCE.getEventHomeSearchComplete());
    }
  }

  @Override public boolean isScrolledToTop() {
    // canScrollVertically(-1) is false when the view cannot move up, meaning it is at the top.
    // With no view, this returns false, unlike the favorites tab, which returns true.
    return mScrollView != null && !mScrollView.canScrollVertically(-1);
  }

  @Override public void scrollToTop(boolean smoothScroll) {
    if (mScrollView != null) {
      // The flag chooses between an animated scroll and an immediate jump to the origin.
      if (smoothScroll) mScrollView.smoothScrollTo(0, 0);
      else mScrollView.scrollTo(0, 0);
    }
  }

  @Override public void onResume() {
    super.onResume();
    // Registering here and unregistering in onPause means bus events, including the one posted by
    // the clear button, are handled only while this tab is resumed.
    registerBus();
    // The suggestion is regenerated on every resume, so the hint text can change each time the tab
    // returns.
    if (mActivity != null && mVoiceCardSubtitle != null) mVoiceCardSubtitle
            .setText(getString(R.string.voysis_hints_try, VoysisTools.Companion.generateRequestSuggestion(mActivity, 0)));
    // Once resumed, the view shows and the toolbar holds the scanner, so isVisible can tell
    // whether this tab shows.
    if (!App.get().getHasShownCallout(Tools.Callout.BARCODE_SCANNER) && isVisible()) calloutBarcodeScanner();
  }

  @Override public void onPause() {
    super.onPause();
    // This pairs with registerBus in onResume. Once paused, RecentSearchUpdateEvent posts are not
    // delivered here, and the list is only refreshed when the view is rebuilt.
    unregisterBus();
  }





  //==========================================================================
  //==== Implemented Parent Methods/Properties ===============================
  //==========================================================================
  @Override public String getScreenName() { return "Search"; }
}
