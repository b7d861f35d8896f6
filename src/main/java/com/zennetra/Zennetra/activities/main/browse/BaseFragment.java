/*
 * Shared base for the browse screens: it records the hosting MainActivity on attach, pushes the
 * fragment's toolbarMode to that activity on every resume, and reports a screen view to analytics
 * when the view state is restored or when the fragment becomes visible while already resumed.
 * Subclasses override the screen name, emptiness, at-top and scroll hooks. They show progress
 * through setLoading, which keeps the requested state until a view exists to display it.
 */
package com.zennetra.Zennetra.activities.main.browse;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennetra.Zennetra.App;
import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.activities.main.MainActivity;
import com.zennetra.Zennetra.analytics.AnalyticsTracker;
import com.zennetra.Zennetra.api.ZennetraAPI;
import com.zennetra.Zennetra.util.NavTools;

import l0.o.a.b;

public class BaseFragment extends HiltFragmentBase {

    public static final String TAG = BaseFragment.class.getName();

    public interface BaseFragmentHost {}
    BaseFragmentHost listener;
    b refWatcher;
    ZennetraAPI api;

    /**
     * Set in onAttach by casting getActivity(); it stays null before attachment, which is why
     * onResume checks it.
     */
    public MainActivity activity = null;
    /**
     * Section applied to the activity on every resume; subclasses change it, for example to TITLE,
     * before that happens.
     */
    public MainActivity.Section toolbarMode = MainActivity.Section.ADDRESS;
    /**
     * Last requested loading state, kept so onViewCreated can apply it to a view that did not
     * exist when setLoading was called.
     */
    private boolean loading = false;
    private View loadingView;

    protected boolean trackingDisabled = false;
    protected boolean navigatedAway = false;



    public String screenName() { return "Base Fragment"; }

    /**
     * Marks navigatedAway before leaving, so subclasses can tell on their next resume that the
     * user went elsewhere.
     */
    public void openLink(String url) {
        navigatedAway = true;
        NavTools.goToLink(activity, url);
    }

    /**
     * Reads the indicator's visibility, not the loading field, so it is false whenever there is no
     * view yet, even after setLoading(true).
     */
    public boolean isLoading() { return loadingView != null && loadingView.getVisibility() == View.VISIBLE; }

    public boolean isEmpty2() {
        return false;
    }
    public boolean isAtTop() {
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is kept only when the context implements the marker interface; otherwise
        // listener stays null.
        if (context instanceof BaseFragmentHost) {
            listener = (BaseFragmentHost) context;
        }
        activity = (MainActivity)getActivity();
    }

    @Override
    public void onCreate(Bundle savedinstanceState) {
        super.onCreate(savedinstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        // The toolbar section is set before the superclass resumes.
        if (activity != null) {
            activity.setToolbarSection(toolbarMode);
        }
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstance) {
        // Looks up the progress view and replays the stored loading flag onto it.
        loadingView = view.findViewById(R.id.loading_progress);
        setLoading(loading);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstance) {
        super.onViewStateRestored(savedInstance);
        // A screen view counts only when the fragment is flagged visible to the user and tracking
        // has not been switched off.
        if (this.getUserVisibleHint() && !trackingDisabled) {
            AnalyticsTracker.trackScreenView(activity, screenName(), App.getInstance().getCountryCode());
        }
    }

    public void onPageSelected() {};
    public void reload() {};

    protected void registerWatcher() {
        try {
            // An IllegalArgumentException from the watcher is caught and ignored, so this call
            // never throws it.
            refWatcher.j(this);
        } catch (IllegalArgumentException nsv) {
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When a pager shows a fragment that is already resumed, onViewStateRestored is reused
        // with a null bundle to fire the screen-view tracking.
        if (isVisibleToUser && isResumed()) {
            onViewStateRestored(null);
        }
    }

    public void setLoading(boolean isLoading) {
        loading = isLoading;
        // Without a view the flag is only stored; onViewCreated applies it later.
        if (loadingView != null) {
            loadingView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        }
    }
    public void scrollToTop(boolean animated) {}

    protected void unregisterWatcher() {
        try {
            refWatcher.l(this);
        } catch (IllegalArgumentException nsv) {
        }
    }
}
