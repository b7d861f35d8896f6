package com.zennetra.Zennetra.ui

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

/**
 * The onboarding slide pager (R.layout.activity_onboard). OnboardActivity drives it through the
 * ViewPager members: adapter, page transformer, page-change listener and currentItem.
 */
class OnboardViewPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewPager(context, attrs)
