/*
 * Shows a screen of category or region facets as an expandable list, with the key argument
 * choosing between "cid" (categories) and "r" (regions). onCreate reads the Bundle built by
 * newInstance. setup then shows facets handed in by a parent screen, or asks zennetraService for
 * the full and popular lists. Those replies arrive as bus events while the fragment is resumed and
 * are merged into allFacets, the single list that FacetExpandableAdapter renders. The
 * DisplayFormat and the ids decide whether a tapped row expands in place, opens a child
 * FacetFragment, or starts a browse or search, and each tap reports a content path to analytics
 * under getScreenName.
 */
package com.zennetra.Zennetra.activities.main.tabs

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import androidx.core.content.ContextCompat
import androidx.cardview.widget.CardView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.analytics.AnalyticsHelper
import com.zennetra.Zennetra.events.PopularCategoriesEvent
import com.zennetra.Zennetra.events.PopularRegionsEvent
import com.zennetra.Zennetra.events.SubcategoriesEvent
import com.zennetra.Zennetra.events.SubregionsEvent
import com.zennetra.Zennetra.model.CategoryCount
import com.zennetra.Zennetra.model.Facet
import com.zennetra.Zennetra.model.FacetTitle
import com.zennetra.Zennetra.model.RegionCount
import com.zennetra.Zennetra.model.AdapterFriendly
import com.zennetra.Zennetra.util.Tools
import com.zennetra.Zennetra.util.UITools
import com.squareup.otto.Subscribe

class FacetFragment : BaseFragment() {
    /**
     * Each ARG_ key below is built from this full class name, so onCreate and newInstance produce
     * identical key strings.
     */
    val TAG = FacetFragment::class.java.name

    // Tag for key-value serialized arguments
    val ARG_SCREEN_NAME = TAG + ".title"
    val ARG_KEY = TAG + ".key"
    val ARG_CATEGORY_ID = TAG + ".category_id"
    val ARG_PARENT_CATEGORY_ID = TAG + ".parent_category_id"
    val ARG_REGION_ID = TAG + ".region_id"
    val ARG_SUBFACETS = TAG + ".subfacets"

    /**
     * Assigned only when arguments exist; every other reader of key and name also depends on
     * onCreate having seen a Bundle.
     */
    lateinit var contentType: UITools.Content
    lateinit var key: String
    var displayFormat: DisplayFormat = DisplayFormat.LIST

    /**
     * -1 means "not set"; newInstance writes -1 when no id is passed.
     */
    var categoryId: Int = -1
    var parentCategoryId: Int = -1
    var regionId: Int = -1

    lateinit var name: String

    lateinit var allExpandableView: ExpandableListView
    /**
     * Flat, ordered group list: FacetTitle headers followed by CategoryCount or RegionCount rows;
     * a row's index here is its group position in the adapter.
     */
    val allFacets: ArrayList<AdapterFriendly> = arrayListOf()
    var allExpandableAdapter: FacetExpandableAdapter = FacetExpandableAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The fragment relies on arguments from newInstance; key and name are lateinit and are
        // read by the adapter, the event handlers and getScreenName.
        if (arguments != null) {
            key = arguments?.getString(ARG_KEY) ?: ""
            // key is set first because displayName switches on it; a missing title with key "r"
            // falls back to "Regions".
            name = arguments?.getString(ARG_SCREEN_NAME) ?: displayName

            categoryId = arguments?.getInt(ARG_CATEGORY_ID) ?: -1
            // newInstance already stores id here when no parent is given, so a top-level screen
            // has parentCategoryId equal to categoryId, which the TWO_PAGE logic tests.
            parentCategoryId = arguments?.getInt(ARG_PARENT_CATEGORY_ID) ?: categoryId

            regionId = arguments?.getInt(ARG_REGION_ID) ?: -1

            // newInstance always stores this list, possibly empty; an empty list leaves allFacets
            // empty, which makes setup fetch data instead.
            if (arguments!!.containsKey(ARG_SUBFACETS)) {
                allFacets.clear()
                allFacets.addAll(arguments!!.getParcelableArrayList<Parcelable>(ARG_SUBFACETS) as ArrayList<AdapterFriendly>)
            }

            // Runs after key, categoryId and parentCategoryId are set, since getListDisplayFormat
            // reads all three.
            displayFormat = getListDisplayFormat()

            contentType = displayContentType
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val layout = inflater.inflate(R.layout.fragment_facet, container, false)

        // setup and the adapter callbacks use this lateinit view, so it must be assigned before
        // setup runs.
        allExpandableView = layout.findViewById<ExpandableListView>(R.id.facet_all_list)

        setup()

        return layout
    }

