/*
 * Shows a browse page that lists either subcategories (key "cid") or subregions (key "r") in an
 * ExpandableListView. newInstance packs the page's key, ids, title and optional preloaded
 * subfacets into the arguments Bundle, and onCreate reads them back and picks a DisplayMode from
 * the app toggles. setupList attaches FacetAdapter and, only when no subfacets were supplied, asks
 * ZennetraApiClient for the full and the popular lists. The @Subscribe handlers take the replies
 * and add them to allFacets, the single flat list the adapter reads by index, with FacetTitle
 * entries acting as section headers. Row clicks either open search facets in the main activity or
 * push another FacetFragment already loaded with the next level's items.
 */
package com.zennetra.Zennetra.activities.main.browse

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ExpandableListView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.ZennetraApiClient
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.analytics.AnalyticsTracker
import com.zennetra.Zennetra.events.CategoryListEvent
import com.zennetra.Zennetra.events.PopularCategoriesEvent
import com.zennetra.Zennetra.events.PopularRegionsEvent
import com.zennetra.Zennetra.events.RegionCategoryEvent
import com.zennetra.Zennetra.model.CategoryCount
import com.zennetra.Zennetra.model.CategoryViewAllBehavior
import com.zennetra.Zennetra.model.Facet
import com.zennetra.Zennetra.model.FacetTitle
import com.zennetra.Zennetra.model.FacetTitle.Companion.Type.ALL
import com.zennetra.Zennetra.model.FacetTitle.Companion.Type.POPULAR
import com.zennetra.Zennetra.model.RegionCount
import com.zennetra.Zennetra.model.TogglesModel
import com.zennetra.Zennetra.util.Tools
import com.zennetra.Zennetra.util.UITools
import javax.inject.Inject
import org.greenrobot.eventbus.Subscribe

class FacetFragment : HiltFragmentAlpha()  {
    companion object FacetArgs {
        private val CLASS_NAME: String = FacetFragment::class.java.name

        /**
         * Each key is prefixed with this class's fully qualified name, so it stays distinct from
         * keys that other code puts in the same Bundle.
         */
        val ARG_TITLE = CLASS_NAME + ".title"
        val ARG_KEY = CLASS_NAME + ".key"
        val ARG_CATEGORY_ID = CLASS_NAME + ".category_id"
        val ARG_PARENT_CATEGORY_ID = CLASS_NAME + ".parent_category_id"
        val ARG_REGION_ID = CLASS_NAME + ".region_id"
        val ARG_SUBFACETS = CLASS_NAME + ".subfacets"

        /**
         * LIST rows never expand and each opens a facet. TREE rows that have subcategories expand
         * in place. TWO_PAGE rows can push a new page or expand, depending on whether the page is
         * top-level (see createCountRow and onCountRowClick).
         */
        enum class DisplayMode {
            LIST,
            TREE,
            TWO_PAGE
        }

        /**
         * The title is trimmed before it is stored. subfacets is cast to ArrayList before storing,
         * so callers must pass a list that is an ArrayList at runtime; the default value is one.
         */
        fun newInstance(title: String = "", key: String, categoryId: Int = -1,
                        parentCategoryId: Int = -1, regionId: Int = -1,
                        subfacets: List<Parcelable> = ArrayList<Parcelable>()): FacetFragment {

            val fragment = FacetFragment()
            val args = Bundle()
            args.putString(ARG_TITLE, title.trim())
            args.putString(ARG_KEY, key)
            args.putInt(ARG_CATEGORY_ID, categoryId)
            // A parent of -1 falls back to the page's own category, so a top-level page has
            // parentCategoryId == categoryId. For example, categoryId=12 stores parent 12, while a
            // pushed page with categoryId=34 and parentCategoryId=12 keeps the two ids different,
            // which the TWO_PAGE logic depends on.
            args.putInt(ARG_PARENT_CATEGORY_ID, if (parentCategoryId != -1) parentCategoryId else categoryId)
            args.putInt(ARG_REGION_ID, regionId)
            args.putParcelableArrayList(ARG_SUBFACETS, subfacets as ArrayList<Parcelable>)
            fragment.arguments = args

            return fragment
        }
    }

    lateinit var allExpandableView: ExpandableListView

