/*
 * Item decoration that reserves a gap the height of the divider drawable above each row except the
 * first. It paints the drawable below each visible child but the last, inset horizontally by the
 * parent's padding plus an optional side inset.
 */
package com.zennetra.Zennetra.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.util.Tools;

public class StandardDivider extends RecyclerView.ItemDecoration {

    private static final String TAG = StandardDivider.class.getName();

    private Drawable mDivider;
    private int mSidePaddingDP;
    private Context mContext;

    public StandardDivider(Context context) {
        mContext = context;
        mDivider = context.getDrawable(R.drawable.divider);
        mSidePaddingDP = 0;
    }

    public StandardDivider(Context context, int sidePaddingDP) {
        mContext = context;
        mDivider = context.getDrawable(R.drawable.divider);
        // This field holds the inset after Tools.convertDpToPixels, while the one-argument
        // constructor leaves it at zero.
        mSidePaddingDP = Tools.convertDpToPixels(sidePaddingDP, mContext);
    }

    @Override
    public void getItemOffsets (Rect outRect, View view, RecyclerView parent, RecyclerView.State state){
        super.getItemOffsets(outRect, view, parent, state);

        int pos = parent.getChildLayoutPosition(view);

        // Add spacing above every item but the first
        if ((pos != 0) && (pos != parent.getAdapter().getItemCount())){
            outRect.top = mDivider.getIntrinsicHeight();
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Example: a paddingLeft of 16 px and an inset of 24 px start the divider at x=40. The
        // right edge mirrors this from the parent's width.
        int left = parent.getPaddingLeft() + mSidePaddingDP;
        int right = parent.getWidth() - parent.getPaddingRight() - mSidePaddingDP;

        int childCount = parent.getChildCount();
        // Stops at childCount-1, so no divider is drawn below the last visible child.
        for (int i = 0; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Adding the bottom margin starts the divider where the child's margin box ends, in
            // the gap that getItemOffsets reserved above the next child.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mDivider.getIntrinsicHeight();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }
}