    fun setup() {
        allExpandableView.setAdapter(allExpandableAdapter)

        // Show loading view
        if (!Tools.notEmpty(allFacets)) {
            showLoading(true)

            when (key) {
                "cid" -> {
                    mActivity.zennetraService.subcategories(categoryId, displayFormat)
                    mActivity.zennetraService.popularCategories(this, categoryId)
                }

                "r" -> {
                    mActivity.zennetraService.subregions(categoryId)
                    mActivity.zennetraService.popularRegions(this, categoryId)
                }
            }
        }
    }

    /**
     * Prepends a POPULAR title and the popular rows, moving every existing group down by
     * popularFacets.size + 1. Expanded groups are collapsed first and then re-expanded at their
     * shifted positions; with 3 popular rows, a group expanded at 2 reopens at 2 + 3 + 1 = 6. If
     * this runs before setAllFacets, nothing is expanded yet and the list simply starts with the
     * popular section.
     */
    fun setPopularFacets(popularFacets: List<AdapterFriendly>) {
        val expandedGroups = (0 until allFacets.size).filter { allExpandableView.isGroupExpanded(it) }
        expandedGroups.forEach { allExpandableView.collapseGroup(it) }

        allFacets.addAll(0, popularFacets)
        allFacets.add(0, FacetTitle(FacetTitle.Companion.Type.POPULAR))

        allExpandableAdapter.notifyDataSetChanged()
        expandedGroups.forEach { allExpandableView.expandGroup(it + popularFacets.size + 1) }
        allExpandableView.scheduleLayoutAnimation()
        allExpandableView.invalidate()
    }

    /**
     * Appends the ALL title and rows at the end, so the full section stays below any popular
     * section whichever event arrives first. This is the only place that hides the loading view;
     * handlers skip empty lists, so an empty reply never reaches it.
     */
    fun setAllFacets(allFacets: List<AdapterFriendly>) {
        this.allFacets.add(FacetTitle(FacetTitle.Companion.Type.ALL))
        this.allFacets.addAll(allFacets)

        allExpandableAdapter.notifyDataSetChanged()
        allExpandableView.scheduleLayoutAnimation()
        allExpandableView.invalidate()

        showLoading(false)
    }

    /**
     * Reads remote toggles. With no toggles model or no categoryViewAllBehavior the result is
     * LIST. For categories, membership of categoryId in expands gives TREE, and that check wins
     * over newScreens. Otherwise membership of parentCategoryId in newScreens gives TWO_PAGE, and
     * anything else gives LIST. Regions are always TWO_PAGE; a top-level screen with id 4 listed
     * in newScreens yields TWO_PAGE because its parent is also 4.
     */
    fun getListDisplayFormat(): DisplayFormat {
        val app = App.get()
        val togglesModel = app.togglesModel

        val categoryViewAllBehavior = togglesModel?.categoryViewAllBehavior ?: return DisplayFormat.LIST

        when (key) {
            "cid" -> {
                return if (categoryViewAllBehavior.expands.contains(categoryId))
                    DisplayFormat.TREE
                else if (categoryViewAllBehavior.newScreens.contains(parentCategoryId))
                    DisplayFormat.TWO_PAGE
                else
                    DisplayFormat.LIST
            }

            "r" -> {
                return DisplayFormat.TWO_PAGE
            }

            else -> {
                return DisplayFormat.LIST
            }
        }
    }

    /**
     * Fallback title for onCreate when the Bundle carries no screen name; unknown keys give an
     * empty string.
     */
    val displayName: String
        get() {
            return when (key) {

                "cid" -> {
                    "Categories"
                }

                "r" -> {
                    "Regions"
                }

                else -> {
                    ""
                }
            }
        }

    val displayContentType: UITools.Content
        get() {
            return when (key) {
                "cid" -> UITools.Content.ALL_CATEGORIES

                "r" -> UITools.Content.ALL_REGIONS

                else -> UITools.Content.DEFAULT
            }
        }

