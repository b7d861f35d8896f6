package com.zennetra.Zennetra.activities.boot

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * Pages of OnboardingActivity's ViewPager2: the intro slides of [Slides] (the address step is the
 * sign-up screen, DeliveryAddressActivityV2, so SLIDE_LAST is not paged here).
 */
class OnboardingPagerAdapter(fragmentManager: FragmentManager, lifecycle: Lifecycle) :
    FragmentStateAdapter(fragmentManager, lifecycle) {

    override fun getItemCount(): Int = Slides.SlideType.SLIDE_LAST.ordinal

    override fun createFragment(position: Int): Fragment = Slides.SlideFragment.newInstance(position)
}
