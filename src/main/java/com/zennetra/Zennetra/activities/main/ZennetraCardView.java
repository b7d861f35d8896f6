/*
 * RecyclerView subclass that keeps the three standard view constructors and adds a debug log when
 * drawing. onDraw draws normally, then fills the reused tempR with the view's visible area and
 * logs only when some part of the view is visible on screen. onDrawForeground only defers to the
 * parent.
 */
package com.zennetra.Zennetra.activities.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;

public class ZennetraCardView extends RecyclerView{
    public ZennetraCardView(Context context) {
        super(context);
    }

    public ZennetraCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZennetraCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    Rect tempR = new Rect();
    @Override
    public void onDraw(Canvas canvas) {
       super.onDraw(canvas);
       if(this.getGlobalVisibleRect(tempR)) {
           Log.d("TEST","DRAWING");
       }
    }

    @Override
    public void onDrawForeground(Canvas canvas) {
        super.onDrawForeground(canvas);
    }
}
