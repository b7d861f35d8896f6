/*
 * Lets the user drag this app bar by touch in every case, because its drag callback always answers
 * true.
 */
package com.zennetra.Zennetra.customviews

import android.content.Context
import android.util.AttributeSet
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout

class ZennetraHeaderAppBarLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppBarLayout(context, attrs, defStyleAttr) {

    /**
     * A new Behavior is built on each call, and every instance carries the same always-true drag
     * callback.
     */
    override fun getBehavior(): CoordinatorLayout.Behavior<AppBarLayout> {
        val behavior = Behavior()
        behavior.setDragCallback(object : Behavior.DragCallback() {
            override fun canDrag(appBarLayout: AppBarLayout): Boolean {
               return true
            }
        })
        return behavior
    }
}