    /**
     * The handlers check key because a fragment of either kind receives all four event types while
     * registered; events with empty lists are ignored. The event's name replaces the argument
     * title and feeds the section header strings.
     */
    @Subscribe fun onSubcategoriesEvent(event: SubcategoriesEvent) {
        if (key == "cid" &&
                Tools.notEmpty(event.subcategories)) {

            name = event.name

            setAllFacets(event.subcategories)
        }
    }

    @Subscribe fun onPopularCategoriesEvent(event: PopularCategoriesEvent) {
        if (key == "cid" &&
                Tools.notEmpty(event.popularCategories)) {

            setPopularFacets(event.popularCategories)
        }
    }

    /**
     * For regions the header name comes from the event's categoryName.
     */
    @Subscribe fun onSubregionsEvent(event: SubregionsEvent) {
        if (key == "r" && Tools.notEmpty(event.subregions)) {

            name = event.categoryName

            setAllFacets(event.subregions)
        }
    }

    @Subscribe fun onPopularRegionsEvent(event: PopularRegionsEvent) {
        if (key == "r" &&
                Tools.notEmpty(event.popularRegions)) {

            setPopularFacets(event.popularRegions)
        }
    }

    /**
     * The bus is registered only between onResume and onPause, so events posted while the fragment
     * is paused do not reach it.
     */
    override fun onResume() {
        super.onResume()
        registerBus()
    }

    override fun onPause() {
        unregisterBus()
        super.onPause()
    }

    /**
     * canScrollVertically(-1) is false once the list cannot move further up, so the negation means
     * the top is reached.
     */
    override fun isScrolledToTop(): Boolean {
        return !allExpandableView.canScrollVertically(-1)
    }

    public override fun scrollToTop(animate: Boolean) {
        allExpandableView.smoothScrollToPosition(0)
    }

    /**
     * Analytics screen name. For example key "r", categoryId 7 and regionId 3 give
     * "ViewAllSubregions[CID:7,RID:3]"; with regionId -1 the RID part is dropped.
     */
    override fun getScreenName(): String {
        return when (key) {
            "cid" -> {
                "ViewAllSubcategories:" + categoryId
            }

            "r" -> {
                if (regionId != -1)
                    "ViewAllSubregions[CID:" + categoryId + ",RID:" + regionId + "]"
                else
                    "ViewAllSubregions[CID:" + categoryId + "]"
            }

            else -> {
                "ViewAllSubcategories"
            }
        }
    }

