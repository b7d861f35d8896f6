/*
 * Binds a two-thumb price slider to the guide's shared GiftingGuideSubcategoryViewModel: it seeds
 * the thumbs from the model, writes that starting pair straight back, and writes every later move
 * as well.
 */
package com.zennetra.Zennetra.activities.bottomsheets.giftingguide.details.tab

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import com.google.android.material.slider.LabelFormatter
import com.google.android.material.slider.RangeSlider
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.activities.bottomsheets.giftingguide.GiftingGuideBaseFragment
import java.text.NumberFormat
import viewmodel.GiftingGuideSubcategoryViewModel

/**
 * The guide's last step: the price range to search in. It starts at the range chosen before, or
 * at the slider's whole range, so Next is always enabled here.
 */
class GiftingGuideBudgetFragment : GiftingGuideBaseFragment() {

    /**
     * Owned by the guide's outer page, so the range chosen here survives moving back and forth
     * between steps.
     */
    private val viewModel by viewModels<GiftingGuideSubcategoryViewModel>(ownerProducer = { getViewModelOwner() })

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.fragment_gifting_guide_budget, container, false)

    override fun onResume() {
        super.onResume()
        getDetailsFragment()?.setNextButtonEnabled(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val slider = view.findViewById<RangeSlider>(R.id.budget_range_slider)
        val currency = NumberFormat.getCurrencyInstance()
        // Thumb labels use the device locale's currency.
        slider.setLabelFormatter(LabelFormatter { value -> currency.format(value) })

        val min = viewModel.minPrice()
        val max = viewModel.maxPrice()
        // Only a stored pair counts: with min 20 and max null, the slider opens at valueFrom to
        // valueTo.
        slider.values = if (min != null && max != null) {
            listOf(min.toFloat(), max.toFloat())
        } else {
            listOf(slider.valueFrom, slider.valueTo)
        }
        // Written back at once so the model holds a range even when the thumbs are never moved.
        viewModel.setPriceRange(slider.values[0].toDouble(), slider.values[1].toDouble())

        slider.addOnChangeListener(RangeSlider.OnChangeListener { rangeSlider, _, _ ->
            viewModel.setPriceRange(rangeSlider.values[0].toDouble(), rangeSlider.values[1].toDouble())
        })
    }
}
