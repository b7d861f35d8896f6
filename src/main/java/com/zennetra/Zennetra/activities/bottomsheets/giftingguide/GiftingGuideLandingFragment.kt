/*
 * Welcome screen of the gifting guide's navigation flow. Each time its view is created, it logs
 * the onboarding start. It forwards to the share screen when a giftee already exists. Otherwise it
 * lets the user continue to the details screen or go back.
 */
package com.zennetra.Zennetra.activities.bottomsheets.giftingguide

import databinding.FragmentGiftingGuideLandingBinding
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.analytics.Analytics

class GiftingGuideLandingFragment : GiftingGuideBaseFragment() {
    private var _binding: FragmentGiftingGuideLandingBinding? = null
    /**
     * The binding is valid only between onCreateView and onDestroyView.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding =  FragmentGiftingGuideLandingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The binding is cleared when the view is destroyed, so a back-stack entry does not hold
        // old views.
        _binding = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // By this point the binding is usually already null, so this second clear has no effect.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This fires on every view creation, including when the user comes back to this screen and
        // its view is rebuilt.
        Analytics.trackOnboardingStart(Analytics.Screen.WELCOME)

        val navController = findNavController()

        // When getGiftee() is non-null, this screen forwards straight to the share fragment. The
        // listeners below are still bound.
        if (getGiftee() != null) navController.navigate(R.id.giftingGuideShareFragment)

        // The listeners are bound even when the screen has already navigated away to the share
        // screen.
        binding.run {
            exploreButton.setOnClickListener { onExploreClicked(navController, it) }
            backButton.setOnClickListener { onBackClicked(this@GiftingGuideLandingFragment, it) }
        }
    }

    private fun onExploreClicked(navController: NavController, view: View) {
        // The welcome screen is tracked on the explore tap, separately from the onboarding-start
        // event sent when the view is created.
        Analytics.trackScreen(screen = Analytics.Screen.WELCOME)
        navController.navigate(R.id.action_giftingGuideLandingFragment_to_giftingGuideDetailsFragment)
    }

    private fun onBackClicked(fragment: GiftingGuideLandingFragment, view: View) {
        fragment.popBack()
    }
}
