/*
 * Focus, keyboard, visibility and Chronometer helpers for Views, Activities and Fragments.
 */
package com.zennetra.Zennetra.util

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Chronometer
import androidx.fragment.app.Fragment

fun View.focus() {
    this.parent.requestChildFocus(this, this)
}

fun Context.hideKeyboard(view: View) {
    val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
}

fun Chronometer.start(base: Long) {
    // base is read against SystemClock.elapsedRealtime, like Chronometer's own base.
    this.base = base
    this.start()
}

fun View.toggleVisibility(isVisible: Boolean) {
    visibility = if (isVisible) View.VISIBLE else View.GONE
}

fun Activity.hideKeyboard() {
    // When nothing has focus, a new detached View is passed; its window token is null, so the
    // keyboard call has no window to act on.
    hideKeyboard(currentFocus ?: View(this))
}

fun Fragment.hideKeyboard() {
    // Does nothing while the fragment has no view or is not attached to an activity.
    view?.let { activity?.hideKeyboard(it) }
}