    lateinit var content: UITools.Content
    /**
     * Set once in onCreate by resolveDisplayMode and read by the adapter on every row bind.
     */
    var displayMode: DisplayMode = DisplayMode.LIST
        private set
    private val adapter = FacetAdapter()
    lateinit var key: String
    lateinit var name: String
    var categoryId: Int = -1
        private set
    var parentCategoryId: Int = -1
        private set
    var regionId: Int = -1
        private set
    /**
     * The adapter's groups, in order: FacetTitle headers plus CategoryCount or RegionCount rows.
     * Group positions are indices into this list, so any insertion shifts the positions of later
     * groups.
     */
    val allFacets = ArrayList<Parcelable>()

    @Inject
    lateinit var zennetraService: ZennetraApiClient

    /**
     * Used as the source screen in every trackNavigation call below. Example: key "r", categoryId
     * 5, regionId 9 gives "ViewAllSubregions[CID:5,RID:9]"; with regionId -1 it gives
     * "ViewAllSubregions[CID:5]".
     */
    override val screenName: String
        get() {
            if ("cid" == key) {
                return "ViewAllSubcategories:" + categoryId
            } else if ("r" == key) {
                if (regionId != -1) {
                    return "ViewAllSubregions[CID:" + categoryId + ",RID:" + regionId + "]"
                } else {
                    return "ViewAllSubregions[CID:" + categoryId + "]"
                }
            } else {
                return "ViewAllSubcategories"
            }
        }

    fun resolveContent(): UITools.Content {
        if ("cid" == key) return UITools.Content.ALL_CATEGORIES
        else if ("r" == key) return UITools.Content.ALL_REGIONS
        else return UITools.Content.DEFAULT
    }

    fun getDefaultName(): String {
        if ("cid" == key) return "Categories"
        else if ("r" == key) return "Regions"
        else return ""
    }

