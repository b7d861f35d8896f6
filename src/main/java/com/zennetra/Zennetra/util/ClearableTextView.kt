/*
 * An auto-complete text field that shows a clear icon at its right edge while it holds text, and
 * reports taps, clears and the back key to an Interactions listener. The manuallyEditable
 * attribute is read once in init and decides whether the field accepts focus and typing or only
 * acts as a tap target. onTextChanged fills or empties the right compound-drawable slot, and the
 * touch listener treats a tap as a clear only while that slot is set.
 */
package com.zennetra.Zennetra.util

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.core.content.ContextCompat
import com.zennetra.Zennetra.AppUrls
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.model.Address
import com.google.android.gms.common.api.Status

class ClearableTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatAutoCompleteTextView(context, attrs) {
    val TAG = ClearableTextView::class.java.name

    var btnClear: Drawable? = ContextCompat.getDrawable(context, R.drawable.ic_x_navy)
    var interactions: Interactions? = null
    var manuallyEditable = true
    val MANUALLY_EDITABLE = "manuallyEditable"

    init {
        if (attrs != null) {
            // Read from the app's resource namespace; defaults to true when the XML omits it.
            manuallyEditable = attrs.getAttributeBooleanValue(
                AppUrls.RES_AUTO_NAMESPACE,
                MANUALLY_EDITABLE, true)
        }
        if (!manuallyEditable) {
            isFocusable = false
            isFocusableInTouchMode = false
        }

        if (!text.isNullOrEmpty()) {
            setCompoundDrawablesWithIntrinsicBounds(null, null, btnClear, null)
        }
        setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_UP && !manuallyEditable) {
                    view.performClick()
                }

                val isActionUp: Boolean = (event.action == MotionEvent.ACTION_UP)
                val hasCompoundDrawable = compoundDrawables[2] != null
                val clickXCoordinate = event.x
                // With width 400, paddingRight 16 and a 24-wide icon, only taps whose x exceeds
                // 360 count as a clear.
                val clearButtonPositionInX = width - paddingRight - (btnClear?.intrinsicWidth ?: 0)
                val clickedCancelButton = clickXCoordinate > clearButtonPositionInX

                if(isActionUp) {
                    if(hasCompoundDrawable && clickedCancelButton) {
                        interactions?.onTextClear()
                    }
                    interactions?.onFieldTouch()
                }

                // Returning true for a non-editable field consumes the touch, so the default text
                // handling never runs.
                return !manuallyEditable
            }
        })
    }

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        if (interactions != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            interactions?.onKeyboardDismissed()
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onTextChanged(text: CharSequence, start: Int, lengthBefore: Int, lengthAfter: Int) {
        if (text.length > 0) {
            setCompoundDrawablesWithIntrinsicBounds(null, null, btnClear, null)
        }
        else {
            setCompoundDrawables(null, null, null, null)
        }
    }

    /**
     * Only onTextClear must be implemented; the other callbacks default to doing nothing.
     */
    interface Interactions {
        fun onTextClear()
        fun onKeyboardDismissed() {}
        fun onPlaceOk(address: Address?) {}
        fun onPlaceError(status: Status) {}
        fun onPlaceCancel() {}
        fun onFieldTouch() {}
    }
}
