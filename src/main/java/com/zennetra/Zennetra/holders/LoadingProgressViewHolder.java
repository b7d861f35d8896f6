/*
 * Holds the progress spinner of a loading row, looked up once from the row view so callers can
 * reach it without searching the view again.
 */
package com.zennetra.Zennetra.holders;

import android.view.View;
import android.widget.ProgressBar;

import com.zennetra.Zennetra.R;

public class LoadingProgressViewHolder extends ZennetraBaseRecyclerViewHolder {

    private ProgressBar mLoadingSpinner;

    public LoadingProgressViewHolder(View view) {
        super(view);

        // findViewById returns null when the inflated layout has no loadingPageSpinner view, and
        // getLoadingSpinner then returns null.
        mLoadingSpinner = (ProgressBar) view.findViewById(R.id.loadingPageSpinner);
    }

    /**
     * @return the loading spinner of this holder's view
     */
    public ProgressBar getLoadingSpinner() {
        return mLoadingSpinner;
    }
}