    /**
     * Groups are the entries of allFacets; children are the nested subcategories or subregions
     * list of a CategoryCount or RegionCount group.
     */
    inner class FacetExpandableAdapter : BaseExpandableListAdapter() {
        override fun getGroup(groupPosition: Int): AdapterFriendly {
            return allFacets[groupPosition]
        }

        override fun getGroupCount(): Int {
            return allFacets.size
        }

        /**
         * Reads the nested list of the count row at this position; the !! requires that list to be
         * non-null whenever the list view asks for children.
         */
        override fun getChildrenCount(groupPosition: Int): Int {
            when (key) {
                "cid" -> {
                    val subcategoryCounts = (allFacets[groupPosition] as CategoryCount).subcategories!!
                    return subcategoryCounts.size
                }

                "r" -> {
                    val subregionCounts = (allFacets[groupPosition] as RegionCount).subregions!!
                    return subregionCounts.size
                }

                else -> {
                    return 0
                }
            }
        }

        override fun getChild(groupPosition: Int, childPosition: Int): Any {
            when (key) {
                "cid" -> {
                    return (allFacets[groupPosition] as CategoryCount).subcategories!![childPosition]
                }

                "r" -> {
                    return (allFacets[groupPosition] as RegionCount).subregions!![childPosition]
                }

                else -> {
                    return Any()
                }
            }
        }

        /**
         * Ids are plain positions and hasStableIds reports false, because prepending popular
         * facets moves every position.
         */
        override fun getGroupId(groupPosition: Int): Long {
            return groupPosition.toLong()
        }

        override fun getChildId(groupPosition: Int, childPosition: Int): Long {
            return childPosition.toLong()
        }

        /**
         * Titles and count rows use different layouts, so a fresh view is inflated rather than
         * reusing convertView. convertView is returned only for an empty list or a row of another
         * type.
         */
        override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View? {
            val view: View? = convertView

            if (Tools.notEmpty(allFacets)) {
                val row = getGroup(groupPosition)

                if (row is FacetTitle) {
                    return bindTitle(row, parent)
                } else if (row is CategoryCount || row is RegionCount) {
                    return bindGroup(groupPosition, row, parent, isExpanded)
                }
            }

            return view
        }

        /**
         * The header text depends on key and title type, with name as the format argument. For
         * regions, the ALL header uses browse_regions when regionId > 0, which is the case on
         * screens opened from a region row, and browse_regions_all otherwise.
         */
        fun bindTitle(row: FacetTitle, parent: ViewGroup): View? {
            val mInflater = mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

            val view = mInflater.inflate(R.layout.facet_link_title_row, parent, false)
            val layout = view.findViewById<LinearLayout>(R.id.facet_title_layout)
            val title = view.findViewById<TextView>(R.id.facet_title)

            layout.setOnClickListener(null)

            when (key) {

                "cid" -> when (row.type) {
                    FacetTitle.Companion.Type.POPULAR -> title.text = getString(R.string.browse_categories_popular, name)

                    FacetTitle.Companion.Type.ALL -> title.text = getString(R.string.browse_categories_all, name)

                    else -> {
                    }
                }

                "r" -> when (row.type) {

                    FacetTitle.Companion.Type.POPULAR -> title.text = getString(R.string.browse_regions_popular, name)

                    FacetTitle.Companion.Type.ALL -> if (regionId > 0)
                        title.text = getString(R.string.browse_regions, name)
                    else
                        title.text = getString(R.string.browse_regions_all, name)

                    else -> {
                    }
                }
            }

            return view
        }

        /**
         * hasChild picks the layout and the tap behaviour. For categories, TWO_PAGE rows expand
         * only on a child screen (categoryId != parentCategoryId) with subcategories; LIST rows
         * never expand; TREE rows expand whenever they have subcategories. Region rows expand only
         * when regionId is set and subregions exist. On a top-level TWO_PAGE screen with id 4 and
         * parent 4, no row expands.
         */
        fun bindGroup(groupPosition: Int, row: AdapterFriendly, parent: ViewGroup, isExpanded: Boolean): View? {
            var hasChild = false
            val mInflater = mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

            when (key) {
                "cid" -> {
                    val countRow = row as CategoryCount
                    when (displayFormat) {
                        DisplayFormat.TWO_PAGE -> hasChild = categoryId != parentCategoryId && Tools.notEmpty(countRow.subcategories)

                        DisplayFormat.LIST -> hasChild = false

                        DisplayFormat.TREE -> hasChild = Tools.notEmpty(countRow.subcategories)
                    }
                }

                "r" -> {
                    val countRow = row as RegionCount
                    hasChild = regionId != -1 && Tools.notEmpty(countRow.subregions)
                }
            }

            val view = mInflater.inflate(if (hasChild) R.layout.facet_link_expandable_row else R.layout.facet_link_row, parent, false)
            val card = view.findViewById<CardView>(R.id.facet_link_card)
            val image = view.findViewById<ImageView>(R.id.facet_link_image)
            val title = view.findViewById<TextView>(R.id.facet_link_title)

            image.visibility = View.GONE

            when (key) {
                "cid" -> title.text = (row as CategoryCount).name

                "r" -> title.text = (row as RegionCount).name
            }

            card.setOnClickListener(null)

            if (hasChild) {
                if (isExpanded) {
                    title.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(mActivity, R.drawable.ic_chevron_up), null)
                } else {
                    title.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(mActivity, R.drawable.ic_chevron_down), null)
                }

                // The click uses the isExpanded value captured when this view was bound to choose
                // between collapsing and an animated expand.
                card.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        if (isExpanded) {
                            allExpandableView.collapseGroup(groupPosition)
                        } else {
                            allExpandableView.expandGroup(groupPosition, true)
                        }
                    }
                })
            } else {
                // Rows that do not expand navigate instead of toggling.
                card.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        when (key) {
                            "cid" -> {
                                val countRow = row as CategoryCount

                                when (displayFormat) {
                                    DisplayFormat.LIST, DisplayFormat.TREE -> {
                                        mActivity.browseByFacet(Facet(key, countRow.id.toString() + ""), UITools.Content.BROWSE)

                                        AnalyticsHelper.gaContentClick(mActivity, screenName, "/c" + countRow.id)
                                    }

                                    // In TWO_PAGE, "popular" rows browse directly. An "all" row on
                                    // a top-level screen, other than the current category itself,
                                    // opens a child FacetFragment; every other case browses.
                                    // Tapping row 9 on top screen 4 pushes id 9 with parent 4.
                                    // There getListDisplayFormat gives TREE if 9 is in expands, or
                                    // TWO_PAGE because 4 is in newScreens, and bindGroup then lets
                                    // rows expand.
                                    DisplayFormat.TWO_PAGE -> when (countRow.type) {
                                        "popular" -> {
                                            mActivity.browseByFacet(Facet(key, countRow.id.toString() + ""), UITools.Content.BROWSE)

                                            AnalyticsHelper.gaContentClick(mActivity, screenName, "/c" + countRow.id)
                                        }

                                        "all" -> if (countRow.id != categoryId && parentCategoryId == categoryId) {
                                            val subcategoryFacets = arrayListOf<AdapterFriendly>()

                                            if (Tools.notEmpty(countRow.subcategories)) {
                                                subcategoryFacets.addAll(countRow.subcategories!!)
                                                subcategoryFacets.add(0, FacetTitle(FacetTitle.Companion.Type.ALL))
                                            }

                                            // When the row has no subcategories the subfacet list
                                            // stays empty, so the child screen fetches its own
                                            // data in setup.
                                            mActivity.pushFragment(newInstance(countRow.name ?: "", key, id = countRow.id, parentId = parentCategoryId, subfacets = subcategoryFacets))

                                            AnalyticsHelper.gaContentClick(mActivity, screenName, "/c" + countRow.id)
                                        } else {
                                            mActivity.browseByFacet(Facet(key, countRow.id.toString() + ""), UITools.Content.BROWSE)

                                            AnalyticsHelper.gaContentClick(mActivity, screenName, "/c" + countRow.id)
                                        }
                                    }
                                }
                            }

                            "r" -> {
                                val countRow1 = row as RegionCount

                                // A region row without subregions builds a category facet plus
                                // "co" for country rows or "st" for region and state rows, then
                                // routes a search. Levels other than these do nothing. For
                                // categoryId 7 and country row 31 the facets are cid=7 and co=31,
                                // and the path is "/search?cid=7&co=31".
                                if (!Tools.notEmpty(countRow1.subregions)) {
                                    val facetList = arrayListOf<Facet>(Facet("cid", categoryId.toString() + ""))

                                    when (countRow1.level) {
                                        "country" -> {
                                            facetList.add(Facet("co", countRow1.id.toString() + ""))

                                            mActivity.routeFacetSearch(facetList, UITools.Content.BROWSE)

                                            val path = "/search?cid=" + categoryId + "&co=" + countRow1.id

                                            AnalyticsHelper.gaContentClick(mActivity, screenName, path)
                                        }
                                        "region", "state" -> {
                                            facetList.add(Facet("st", countRow1.id.toString() + ""))

                                            mActivity.routeFacetSearch(facetList, UITools.Content.BROWSE)

                                            val path = "/search?cid=" + categoryId + "&state=" + countRow1.id

                                            AnalyticsHelper.gaContentClick(mActivity, screenName, path)
                                        }
                                    }
                                } else {
                                    // Reached only when regionId is -1 and the row has subregions.
                                    // It opens a child screen whose regionId is this row's id, and
                                    // on that screen rows with subregions expand in place.
                                    val subregionFacets = arrayListOf<AdapterFriendly>()

                                    if (Tools.notEmpty(countRow1.subregions)) {
                                        subregionFacets.addAll(countRow1.subregions!!)
                                        subregionFacets.add(0, FacetTitle(FacetTitle.Companion.Type.ALL))
                                    }

                                    // The child title joins the row name and the current name with
                                    // a space; newInstance trims the result.
                                    mActivity.pushFragment(newInstance(countRow1.name + " " + name, key, categoryId, regionId = countRow1.id, subfacets = subregionFacets))

                                    val path = "/search?cid=$categoryId&state=" + countRow1.id

                                    AnalyticsHelper.gaContentClick(mActivity, screenName, path)
                                }
                            }
                        }
                    }
                })
            }

            return view
        }

        override fun isEmpty(): Boolean {
            return allFacets.isEmpty()
        }

        override fun hasStableIds(): Boolean {
            return false
        }

        /**
         * All children share one layout, so convertView is reused when present. The facet comes
         * from the group's nested list; unknown keys report zero children, so this is not called
         * for them.
         */
        override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View? {
            val mInflater = mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            var view: View? = convertView

            if (!Tools.notEmpty(allFacets)) {
                return view
            }

            lateinit var facet: AdapterFriendly

            when (key) {
                "cid" -> facet = (getGroup(groupPosition) as CategoryCount).subcategories!![childPosition]
                "r" -> facet = (getGroup(groupPosition) as RegionCount).subregions!![childPosition]
            }

            if (view == null) {
                view = mInflater.inflate(R.layout.facet_link_child_row, parent, false)
            }

            view!!.visibility = View.VISIBLE

            val card = view.findViewById<CardView>(R.id.facet_link_card)
            val title = view.findViewById<TextView>(R.id.facet_link_title)

            when (key) {
                "cid" -> title.text = (facet as CategoryCount).name
                "r" -> title.text = (facet as RegionCount).name
            }

            // Category children browse directly. Region children route a cid plus co or st search
            // exactly like non-expanding region group rows.
            card.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    when (key) {
                        "cid" -> {
                            mActivity.browseByFacet(Facet(key, (facet as CategoryCount).id.toString() + ""), UITools.Content.BROWSE)

                            AnalyticsHelper.gaContentClick(mActivity, screenName, "/c" + (facet as CategoryCount).id)
                        }

                        "r" -> when ((facet as RegionCount).level) {
                            "country" -> {
                                mActivity.routeFacetSearch(arrayListOf<Facet>(Facet("cid", categoryId.toString() + ""), Facet("co", (facet as RegionCount).id.toString() + "")), UITools.Content.BROWSE)

                                val path = "/search?cid=" + categoryId + "&co=" + (facet as RegionCount).id

                                AnalyticsHelper.gaContentClick(mActivity, screenName, path)
                            }
                            "region", "state" -> {
                                mActivity.routeFacetSearch(arrayListOf<Facet>(Facet("cid", categoryId.toString() + ""), Facet("st", (facet as RegionCount).id.toString() + "")), UITools.Content.BROWSE)

                                val path = "/search?cid=" + categoryId + "&state=" + (facet as RegionCount).id

                                AnalyticsHelper.gaContentClick(mActivity, screenName, path)
                            }
                        }
                    }
                }
            })

            return view
        }

        override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
            return true
        }
    }

    companion object {

        /**
         * Builds the Bundle that onCreate reads. The title is trimmed, and a parentId of -1 is
         * replaced by id, marking a top-level screen. subfacets is cast to a java ArrayList of
         * Parcelable, so callers must pass an ArrayList whose elements are Parcelable or the cast
         * throws ClassCastException; the default arrayListOf() satisfies this.
         */
        @JvmStatic
        fun newInstance(title: String = "", key: String, id: Int = -1, parentId: Int = -1, regionId: Int = -1, subfacets: List<AdapterFriendly> = arrayListOf()): FacetFragment {
            val fragment = FacetFragment()
            val args = Bundle()

            // The ARG_ names are instance properties, so they are read from the new fragment; they
            // are the same strings its onCreate uses.
            args.putString(fragment.ARG_SCREEN_NAME, title.trim())
            args.putString(fragment.ARG_KEY, key)
            args.putInt(fragment.ARG_CATEGORY_ID, id)
            args.putInt(fragment.ARG_PARENT_CATEGORY_ID, if (parentId != -1) parentId else id)
            args.putInt(fragment.ARG_REGION_ID, regionId)
            args.putParcelableArrayList(fragment.ARG_SUBFACETS, subfacets as java.util.ArrayList<out Parcelable>)

            fragment.arguments = args

            return fragment
        }

        /**
         * LIST rows browse on tap, TREE rows expand in place, and TWO_PAGE splits browsing into a
         * parent screen and pushed child screens.
         */
        enum class DisplayFormat {
            LIST,
            TREE,
            TWO_PAGE,
        }
    }
}
