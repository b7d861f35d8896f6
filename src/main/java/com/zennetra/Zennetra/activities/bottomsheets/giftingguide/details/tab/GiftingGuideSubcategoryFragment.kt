/*
 * Lets the user pick drink subcategories for the categories chosen earlier in the gifting guide.
 * It reads the chosen category ids from a view model shared through getViewModelOwner() and shows
 * the beer, liquor and wine groups that match. It checks the toggles for subcategories already
 * saved, then focuses the first one. Each toggle reports its fixed id back to the view model, and
 * a flow of the selection count turns the details fragment's next button on or off. Any chosen id
 * other than those three makes the fragment either step back a tab or select all three ids and
 * advance.
 */
package com.zennetra.Zennetra.activities.bottomsheets.giftingguide.details.tab

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import com.zennetra.Zennetra.activities.bottomsheets.giftingguide.GiftingGuideBaseFragment
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.analytics.Analytics
import com.zennetra.Zennetra.util.focus
import com.zennetra.Zennetra.util.launchAndCollectLatestFlow
import com.zennetra.Zennetra.util.toggleVisibility
import databinding.FragmentGiftingGuideSubcategoryBinding
import viewmodel.GiftingGuideSubcategoryViewModel
import kotlinx.coroutines.Dispatchers

class GiftingGuideSubcategoryFragment : GiftingGuideBaseFragment() {

    /**
     * The view model is scoped to getViewModelOwner(), so selections are shared beyond this fragment's
     * own lifetime.
     */
    private val viewModel by viewModels<GiftingGuideSubcategoryViewModel>(ownerProducer = { getViewModelOwner() })

    /**
     * Set in onCreateView and cleared in both onDestroyView and onDestroy. Code that runs outside
     * that window must not read requireBinding.
     */
    private var binding: FragmentGiftingGuideSubcategoryBinding? = null
    /**
     * This throws if read before onCreateView or after onDestroyView.
     */
    private val requireBinding: FragmentGiftingGuideSubcategoryBinding
        get() = binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = FragmentGiftingGuideSubcategoryBinding.inflate(inflater, container, false)

        // Only onViewCreated starts the postponed transition, and only when NOT_SURE is not among
        // the selected categories. In the other case the transition stays postponed while the else
        // branch below moves the details fragment on.
        postponeEnterTransition()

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

        // Runs each time this step resumes. When bottomSheetHost is null, dragging is left as it
        // was.
        bottomSheetHost?.setDraggable(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The analytics event and the transition start share one condition, so both are skipped
        // when NOT_SURE is selected.
        if (!viewModel.selectedCategories.contains(GiftingGuideCategoryFragment.Category.NOT_SURE.getCategoryId())) {
            Analytics.track(Analytics.Event.DRINK_SUBCATEGORIES)
            startPostponedEnterTransition()
        }

        requireBinding.apply {
            viewModel.selectedCategories.forEach { id ->
                when (id.toInt()) {
                    GiftingGuideCategoryFragment.Category.BEER.getCategoryId() -> binding!!.beerGrp.toggleVisibility(true)
                    GiftingGuideCategoryFragment.Category.LIQUOR.getCategoryId() -> binding!!.liquorGrp.toggleVisibility(true)
                    GiftingGuideCategoryFragment.Category.WINE.getCategoryId() -> binding!!.wineGrp.toggleVisibility(true)
                    else -> {
                        // If there is no details fragment, an unmatched id does nothing at all.
                        val details = getDetailsFragment()
                        if (details != null) {
                            // Already past this step: go back one tab
                            if (details.currentTab > 2) {
                                // return@forEach only moves on to the next selected id. The rest
                                // of onViewCreated, including toggle restore and listener setup,
                                // still runs after clickBack.
                                details.clickBack()
                                return@forEach
                            }

                            // No specific category chosen: select all of them and move on
                            viewModel.selectSubcategory(GiftingGuideCategoryFragment.Category.BEER.getCategoryId())
                            viewModel.selectSubcategory(GiftingGuideCategoryFragment.Category.LIQUOR.getCategoryId())
                            viewModel.selectSubcategory(GiftingGuideCategoryFragment.Category.WINE.getCategoryId())

                            details.clickNext()
                        }
                    }
                }
            }

            // The toggles are checked before the listeners are attached below. Because of that
            // order, restoring saved subcategories does not call selectSubcategory a second time.
            viewModel.subcategories().forEach {
                val (toggle, id) = toggleButtonBySubcategory(it.toInt())
                toggle.check(id)
            }

            // An empty subcategory list leaves focus where it was.
            viewModel.subcategories().let {
                if (it.isNotEmpty()) {
                    val (toggle, _) = toggleButtonBySubcategory(it.first().toInt())
                    toggle.focus()
                }
            }

            // Only the latest count is acted on, on the main dispatcher. A count of 0 disables
            // next, and a count of 2 enables it.
            launchAndCollectLatestFlow(viewModel.subcategoryFlow(), Dispatchers.Main) {
                getDetailsFragment()?.setNextButtonEnabled(it > 0)
            }

            // Each listener ignores the checked-state arguments. It calls selectSubcategory with
            // its fixed id on every change, whether the button is checked or unchecked, so any
            // toggling logic lives in the view model.
            ipasToggle.addOnButtonCheckedListener { _, _, _ ->
                viewModel.selectSubcategory(Subcategory.IPAS.id)
            }
            hardSeltzerToggle.addOnButtonCheckedListener { _, _, _ ->
                viewModel.selectSubcategory(Subcategory.HARD_SELTZER.id)
            }
            lagerToggle.addOnButtonCheckedListener { _, _, _ ->
                viewModel.selectSubcategory(Subcategory.LAGER.id)
            }
            brandyToggle.addOnButtonCheckedListener { _, _, _ ->
                viewModel.selectSubcategory(Subcategory.BRANDY.id)
            }
            ciderToggle.addOnButtonCheckedListener { _, _, _ ->
                viewModel.selectSubcategory(Subcategory.CIDER.id)
            }
            pilsnerToggle.addOnButtonCheckedListener { _, _, _ ->
                viewModel.selectSubcategory(Subcategory.PILSNER.id)
            }
            redToggle.addOnButtonCheckedListener { _, _, _ ->
                viewModel.selectSubcategory(Subcategory.RED.id)
            }
            roseToggle.addOnButtonCheckedListener { _, _, _ ->
                viewModel.selectSubcategory(Subcategory.ROSE.id)
            }
            sparklingToggle.addOnButtonCheckedListener { _, _, _ ->
                viewModel.selectSubcategory(Subcategory.SPARKLING.id)
            }
            whiteToggle.addOnButtonCheckedListener { _, _, _ ->
                viewModel.selectSubcategory(Subcategory.WHITE.id)
            }
            ginToggle.addOnButtonCheckedListener { _, _, _ ->
                viewModel.selectSubcategory(Subcategory.GIN.id)
            }
            liqueurToggle.addOnButtonCheckedListener { _, _, _ ->
                viewModel.selectSubcategory(Subcategory.LIQUEUR.id)
            }
            mezcalToggle.addOnButtonCheckedListener { _, _, _ ->
                viewModel.selectSubcategory(Subcategory.MEZCAL.id)
            }
            rumToggle.addOnButtonCheckedListener { _, _, _ ->
                viewModel.selectSubcategory(Subcategory.RUM.id)
            }
            tequilaToggle.addOnButtonCheckedListener { _, _, _ ->
                viewModel.selectSubcategory(Subcategory.TEQUILA.id)
            }
            vodkaToggle.addOnButtonCheckedListener { _, _, _ ->
                viewModel.selectSubcategory(Subcategory.VODKA.id)
            }
            whiskeyToggle.addOnButtonCheckedListener { _, _, _ ->
                viewModel.selectSubcategory(Subcategory.WHISKEY.id)
            }
        }
    }

