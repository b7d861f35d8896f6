/*
 * Shows a product's attributes as a scrolling list, with a header row built from its title and
 * image URL. newInstance packs the ids, title, image URL and attribute list into the fragment
 * arguments. onCreate reads them back and builds the row list with the header first. onCreateView
 * gives that same list to ProductAttributesAdapter and adds a divider. The scroll overrides let
 * the host check for and return to the top row.
 */
package com.zennetra.Zennetra.activities.product

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.model.ProductAttribute
import com.zennetra.Zennetra.ui.StandardDivider

class ProductAttributeFragment : HiltFragmentBase() {

    /**
     * Handed to the adapter unchanged; it keeps -1 only when the fragment has no arguments at all.
     */
    private var attributeClassId = -1
    /**
     * Read only by getScreenName, for example "CatalogItemAttributes:42".
     */
    private var catalogItemId = -1
    /**
     * The adapter holds this same list instance, so it must be filled before onCreateView runs.
     */
    private val attributes = ArrayList<ProductAttribute>()
    lateinit var title: String
    lateinit var imageUrl: String
    lateinit var recycler: RecyclerView

    companion object {

        private val className = ProductAttributeFragment::class.java.name
        private val ARG_ATTRIBUTE_CLASS_ID = "$className.attribute_class_id"
        private val ARG_CATALOG_ITEM_ID = "$className.catalog_item_id"
        private val ARG_TITLE = "$className.title"
        private val ARG_IMAGE_URL = "$className.image_url"
        private val ARG_ATTRIBUTES = "$className.attributes"

        @JvmStatic
        fun newInstance(attributeClassId: Int, catalogItemId: Int, title: String?, imageUrl: String?, attributes: List<ProductAttribute>) : ProductAttributeFragment {
            val fragment = ProductAttributeFragment()
            val args = Bundle()

            args.putInt(ARG_ATTRIBUTE_CLASS_ID, attributeClassId)
            args.putInt(ARG_CATALOG_ITEM_ID, catalogItemId)
            args.putString(ARG_TITLE, title)
            args.putString(ARG_IMAGE_URL, imageUrl)
            // putParcelableArrayList takes an ArrayList, so the list is cast to one.
            args.putParcelableArrayList(ARG_ATTRIBUTES, attributes as ArrayList<ProductAttribute>)
            fragment.arguments = args
            return fragment
        }
    }

    override fun getScreenName(): String {
        return "CatalogItemAttributes:$catalogItemId"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Bundle.getInt returns 0 for a missing key, so the -1 fallback applies only when
        // arguments is null.
        attributeClassId = arguments?.getInt(ARG_ATTRIBUTE_CLASS_ID) ?: -1
        catalogItemId = arguments?.getInt(ARG_CATALOG_ITEM_ID) ?: -1
        title = arguments?.getString(ARG_TITLE) ?: ""
        imageUrl = arguments?.getString(ARG_IMAGE_URL) ?: ""

        // The header is added only with an attribute list; without one, the list stays empty.
        // Clearing first keeps a second onCreate from stacking a second header.
        if (requireArguments().containsKey(ARG_ATTRIBUTES)) {
            attributes.clear()
            // Header row built from the image URL and title
            attributes.add(0, ProductAttribute("header", "http:$imageUrl", title))
            // The header stays at position 0, so three passed attributes give four rows.
            attributes.addAll(requireArguments().getParcelableArrayList<ProductAttribute>(ARG_ATTRIBUTES) as ArrayList<ProductAttribute>)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val layout = inflater.inflate(R.layout.fragment_product_attribute, container, false)
        recycler = layout.findViewById(R.id.productAttributeRecycler)

        // mActivity!! throws if the fragment is not attached when its view is created.
        recycler.adapter = ProductAttributesAdapter(mActivity!!, attributeClassId, attributes)
        recycler.addItemDecoration(StandardDivider(mActivity))

        return layout
    }

    override fun isScrolledToTop(): Boolean {
        // Returns true when the list cannot scroll further up, meaning the first row is at the
        // top.
        return !recycler.canScrollVertically(-1)
    }

    override fun scrollToTop(toTop: Boolean) {
        recycler.smoothScrollToPosition(0)
    }
}
