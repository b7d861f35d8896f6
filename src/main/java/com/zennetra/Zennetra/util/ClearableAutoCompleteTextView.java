/*
 * Autocomplete text field with a clear icon at its right edge. The icon shows while the field has
 * text, and a touch released over it calls the current OnClearListener, which by default empties
 * the field. The Back key is also reported to an optional OnKeyboardDismissedListener before the
 * input method handles it.
 */
package com.zennetra.Zennetra.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.zennetra.Zennetra.R;

/**
 * Display an EditText widget with an automatic clear icon when the TextView is filled.
 */

public class ClearableAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    public OnKeyboardDismissedListener mKeysDismissedListener;
    public interface OnKeyboardDismissedListener {
        void keyboardDismissed ();
    }

    /**
     * Used both for drawing and for the tap hit area. setClearButton swaps it, but the new
     * drawable only appears after the next text change.
     */
    public Drawable btnClear = getResources().getDrawable(R.drawable.ic_v4_x_navy);
    public OnClearListener clearListener = new OnClearListener() {
        @Override
        public void onClear() {
            setText("");
        }
    };
    /**
     * Starts as the default listener that empties the text. setOnClearListener replaces it
     * entirely rather than adding to it.
     */
    private OnClearListener onClearListener = clearListener;

    public ClearableAutoCompleteTextView(Context context) {
        super(context);
        init();
    }

    public ClearableAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearableAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setOnKeyboardDismissedListener (final OnKeyboardDismissedListener listener) {
        this.mKeysDismissedListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Runs before the input method sees the key, so a Back press that closes the keyboard is
        // still reported. The event is then passed to dispatchKeyEvent.
        if ((mKeysDismissedListener != null) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
            mKeysDismissedListener.keyboardDismissed();
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onTextChanged (CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // Shows the icon for any non-empty text and removes all compound drawables when the text
        // is empty.
        if (text.length() > 0)
            setCompoundDrawablesWithIntrinsicBounds(null, null, btnClear, null);
        else
            setCompoundDrawables(null, null, null, null);
    }

    void init() {
        // Shows the icon as soon as the view is created.
        setCompoundDrawablesWithIntrinsicBounds(null, null, btnClear, null);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                final int DRAWABLE_RIGHT = 2;
                // Index 2 is the right drawable in getCompoundDrawables, so with no icon shown a
                // touch never clears.
                if (ClearableAutoCompleteTextView.this.getCompoundDrawables()[DRAWABLE_RIGHT] == null)
                    return false;
                if (event.getAction() != MotionEvent.ACTION_UP)
                    return false;
                // Example: with a width of 600, right padding of 20 and an icon 48 px wide, a
                // release at any x above 532 clears.
                if (event.getX() > ClearableAutoCompleteTextView.this.getWidth()
                        - ClearableAutoCompleteTextView.this.getPaddingRight() - btnClear.getIntrinsicWidth())
                    onClearListener.onClear();
                // Always returns false, so the touch still reaches the view's own handling.
                return false;
            }
        });
    }

    public void setClearButton(Drawable btnClear) {
        this.btnClear = btnClear;
    }

    public OnClearListener getOnClearListener() {
        return onClearListener;
    }

    public void setOnClearListener(OnClearListener onClearListener) {
        this.onClearListener = onClearListener;
    }

    public interface OnClearListener {
        void onClear();
    }
}
