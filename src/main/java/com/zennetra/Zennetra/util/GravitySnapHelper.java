/*
 * Extends LinearSnapHelper so that scrolls and flings settle an item against one edge of the list.
 * findSnapView picks which item to align and calculateDistanceToFinalSnap says how far to scroll
 * it. For horizontal lists, both turn START and END into the left or right edge using the
 * right-to-left flag fixed at attach time. The OrientationHelpers are created on first use and
 * kept for later calls.
 */
package com.zennetra.Zennetra.util;

import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.text.TextUtilsCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Locale;

/**
 * Snaps a horizontal or vertical list so that an item lines up with the list's start (START, TOP)
 * or end (END, BOTTOM) edge instead of its centre. With snapLastItem false, a list scrolled to its
 * end is left there, so the last item stays fully visible.
 */
public class GravitySnapHelper extends LinearSnapHelper {

    private final int gravity;
    private final boolean snapLastItem;
    /**
     * Set only when attached with START or END gravity, from the default locale rather than the
     * view's own layout direction. In a right-to-left locale, START means the right edge.
     */
    private boolean isRtl;
    private OrientationHelper verticalHelper;
    private OrientationHelper horizontalHelper;

    public GravitySnapHelper(int gravity) {
        this(gravity, false);
    }

    public GravitySnapHelper(int gravity, boolean enableSnapLastItem) {
        if (gravity != Gravity.START && gravity != Gravity.END
                && gravity != Gravity.TOP && gravity != Gravity.BOTTOM) {
            // Only the four single-edge constants are accepted; CENTER or combined flags throw
            // here.
            throw new IllegalArgumentException("Invalid gravity value. Use START | END | BOTTOM | TOP constants");
        }
        this.gravity = gravity;
        this.snapLastItem = enableSnapLastItem;
    }

    @Override
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) throws IllegalStateException {
        if (recyclerView != null && (gravity == Gravity.START || gravity == Gravity.END)) {
            isRtl = TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_RTL;
        }
        super.attachToRecyclerView(recyclerView);
    }

    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            // START in a left-to-right locale, or END in a right-to-left one, aligns the item's
            // left side. The other two cases align its right side.
            boolean alignStart = (gravity == Gravity.START) != isRtl;
            // A positive distance scrolls forward. For example, an item whose left side is 40 px
            // past the padded start gives out[0] = 40.
            out[0] = alignStart ? distanceToStart(targetView, horizontalHelper(layoutManager))
                    : distanceToEnd(targetView, horizontalHelper(layoutManager));
        }
        if (layoutManager.canScrollVertically()) {
            out[1] = gravity == Gravity.TOP ? distanceToStart(targetView, verticalHelper(layoutManager))
                    : distanceToEnd(targetView, verticalHelper(layoutManager));
        }
        return out;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        // Other layout managers fall back to LinearSnapHelper's centre snapping.
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return super.findSnapView(layoutManager);
        }
        LinearLayoutManager lm = (LinearLayoutManager) layoutManager;
        boolean horizontal = lm.canScrollHorizontally();
        OrientationHelper helper = horizontal ? horizontalHelper(lm) : verticalHelper(lm);
        boolean alignStart = horizontal ? ((gravity == Gravity.START) != isRtl) : gravity == Gravity.TOP;
        return alignStart ? findStartView(lm, helper) : findEndView(lm, helper);
    }

    private int distanceToStart(View targetView, OrientationHelper helper) {
        return helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
    }

    private int distanceToEnd(View targetView, OrientationHelper helper) {
        return helper.getDecoratedEnd(targetView) - helper.getEndAfterPadding();
    }

    /** The first visible item, or the next one when less than half of it shows. */
    @Nullable
    private View findStartView(LinearLayoutManager lm, OrientationHelper helper) {
        int first = lm.findFirstVisibleItemPosition();
        if (first == RecyclerView.NO_POSITION) return null;
        // The list counts as at its end once the last item is fully shown. Without snapLastItem,
        // no view is returned there, so nothing snaps and the end stays in view.
        boolean atEnd = lm.findLastCompletelyVisibleItemPosition() == lm.getItemCount() - 1;
        if (atEnd && !snapLastItem) return null;
        View child = lm.findViewByPosition(first);
        if (child == null) return null;
        // Measures how much of the first item lies inside the padded start. For an item 200 px
        // long whose end sits at 120, visibleWidth is 120, which is at least 100, so it snaps; at
        // 80 it would not.
        int visibleWidth = helper.getDecoratedEnd(child) - helper.getStartAfterPadding();
        if (visibleWidth >= helper.getDecoratedMeasurement(child) / 2 && visibleWidth > 0) {
            return child;
        }
        // This line is reached at the end of the list only when snapLastItem is set. In that case
        // no view is chosen, rather than the next item.
        return atEnd ? null : lm.findViewByPosition(first + 1);
    }

    /** The last visible item, or the one before when less than half of it shows. */
    @Nullable
    private View findEndView(LinearLayoutManager lm, OrientationHelper helper) {
        int last = lm.findLastVisibleItemPosition();
        if (last == RecyclerView.NO_POSITION) return null;
        // Mirrors findStartView: the list counts as at its start when item 0 is fully shown.
        boolean atStart = lm.findFirstCompletelyVisibleItemPosition() == 0;
        if (atStart && !snapLastItem) return null;
        View child = lm.findViewByPosition(last);
        if (child == null) return null;
        // Measures how much of the last item lies inside the padded end edge, judged by the same
        // half-size rule.
        int visibleWidth = helper.getEndAfterPadding() - helper.getDecoratedStart(child);
        if (visibleWidth >= helper.getDecoratedMeasurement(child) / 2 && visibleWidth > 0) {
            return child;
        }
        return atStart ? null : lm.findViewByPosition(last - 1);
    }

    private OrientationHelper verticalHelper(RecyclerView.LayoutManager layoutManager) {
        // Created on the first call and reused afterwards for whichever layout manager was passed
        // first.
        if (verticalHelper == null) verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        return verticalHelper;
    }

    private OrientationHelper horizontalHelper(RecyclerView.LayoutManager layoutManager) {
        if (horizontalHelper == null) horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        return horizontalHelper;
    }
}
