/*
 * Shows the gifting guide as a bottom sheet and passes an optional deep-link query value to the
 * base sheet through the query override.
 */
package com.zennetra.Zennetra.activities.bottomsheets.giftingguide

import databinding.FragmentGiftingGuideBotSheetBinding
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import base.BaseBottomSheetFragment

class GiftingGuideBotSheetFragment(private val deepLinkQueryParam: String? = null) : BaseBottomSheetFragment() {
    private var _binding: FragmentGiftingGuideBotSheetBinding? = null
    /**
     * This throws if it is read before onCreateView or after onDestroy has cleared it.
     */
    private val binding get() = _binding!!

    override val query: String?
        get() = deepLinkQueryParam

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding =  FragmentGiftingGuideBotSheetBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // The binding is released here in onDestroy, so the inflated views stay referenced until
        // the fragment itself is destroyed.
        _binding = null
    }

    companion object {
        private val className = this::class.java.name
    }
}
