/*
 * ViewPager subclass with the two standard constructors, so it can be inflated from XML or built
 * in code; it changes no behavior.
 */
package com.zennetra.Zennetra.activities.main;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;

public class ZennetraViewPager extends ViewPager {

    public ZennetraViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZennetraViewPager(Context context) {
        super(context);
    }
}
