/*
 * Hosts the share step in a nested navigation host and closes the whole guide when the done button
 * is pressed.
 */
package com.zennetra.Zennetra.activities.bottomsheets.giftingguide.share

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.NavHostFragment
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.activities.bottomsheets.giftingguide.GiftingGuideBaseFragment
import databinding.GiftingGuideShareBinding

class GiftingGuideShareFragment : GiftingGuideBaseFragment() {
    private var binding: GiftingGuideShareBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = GiftingGuideShareBinding.inflate(inflater, container, false)
        return binding?.root!!
    }

    /**
     * The binding is released only when the fragment itself is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With a giftee present, open the giftee share screen instead of the start destination
        if (savedInstanceState == null && getGiftee() != null) {
            (childFragmentManager
                .findFragmentById(R.id.gifting_guide_share_frag_container) as NavHostFragment)
                .navController
                .navigate(R.id.giftingGuideGifteeShareFragment)
        }

        // Done ends the whole guide rather than stepping back through the nested screens.
        binding!!.doneBtn.setOnClickListener {
            dismissGuide()
        }
    }
}