    /**
     * With no toggles or no behavior, every page is LIST. For categories, an expands entry
     * matching this category is checked before a newScreens entry matching the parent. For
     * example, if expands holds 12, page 12 is TREE even when newScreens also holds 12. Region
     * pages are always TWO_PAGE once a behavior exists.
     */
    fun resolveDisplayMode(): DisplayMode {
        val togglesModel: TogglesModel? = App.getInstance().toggles
        val behavior: CategoryViewAllBehavior? = togglesModel?.categoryViewAllBehavior
        if (behavior != null) {
            if ("cid" == key) {
                if (behavior.expands.contains(categoryId)) {
                    return DisplayMode.TREE
                } else if (behavior.newScreens.contains(parentCategoryId)) {
                    return DisplayMode.TWO_PAGE
                } else {
                    return DisplayMode.LIST
                }
            } else if ("r" == key) {
                return DisplayMode.TWO_PAGE
            } else {
                return DisplayMode.LIST
            }
        } else {
            return DisplayMode.LIST
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Every key is written by newInstance, so the elvis fallbacks only matter for arguments
        // built some other way.
        if (arguments != null) {
            key = arguments?.getString(ARG_KEY) ?: ""
            name = arguments?.getString(ARG_TITLE) ?: getDefaultName()
            categoryId = arguments?.getInt(ARG_CATEGORY_ID) ?: -1
            parentCategoryId = arguments?.getInt(ARG_PARENT_CATEGORY_ID) ?: categoryId
            regionId = arguments?.getInt(ARG_REGION_ID) ?: -1

            // Preloaded subfacets from a pushed page seed allFacets, and setupList then skips the
            // network request. An empty list leaves allFacets empty, so the data is fetched.
            if (requireArguments().containsKey(ARG_SUBFACETS)) {
                allFacets.clear()
                allFacets.addAll(requireArguments().getParcelableArrayList<Parcelable>(ARG_SUBFACETS)!!)
            }

            // These must run after key, categoryId and parentCategoryId are assigned, because both
            // of them read those fields.
            displayMode = resolveDisplayMode()
            content = resolveContent()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // allExpandableView has to be assigned before setupList, which attaches the adapter to it
        // and may start loading.
        val v = inflater.inflate(R.layout.fragment_facet, container, false)

        allExpandableView = v.findViewById(R.id.facet_all_list)
        setupList()

        return v
    }

    override fun isAtTop(): Boolean {
        // canScrollVertically(-1) is false when the list cannot move further up, which means it is
        // at its first row.
        return !allExpandableView.canScrollVertically(-1)
    }

    override fun scrollToTop(animated: Boolean) {
        allExpandableView.smoothScrollToPosition(0)
    }

    /**
     * Adds the ALL header and rows after whatever is already in the list, so popular items that
     * arrived first stay above them. This is the only place that clears the loading state set in
     * setupList.
     */
    fun showAllFacets(allFacets: List<Parcelable>) {
        this.allFacets.add(FacetTitle(ALL))
        this.allFacets.addAll(allFacets)
        adapter.notifyDataSetChanged()
        allExpandableView.scheduleLayoutAnimation()
        allExpandableView.invalidate()

        setLoading(false)
    }

    /**
     * Inserting the POPULAR header and items at the front shifts every existing group down by
     * popularFacets.size + 1. Expanded groups are therefore collapsed first and re-expanded at
     * their new index. For example, group 2 expanded with 3 popular items is re-expanded as group
     * 6.
     */
    fun addPopularFacets(popularFacets: List<Parcelable>) {
        // Expansion state is captured over the positions that exist before the insertion.
        val expanded = (0 until allFacets.size).filter { allExpandableView.isGroupExpanded(it) }
        expanded.forEach { allExpandableView.collapseGroup(it) }
        allFacets.addAll(0, popularFacets)
        allFacets.add(0, FacetTitle(POPULAR))
        adapter.notifyDataSetChanged()
        expanded.forEach { allExpandableView.expandGroup(it + popularFacets.size + 1) }
        allExpandableView.scheduleLayoutAnimation()
        allExpandableView.invalidate()
    }

    fun setupList() {
        allExpandableView.setAdapter(adapter)

        // Only request data when no subfacets were passed in the arguments
        if (!Tools.notEmpty(allFacets)) {
            setLoading(true)
            if ("cid" == key) {
                zennetraService.requestSubcategories(categoryId, displayMode)
                zennetraService.requestPopularCategories(this, categoryId)
            } else if ("r" == key) {
                // Region requests are also scoped by categoryId, since subregions are listed
                // within the current category.
                zennetraService.requestSubregions(categoryId)
                zennetraService.requestPopularRegions(this, categoryId)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The event handlers below are tied to the resume/pause cycle through registerWatcher and
        // unregisterWatcher.
        registerWatcher()
    }

    override fun onPause() {
        // Unregistration happens before super.onPause, the reverse of the order used in onResume.
        unregisterWatcher()
        super.onPause()
    }

    /**
     * Events are filtered by this page's key, and empty lists are ignored, which leaves the
     * loading state on. name is replaced before showAllFacets so that headers rebuilt after
     * notifyDataSetChanged use the name from the event.
     */
    @Subscribe
    fun onSubcategoriesEvent(event: CategoryListEvent) {
        if ("cid" == key && Tools.notEmpty(event.subcategories)) {
            name = event.name
            showAllFacets(event.subcategories)
        }
    }

    @Subscribe
    fun onSubregionsEvent(event: RegionCategoryEvent) {
        if ("r" == key && Tools.notEmpty(event.subregions)) {
            name = event.categoryName
            showAllFacets(event.subregions)
        }
    }

    /**
     * Popular lists never clear the loading state; only the full list does.
     */
    @Subscribe
    fun onPopularCategoriesEvent(event: PopularCategoriesEvent) {
        if ("cid" == key && Tools.notEmpty(event.popularCategories)) {
            addPopularFacets(event.popularCategories)
        }
    }

    @Subscribe
    fun onPopularRegionsEvent(event: PopularRegionsEvent) {
        if ("r" == key && Tools.notEmpty(event.popularRegions)) {
            addPopularFacets(event.popularRegions)
        }
    }

    /**
     * Groups are the entries of allFacets, and children are the subcategories or subregions of a
     * count row. Ids are plain positions and hasStableIds is false, so they change when popular
     * items are prepended.
     */
    inner class FacetAdapter : BaseExpandableListAdapter() {

        /**
         * Casts the group to the count type matching the key. A null child list or a null entry
         * yields a bare Any() instead of null.
         */
        override fun getChild(groupPosition: Int, childPosition: Int): Any {
            val child: Any
            var count: Any?
            if ("cid" == key) {
                count = (allFacets[groupPosition] as CategoryCount).subcategories?.get(childPosition)
            } else if ("r" == key) {
                count = (allFacets[groupPosition] as RegionCount).subregions?.get(childPosition)
            } else {
                count = null
            }
            if (count == null) {
                child = Any()
            } else {
                child = count
            }
            return child
        }

        /**
         * Reuses convertView when one is given, otherwise inflates a child row. Returns
         * convertView unchanged while allFacets is empty. The click listener is reassigned on
         * every bind so that a recycled row opens the child it currently shows.
         */
        override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?,
                                  parent: ViewGroup): View? {
            val inflater = mainActivity?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater?

            if (!Tools.notEmpty(allFacets)) {
                return convertView
            }

            val child: Any
            var result: View? = convertView

            child = getChild(groupPosition, childPosition)

            if (convertView == null && inflater != null) {
                result = inflater.inflate(R.layout.facet_link_child_row, parent, false)
            }
            result!!.visibility = View.VISIBLE

            val wrapper: FrameLayout = result.findViewById<CardView>(R.id.facet_link_card)
            val title = result.findViewById<TextView>(R.id.facet_link_title)
            if ("cid" == key) {
                title.text = (child as CategoryCount).name
            } else if ("r" == key) {
                title.text = (child as RegionCount).name
            }
            wrapper.setOnClickListener { v -> onChildClick(child, v) }

            return result
        }

        /**
         * A missing child list counts as zero children, so that group cannot be expanded.
         */
        override fun getChildrenCount(groupPosition: Int): Int {
            var count: Int?
            if ("cid" == key) {
                count = (allFacets[groupPosition] as CategoryCount).subcategories?.size
            } else if ("r" == key) {
                count = (allFacets[groupPosition] as RegionCount).subregions?.size
            } else {
                count = null
            }
            return count ?: 0
        }

        override fun getGroup(groupPosition: Int): Parcelable {
            return allFacets[groupPosition]
        }

        override fun getGroupCount(): Int {
            return allFacets.size
        }

        override fun getGroupId(groupPosition: Int): Long {
            return groupPosition.toLong()
        }

        override fun getChildId(groupPosition: Int, childPosition: Int): Long {
            return childPosition.toLong()
        }

        /**
         * Headers go through getTitleView and count rows through createCountRow. Both inflate a
         * fresh view on every bind instead of reusing convertView, because the layout differs
         * between headers, flat rows and expandable rows. Any other group type returns
         * convertView.
         */
        override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?,
                                  parent: ViewGroup): View? {
            var result = convertView

            if (Tools.notEmpty(allFacets)) {
                val node = getGroup(groupPosition)
                if (node is FacetTitle) {
                    result = getTitleView(node, parent)
                } else if (node is CategoryCount || node is RegionCount) {
                    result = createCountRow(groupPosition, node, parent, isExpanded)
                }
            }

            return result
        }

        override fun hasStableIds(): Boolean {
            return false
        }

        override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
            return true
        }

        override fun isEmpty(): Boolean {
            return allFacets.isEmpty()
        }

        /**
         * The header text depends on key and header type and is formatted with the current name.
         * On a region page, the ALL header uses browse_regions once a regionId is set (a pushed
         * subregion page) and browse_regions_all otherwise. The click listener is cleared so
         * headers do nothing when tapped.
         */
        fun getTitleView(facetTitle: FacetTitle, parent: ViewGroup): View {
            val inflater = mainActivity?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val layout = inflater.inflate(R.layout.facet_link_title_row, parent, false)
            val wrapper = layout.findViewById<LinearLayout>(R.id.facet_title_layout)
            val title = layout.findViewById<TextView>(R.id.facet_title)

            wrapper.setOnClickListener(null)

            if ("cid" == key) {
                when (facetTitle.type) {
                    POPULAR -> title.setText(getString(R.string.browse_categories_popular, name))
                    ALL -> title.setText(getString(R.string.browse_categories_all, name))
                    else -> {
                    }
                }
            } else if ("r" == key) {
                when (facetTitle.type) {
                    POPULAR -> title.setText(getString(R.string.browse_regions_popular, name))
                    ALL -> if (regionId > 0) {
                        title.setText(getString(R.string.browse_regions, name))
                    } else {
                        title.setText(getString(R.string.browse_regions_all, name))
                    }
                    else -> {
                    }
                }
            }

            return layout
        }

        /**
         * hasChildren chooses between the expandable layout and the flat layout. For categories,
         * LIST is never expandable and TREE is expandable whenever subcategories exist. TWO_PAGE
         * is expandable only on a pushed page: page 12 with parent 12 shows flat rows that push a
         * page, while page 34 with parent 12 expands rows that have subcategories. Region rows
         * expand only on pages with a regionId.
         */
        private fun createCountRow(groupPosition: Int, group: Parcelable, parent: ViewGroup,
                                   isExpanded: Boolean): View {
            val inflater = mainActivity?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            var hasChildren = false
            if ("cid" == key) {
                val count = group as CategoryCount

                when (displayMode) {
                    DisplayMode.LIST -> hasChildren = false
                    DisplayMode.TREE -> hasChildren = Tools.notEmpty(count.subcategories)
                    DisplayMode.TWO_PAGE -> {
                        hasChildren = categoryId != parentCategoryId && Tools.notEmpty(count.subcategories)
                    }
                }

            } else if ("r" == key) {
                val count = group as RegionCount
                hasChildren = regionId != -1 && Tools.notEmpty(count.subregions)
            }
            val resource: Int
            if (hasChildren) {
                resource = R.layout.facet_link_expandable_row
            } else {
                resource = R.layout.facet_link_row
            }

            val layout = inflater.inflate(resource, parent, false)
            val wrapper = layout.findViewById<CardView>(R.id.facet_link_card)
            val icon = layout.findViewById<ImageView>(R.id.facet_link_image)
            val title = layout.findViewById<TextView>(R.id.facet_link_title)

            // The icon is hidden for every count row.
            icon.visibility = View.GONE

            if ("cid" == key) {
                title.text = (group as CategoryCount).name
            } else if ("r" == key) {
                title.text = (group as RegionCount).name
            }

            wrapper.setOnClickListener(null)

            // The chevron and the toggle direction both use the isExpanded value from this bind,
            // which the listener captures.
            if (hasChildren) {
                if (isExpanded) {
                    title.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(mainActivity!!, R.drawable.ic_chevron_up), null)
                } else {
                    title.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(mainActivity!!, R.drawable.ic_chevron_down), null)
                }
                wrapper.setOnClickListener { toggleGroup(isExpanded, groupPosition, it) }
            } else {
                wrapper.setOnClickListener { v -> onCountRowClick(group, v) }
            }

            return layout
        }

