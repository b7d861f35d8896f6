/*
 * Shows collections as a vertical list of image cards. On the first resume, or after
 * reloadEverything, it shows loading and asks the host activity for collections. setCollections
 * caches a copy and hands it to the adapter, and later resumes redisplay the cache instead of
 * sending a new request. Tapping a card's image overlay opens that collection and logs an
 * analytics event when the title is non-empty. The host context must be a MainActivity, because
 * both onCreate and the adapter cast it.
 */
package com.zennetra.Zennetra.activities.main.tabs;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.activities.main.MainActivity;
import com.zennetra.Zennetra.analytics.AnalyticsHelper;
import com.zennetra.Zennetra.model.Collection;
import com.zennetra.Zennetra.util.Tools;
import com.zennetra.Zennetra.util.UITools;

import java.util.ArrayList;
import java.util.List;

public class CollectionsFragment extends BaseFragment
{
    public static CollectionsFragment newInstance()
    {
        CollectionsFragment collectionsFragment = new CollectionsFragment();
        return collectionsFragment;
    }

    /**
     * Both are created in onCreateView and are null before it, which setCollections and the scroll
     * helpers check.
     */
    private CollectionsAdapter mCollectionsAdapter;
    private RecyclerView mCollectionsRecycler;

    /**
     * Last list passed to setCollections while the adapter existed; reloadEverything empties it.
     */
    private List<Collection> mCollections = new ArrayList<>();
    /**
     * False until the first onResume requests data; reloadEverything resets it.
     */
    private boolean mAlreadyInitialized = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the host context is not a MainActivity.
        mActivity = (MainActivity) getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.v4_fragment_collections, container, false);

        shouldHideServiceAlert(true);
        mCollectionsAdapter = new CollectionsAdapter(getContext());
        mCollectionsRecycler = (RecyclerView) v.findViewById(R.id.v4_collections_recycler);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setItemPrefetchEnabled(false);
        mCollectionsRecycler.setLayoutManager(layoutManager);
        mCollectionsRecycler.setAdapter(mCollectionsAdapter);

        return v;
    }

    public void setCollections(List<Collection> collections)
    {
        // Without an adapter the list is neither cached nor shown, but loading is still turned
        // off.
        if(mCollectionsAdapter != null)
        {
            // Cached copy, used by onResume.
            mCollections = new ArrayList<>(collections);
            mCollectionsAdapter.updateCollections(collections);
        }

        showLoading(false);
    }

    /**
     * Clears the cache and the flag, then requests at once; because the flag stays false, the next
     * onResume requests again as well.
     */
    public void reloadEverything()
    {
        mAlreadyInitialized = false;
        mCollections = new ArrayList<>();
        requestCollections();
    }

    private void requestCollections()
    {
        showLoading(true);
        mActivity.collections(this);
    }

    private class CollectionsAdapter extends RecyclerView.Adapter<CollectionViewHolder>
    {
        /**
         * The adapter's own activity reference, cast from the context passed in and used to load
         * card images.
         */
        private MainActivity mActivity;
        private List<Collection> mCollections = new ArrayList<>();

        private CollectionsAdapter(Context context)
        {
            mActivity = (MainActivity) context;
        }

        private void updateCollections(final List<Collection> collections)
        {
            // True only when both lists exist and their sizes differ, for example 0 to 6 on the
            // first load; then the layout animation plays after the full rebind.
            boolean different = mCollections != null && collections != null &&
                    mCollections.size() != collections.size();

            mCollections.clear();
            mCollections.addAll(collections);
            notifyDataSetChanged();

            if (different)
            {
                UITools.runLayoutAnimation(mCollectionsRecycler);
            }
        }

        @Override public CollectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);

            View catsectionView = inflater.inflate(R.layout.v4_card_collection, parent, false);

            CollectionViewHolder viewHolder = new CollectionViewHolder(catsectionView);
            return viewHolder;
        }

        @Override public void onBindViewHolder(CollectionViewHolder holder, int position)
        {
            Collection c = mCollections.get(position);

            holder.title.setText(c.getTitle());
            // Loads the LARGE size and passes no placeholder.
            UITools.load(mActivity, c.getImageUrl(), holder.image, UITools.ImgixLocation.SCRIVITO, UITools.ImgixSize.LARGE);
        }

        @Override public int getItemCount()
        {
            return mCollections.size();
        }
    }

    private class CollectionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public CardView card;
        public ImageView image;
        public TextView title;
        /**
         * The overlay, not the card, is the view that gets the click listener.
         */
        private View overlay;

        private CollectionViewHolder(View v)
        {
            super(v);

            card = (CardView) v.findViewById(R.id.card_collection);
            image = (ImageView) v.findViewById(R.id.card_collection_image);
            title = (TextView) v.findViewById(R.id.card_collection_title);
            overlay = v.findViewById(R.id.card_collection_image_overlay);

            overlay.setOnClickListener(this);
        }

        @Override
        public void onClick(View view)
        {
            // This reads the adapter's list, the one the cards show. An empty title skips the
            // analytics event, but navigation always happens.
            Collection c = mCollectionsAdapter.mCollections.get(getAdapterPosition());

            if(!c.getTitle().isEmpty())
            {
                AnalyticsHelper.INSTANCE.gaCollectionsBrowseSelected(CollectionsFragment.this.getContext(), c.getTitle());
            }

            mActivity.goToCollection(c);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The cache is reused only after a first request and only when it is non-empty; otherwise
        // a new request goes out on each resume until data is cached.
        if(mAlreadyInitialized && Tools.notEmpty(mCollections))
        {
            setCollections(mCollections);
        }
        else
        {
            requestCollections();
            mAlreadyInitialized = true;
        }
    }

    @Override
    public String getScreenName()
    {
        return "Discover";
    }

    @Override
    public boolean isScrolledToTop()
    {
        // False whenever the list can still scroll further up.
        return mCollectionsRecycler != null && !mCollectionsRecycler.canScrollVertically(-1);
    }

    @Override
    public void scrollToTop(boolean smooth)
    {
        // Does nothing before onCreateView has created the list.
        if(mCollectionsRecycler != null)
        {
            if(smooth)
            {
                // Uses the layout manager's default smooth scroll to item 0.
                mCollectionsRecycler.smoothScrollToPosition(0);
            }
            else
            {
                mCollectionsRecycler.scrollToPosition(0);
            }
        }
    }
}
