/*
 * Lets the user pick drink categories in a toggle group and reports each change to a view model
 * shared through getViewModelOwner(). When the view is created, previously selected ids are
 * checked again before the change listener is attached, so restoring the buttons does not report
 * selections twice. The next button is enabled on resume and also follows the view model's
 * selected count. "Not sure" excludes the others: checking it unchecks every other button, and
 * checking another category unchecks it after a short delay.
 */
package com.zennetra.Zennetra.activities.bottomsheets.giftingguide.details.tab

import com.zennetra.Zennetra.analytics.Analytics
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.activities.bottomsheets.giftingguide.GiftingGuideBaseFragment
import com.zennetra.Zennetra.util.launchAndCollectLatestFlow
import com.google.android.material.button.MaterialButtonToggleGroup
import databinding.FragmentGiftingGuideCategoryBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import viewmodel.GiftingGuideSubcategoryViewModel

class GiftingGuideCategoryFragment : GiftingGuideBaseFragment() {

    /**
     * These ids are what selectCategory receives; NOT_SURE is -1 to set it apart from the real
     * categories.
     */
    enum class Category(private val categoryId: Int) {
        BEER(2),
        WINE(3),
        LIQUOR(4),
        NOT_SURE(-1),
        ;

        fun getCategoryId(): Int = categoryId
    }

    private var binding: FragmentGiftingGuideCategoryBinding? = null

    private val requireBinding: FragmentGiftingGuideCategoryBinding
        get() = binding!!

    /**
     * The view model is scoped to getViewModelOwner(), so selections are held there rather than in
     * this fragment.
     */
    private val viewModel by viewModels<GiftingGuideSubcategoryViewModel>(
        ownerProducer = { getViewModelOwner() }
    )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentGiftingGuideCategoryBinding.inflate(inflater, container, false)
        return requireBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onDestroy() {
        super.onDestroy()
        binding = null
    }

    override fun onResume() {
        super.onResume()

        // The selectedCountFlow collector also sets this button, so whichever runs last decides
        // its state.
        getDetailsFragment()?.setNextButtonEnabled(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Analytics.trackScreen(Analytics.Screen.DRINKS)

        val binding = requireBinding

        // The button is enabled only while at least one category is selected; for example, a count
        // of 0 disables it.
        launchAndCollectLatestFlow(
            viewModel.selectedCountFlow,
            Dispatchers.Main
        ) { count ->
            getDetailsFragment()?.setNextButtonEnabled(count > 0)
        }

        val buttonGroup = binding.categoryToggleGroup
        // Any stored id other than 2, 3 or 4 checks the "not sure" button; for example, -1 does.
        // These checks run before the listener is added, so they do not call selectCategory.
        viewModel.selectedCategories
            .forEach { checkedId ->
                when (checkedId) {
                    Category.BEER.getCategoryId() -> {
                        buttonGroup.check(R.id.beer_category_btn)
                    }

                    Category.LIQUOR.getCategoryId() -> {
                        buttonGroup.check(R.id.liquor_category_btn)
                    }

                    Category.WINE.getCategoryId() -> {
                        buttonGroup.check(R.id.wine_category_btn)
                    }

                    else -> {
                        buttonGroup.check(R.id.not_sure_category_btn)
                    }
                }
            }
        buttonGroup.addOnButtonCheckedListener { group, checkedId, isChecked ->
            onCategoryCheckedChanged(group, checkedId, isChecked)
        }
    }

    private fun onCategoryCheckedChanged(
        group: MaterialButtonToggleGroup,
        checkedId: Int,
        isChecked: Boolean
    ) {
        // Turns a button's view id into a category id. Any button not listed falls into the "not
        // sure" branch.
        val categoryId = when (checkedId) {
            R.id.beer_category_btn -> Category.BEER.getCategoryId()
            R.id.wine_category_btn -> Category.WINE.getCategoryId()
            R.id.liquor_category_btn -> Category.LIQUOR.getCategoryId()

            else -> {
                // When "not sure" becomes checked while others are checked, every other checked
                // button is unchecked. Each uncheck fires this listener again with isChecked false
                // for that button.
                if (isChecked && group.checkedButtonIds.size > 1) {
                    group.children
                        .filter {
                            it.id != R.id.not_sure_category_btn && group.checkedButtonIds.contains(it.id)
                        }
                        .forEach {
                            group.uncheck(it.id)
                        }
                }

                Category.NOT_SURE.getCategoryId()
            }
        }

        val notSureSelected = categoryId == Category.NOT_SURE.getCategoryId()
        val isNotSureToggled = group.checkedButtonIds.contains(R.id.not_sure_category_btn)
        // Runs only when a real category has just been checked and "not sure" is still checked,
        // for example after tapping Beer while "not sure" was on.
        if (isChecked && !notSureSelected && isNotSureToggled) {
            // Deselect "not sure" shortly after another category is chosen
            viewLifecycleOwner.lifecycleScope.launch {
                delay(50L)
                withContext(Dispatchers.Main) {
                    group.uncheck(R.id.not_sure_category_btn)
                }
            }
        }

        // This is called for both checks and unchecks, and only the id is passed, not isChecked.
        viewModel.selectCategory(categoryId)
    }

    companion object {
    }
}