        private fun toggleGroup(isExpanded: Boolean, groupPosition: Int, v: View) {
            if (isExpanded) {
                allExpandableView.collapseGroup(groupPosition)
            } else {
                // Expansion is animated; collapse is not.
                allExpandableView.expandGroup(groupPosition, true)
            }
        }

        /**
         * For categories in LIST or TREE mode, a click opens the category as a browse facet. In
         * TWO_PAGE mode the row's type decides the action: "popular" always opens a facet, "all"
         * either pushes a page or opens a facet, and any other type does nothing.
         */
        private fun onCountRowClick(group: Parcelable, v: View) {
            var facet: Facet
            var count: CategoryCount
            if ("cid" == key) {
                count = group as CategoryCount

                when (displayMode) {
                    DisplayMode.LIST, DisplayMode.TREE -> {
                        facet = Facet(key, "" + count.id)
                        mainActivity?.openFacet(facet, UITools.Content.BROWSE)
                        AnalyticsTracker.trackNavigation(mainActivity!!, screenName, "/c" + count.id)
                    }
                    DisplayMode.TWO_PAGE -> {
                        val countType: String? = count.type

                        when (countType) {
                            "all" -> {
                                // A subcategory of a top-level category opens its own page
                                if (count.id != categoryId && parentCategoryId == categoryId) {
                                    // The child page receives the row's subcategories under an ALL
                                    // header. When there are none, the list stays empty and the
                                    // new page fetches its data itself.
                                    var subfacets: MutableList<Parcelable> = ArrayList<Parcelable>()
                                    if (Tools.notEmpty(count.subcategories)) {
                                        subfacets.addAll(count.subcategories ?: emptyList())
                                        subfacets.add(0, FacetTitle(ALL))
                                    }

                                    // Passing the current parentCategoryId with the row's id makes
                                    // categoryId != parentCategoryId on the new page, so its rows
                                    // use the expandable TWO_PAGE layout.
                                    mainActivity?.pushFragment(newInstance(title = count.name ?: "",
                                            key = key, categoryId = count.id,
                                            parentCategoryId = parentCategoryId, subfacets = subfacets))
                                    AnalyticsTracker.trackNavigation(mainActivity!!, screenName, "/c" + count.id)

                                } else {
                                    facet = Facet(key, "" + count.id)
                                    mainActivity?.openFacet(facet, UITools.Content.BROWSE)
                                    AnalyticsTracker.trackNavigation(mainActivity!!, screenName, "/c" + count.id)
                                }
                            }
                            "popular" -> {
                                facet = Facet(key, "" + count.id)
                                mainActivity?.openFacet(facet, UITools.Content.BROWSE)
                                AnalyticsTracker.trackNavigation(mainActivity!!, screenName, "/c" + count.id)
                            }
                        }
                    }
                }
            } else if ("r" == key) {
                val region = group as RegionCount
                // A region with no subregions opens a search filtered by this category plus a
                // state ("st") or country ("co") facet, chosen by level. Any other level does
                // nothing.
                if (!Tools.notEmpty(region.subregions)) {
                    val facets = arrayListOf<Facet>(Facet("cid", "" + categoryId))
                    when (region.level) {
                        "region", "state" -> {
                            facets.add(Facet("st", "" + region.id ))
                            mainActivity?.openFacets(facets, UITools.Content.BROWSE)
                            val sectionPath = "/search?cid=" + categoryId + "&state=" + region.id
                            AnalyticsTracker.trackNavigation(mainActivity!!, screenName, sectionPath)
                        }
                        "country" -> {
                            facets.add(Facet("co", "" + region.id ))
                            mainActivity?.openFacets(facets, UITools.Content.BROWSE)
                            val sectionPath = "/search?cid=" + categoryId + "&co=" + region.id
                            AnalyticsTracker.trackNavigation(mainActivity!!, screenName, sectionPath)
                        }
                        else -> {
                        }
                    }
                } else {
                    // Subregions are passed under an ALL header, so the pushed page shows them
                    // without a request.
                    var subfacets: MutableList<Parcelable> = ArrayList<Parcelable>()
                    if (Tools.notEmpty(region.subregions)) {
                        subfacets.addAll(region.subregions ?: emptyList())
                        subfacets.add(0, FacetTitle(ALL))
                    }

                    // The title joins the region name and the current page name with a space.
                    // Setting regionId makes the new page's rows with subregions expandable and
                    // switches its ALL header to browse_regions.
                    mainActivity?.pushFragment(newInstance(title = region.name + " " + name,
                            key = key, categoryId = categoryId, regionId = region.id,
                            subfacets = subfacets))
                    val sectionPath = "/search?cid=" + categoryId + "&state=" + region.id
                    AnalyticsTracker.trackNavigation(mainActivity!!, screenName, sectionPath)
                }
            }
        }

