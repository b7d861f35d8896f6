/*
 * Shows a product's attributes in a vertical list, led by a header row built from the title and
 * image URL. newInstance packs its inputs into the fragment's argument Bundle, and onCreate reads
 * them back to build the attributes list. onCreateView then hands that list, with the class ID, to
 * ProductAttributeAdapter. The scroll methods rely on the recycler set in onCreateView, so they
 * work only after it has run.
 */
package com.zennetra.Zennetra.activities.productdetail

import android.os.Bundle
import android.os.Parcelable
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.activities.main.tabs.BaseFragment
import com.zennetra.Zennetra.model.ProductAttribute
import com.zennetra.Zennetra.ui.StandardDivider

class ProductAttributeFragment : BaseFragment() {
    val TAG = ProductAttributeFragment::class.java.name
    /**
     * The keys are built from the class name, so every instance yields the same strings;
     * newInstance can therefore write arguments with a throwaway instance's keys and the shown
     * fragment reads them back later.
     */
    val ARG_CATALOG_CLASS_ID = "$TAG.attribute_class_id"
    val ARG_CATALOG_ITEM_ID = "$TAG.catalog_item_id"
    val ARG_TITLE = "$TAG.title"
    val ARG_IMAGE_URL = "$TAG.image_url"
    val ARG_ATTRIBUTES = "$TAG.attributes"

    companion object {
        @JvmStatic
        fun newInstance(
                classId: Int,
                catalogItemId: Int,
                title: String? = "",
                imageUrl: String? = "",
                attributes: List<ProductAttribute> = ArrayList()
        ): ProductAttributeFragment {
            val fragment = ProductAttributeFragment()
            val args = Bundle()
            args.putInt(fragment.ARG_CATALOG_CLASS_ID, classId)
            args.putInt(fragment.ARG_CATALOG_ITEM_ID, catalogItemId)
            args.putString(fragment.ARG_TITLE, title)
            args.putString(fragment.ARG_IMAGE_URL, imageUrl)
            // The list must really be an ArrayList (the default argument is one), since this cast
            // fails on other List types.
            args.putParcelableArrayList(fragment.ARG_ATTRIBUTES, attributes as ArrayList<out Parcelable>)
            fragment.arguments = args
            return fragment
        }
    }
    var classId: Int = -1
    var catalogItemId: Int = -1
    lateinit var title: String
    lateinit var imageUrl: String
    lateinit var recycler: RecyclerView
    val attributes = ArrayList<ProductAttribute>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When arguments are missing, both IDs stay at -1 and both strings are empty.
        classId = arguments?.getInt(ARG_CATALOG_CLASS_ID) ?: -1
        catalogItemId = arguments?.getInt(ARG_CATALOG_ITEM_ID) ?: -1
        title = arguments?.getString(ARG_TITLE) ?: ""
        imageUrl = arguments?.getString(ARG_IMAGE_URL) ?: ""

        if (arguments!!.containsKey(ARG_ATTRIBUTES)) {
            // Clearing first stops a repeated onCreate on the same instance from duplicating the
            // header and the attributes.
            attributes.clear()
            attributes.add(0, ProductAttribute("header", "http:$imageUrl", title))
            attributes.addAll(arguments!!.getParcelableArrayList<ProductAttribute>(ARG_ATTRIBUTES) as ArrayList<ProductAttribute>)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val rootView = inflater.inflate(R.layout.fragment_product_attribute, container, false)
        recycler = rootView.findViewById(R.id.product_attribute_recycler) as RecyclerView
        recycler.adapter = ProductAttributeAdapter(mActivity, classId, attributes)
        recycler.addItemDecoration(StandardDivider(mActivity))
        return rootView
    }

    override fun isScrolledToTop(): Boolean {
        return !recycler.canScrollVertically(-1)
    }

    override fun scrollToTop(animate: Boolean) {
        if (animate) recycler.smoothScrollToPosition(0) else recycler.scrollToPosition(0)
    }

    override fun getScreenName(): String {
        // With catalogItemId 42 this yields "CatalogItemAttributes:42"; without arguments it is
        // "CatalogItemAttributes:-1".
        return "CatalogItemAttributes:$catalogItemId"
    }
}
