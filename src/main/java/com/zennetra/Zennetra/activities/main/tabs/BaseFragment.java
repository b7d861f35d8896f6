/*
 * Base class for main-screen tab fragments that ties them to MainActivity and supplies no-op hooks
 * for subclasses. onAttach stores the host as mActivity and, when it implements
 * FragmentNavigation, as mFragmentNavigation; onResume then applies this fragment's toolbar mode.
 * mIsLoading holds the loading state, so a showLoading call made before the view exists takes
 * effect in onViewCreated once the loadingProgress view is found. Screen-view tracking is sent
 * from onViewStateRestored when the fragment is visible to the user and tracking is not disabled,
 * and setUserVisibleHint runs it again when a resumed fragment becomes visible.
 */
package com.zennetra.Zennetra.activities.main.tabs;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.View;

import com.zennetra.Zennetra.App;
import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.activities.main.MainActivity;
import com.zennetra.Zennetra.analytics.AnalyticsHelper;
import com.zennetra.Zennetra.injection.DaggerBusComponent;
import com.zennetra.Zennetra.util.NavTools;
import com.squareup.otto.Bus;

public class BaseFragment extends Fragment {

    public interface FragmentNavigation {
        void pushFragment(Fragment fragment);
    }

    public static final String TAG = BaseFragment.class.getName();

    public MainActivity mActivity = null;
    /**
     * Subclasses set this before onResume to choose the toolbar shown; the default is ADDRESS.
     */
    public MainActivity.ToolbarMode mToolbarMode = MainActivity.ToolbarMode.ADDRESS;
    /**
     * The bus is not registered automatically. Subclasses call registerBus and unregisterBus,
     * which swallow Otto's IllegalArgumentException so repeated calls do not throw.
     */
    protected Bus mBus = DaggerBusComponent.create().provideBus();

    FragmentNavigation mFragmentNavigation;
    private View mLoader;
    private boolean mIsLoading = false;

    protected boolean trackingDisabled = false;
    protected boolean navigatedAway = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof FragmentNavigation) {
            mFragmentNavigation = (FragmentNavigation) context;
        }

        // The cast throws ClassCastException if the host activity is not a MainActivity.
        mActivity = (MainActivity) getActivity();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mLoader = view.findViewById(R.id.loadingProgress);
        showLoading(mIsLoading);
    }

    public void showLoading(boolean loading) {
        mIsLoading = loading;
        if (mLoader != null) {
            mLoader.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * This reads the loader's visibility rather than mIsLoading, so it returns false before the
     * view exists even after showLoading(true).
     */
    public boolean isLoading() {
        if (mLoader != null) {
            return mLoader.getVisibility() == View.VISIBLE;
        }
        return false;
    }

    protected void registerBus() {
        try {
            mBus.register(this);
        }
        catch (IllegalArgumentException e) {
            // Already registered
        }
    }

    protected void unregisterBus() {
        try {
            mBus.unregister(this);
        }
        catch (IllegalArgumentException e) {
            // Not registered
        }
    }

    protected void delayed(Runnable runnable) {
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one. The runnable runs after the current message finishes.
        new Handler().post(runnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mActivity != null) {
            mActivity.setToolbarMode(mToolbarMode);
        }
    }

    public void openLink(String url) {
        // The flag is set before leaving so subclasses can tell that the user went to an outside
        // link.
        navigatedAway = true;
        NavTools.goToLink(mActivity, url);
    }

    @SuppressWarnings("EmptyMethod")
    public void clear() {
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if(this.getUserVisibleHint() && !trackingDisabled) {
            AnalyticsHelper.INSTANCE.setScreenViewForTracking(this.mActivity, getScreenName(), App.get().getCurrentlySelectedCountryCode());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser && this.isResumed()) {
            // Passing null also runs super.onViewStateRestored with a null bundle. The point of
            // the call is to resend screen tracking when a resumed fragment becomes visible.
            this.onViewStateRestored(null);
        }
    }

    public String getScreenName() {
        return "Base Fragment";
    }

    /**
     * Override in scrolling subclasses. True by default.
     */
    public boolean isScrolledToTop() {
        return true;
    }

    /**
     * Override in scrolling subclasses.
     */
    public void scrollToTop(boolean smoothScroll) {

    }

    /**
     * Reloads the page's data; pages that load data override it (BrowseGridRecycler's empty view
     * calls it when tapped).
     */
    public void refresh() {
    }

    /**
     * True when the page has nothing to show; BrowseGridRecycler then shows its empty view.
     */
    public boolean isAdapterEmpty() {
        return false;
    }

    /**
     * Called when the page's empty state is shown.
     */
    public void onPageSelected() {
    }

    public boolean isLoadingItems() {
        return false;
    }
    public boolean canShowStatusAlert() {
        return false;
    }

    /**
     * Override in subclasses that load catalog items.
     */
    public void requestEmptyCatalogItems() {
    }


    /**
     * The flag is passed to MainActivity.ignoreServiceAlert; nothing happens when the fragment is
     * not attached to an activity.
     */
    protected void shouldHideServiceAlert(boolean shouldIgnore) {
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            mainActivity.ignoreServiceAlert(shouldIgnore);
        }
    }
}