    // Unknown subcategories fall back to the brandy toggle
    private fun toggleButtonBySubcategory(id: Int) = requireBinding.run {
        // Gives the toggle group and button resource id that toggle.check() and focus() need. For
        // example, 728 gives pilsnerToggle and R.id.pilsner_btn, while an id not listed here gives
        // the brandy pair.
        when (id) {
            Subcategory.BRANDY.id -> brandyToggle to R.id.brandy_btn
            Subcategory.CIDER.id -> ciderToggle to R.id.cider_btn
            Subcategory.GIN.id -> ginToggle to R.id.gin_btn
            Subcategory.HARD_SELTZER.id -> hardSeltzerToggle to R.id.hard_seltzer_btn
            Subcategory.IPAS.id -> ipasToggle to R.id.ipas_btn
            Subcategory.LAGER.id -> lagerToggle to R.id.lager_btn
            Subcategory.LIQUEUR.id -> liqueurToggle to R.id.liqueur_btn
            Subcategory.MEZCAL.id -> mezcalToggle to R.id.mezcal_btn
            Subcategory.PILSNER.id -> pilsnerToggle to R.id.pilsner_btn
            Subcategory.RED.id -> redToggle to R.id.red_btn
            Subcategory.ROSE.id -> roseToggle to R.id.rose_btn
            Subcategory.RUM.id -> rumToggle to R.id.rum_btn
            Subcategory.SPARKLING.id -> sparklingToggle to R.id.sparkling_btn
            Subcategory.TEQUILA.id -> tequilaToggle to R.id.tequila_btn
            Subcategory.VODKA.id -> vodkaToggle to R.id.vodka_btn
            Subcategory.WHISKEY.id -> whiskeyToggle to R.id.whiskey_btn
            Subcategory.WHITE.id -> whiteToggle to R.id.white_btn
            else -> brandyToggle to R.id.brandy_btn
        }
    }

    companion object {}

    /**
     * Each id is the same value that toggleButtonBySubcategory compares against and that the check
     * listeners pass to selectSubcategory.
     */
    enum class Subcategory(val id: Int) {
        LAGER(16),
        IPAS(15),
        HARD_SELTZER(196899),
        PILSNER(728),
        CIDER(14),
        RED(7),
        WHITE(8),
        ROSE(196551),
        SPARKLING(196553),
        VODKA(89),
        GIN(84),
        RUM(87),
        TEQUILA(88),
        WHISKEY(196923),
        LIQUEUR(196877),
        MEZCAL(86),
        BRANDY(82)
    }
}