        /**
         * Child rows always open a search and never push a page. Category children open a facet
         * under this page's key. Region children map their level to "st" or "co" in the same way
         * as leaf region rows, always together with the current category facet, and unknown levels
         * are ignored.
         */
        private fun onChildClick(child: Any, v: View) {
            var facet: Facet
            if ("cid" == key) {
                facet = Facet(key, "" + (child as CategoryCount).id)
                mainActivity?.openFacet(facet, UITools.Content.BROWSE)
                AnalyticsTracker.trackNavigation(mainActivity!!, screenName, "/c" + (child as CategoryCount).id)
            } else if ("r" == key) {
                val region = child as RegionCount
                when (region.level) {
                    "region", "state" -> {
                        facet = Facet("st", "" + region.id)
                        mainActivity?.openFacets(arrayListOf<Facet>(Facet("cid", "" + categoryId), facet), UITools.Content.BROWSE)
                        val sectionPath = "/search?cid=" + categoryId + "&state=" + region.id
                        AnalyticsTracker.trackNavigation(mainActivity!!, screenName, sectionPath)
                    }
                    "country" -> {
                        facet = Facet("co", "" + region.id)
                        mainActivity?.openFacets(arrayListOf<Facet>(Facet("cid", "" + categoryId), facet), UITools.Content.BROWSE)
                        val sectionPath = "/search?cid=" + categoryId + "&co=" + region.id
                        AnalyticsTracker.trackNavigation(mainActivity!!, screenName, sectionPath)
                    }
                    else -> {
                    }
                }
            }
        }
    }
}
