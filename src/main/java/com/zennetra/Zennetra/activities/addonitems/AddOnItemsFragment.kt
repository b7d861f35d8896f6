/*
 * Shows a store name and a list of add-on rows, reading both from the arguments Bundle that
 * Factory.newInstance fills. The keys written in newInstance must match those read in onCreate.
 * The list uses AddOnItemsAdapter with its default full-width cards and the injected bus, so row
 * taps reach the activity's subscribers.
 */
package com.zennetra.Zennetra.activities.addonitems

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.model.AddOnsListModel
import com.zennetra.Zennetra.model.Variant
import com.squareup.otto.Bus
import javax.inject.Inject

class AddOnItemsFragment : HiltBaseFragment() {

    private var variant: Variant? = null
    private var topCategory: Int = 0
    private var storeName: String? = ""
    private var addOns: ArrayList<AddOnsListModel>? = ArrayList()

    @Inject
    lateinit var bus: Bus

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments the defaults stay in place: an empty store name and an empty list.
        if (arguments != null) {
            variant = arguments!!.getParcelable("variant")
            topCategory = arguments!!.getInt("top_cat")
            storeName = arguments!!.getString("store_name")
            addOns = arguments!!.getParcelableArrayList("addons")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_add_on_items, container, false)

        view.findViewById<TextView>(R.id.store_name).text = storeName
        val addOnsList = view.findViewById<RecyclerView>(R.id.add_ons_list)
        // A null list, which getParcelableArrayList returns when the "addons" key is absent,
        // leaves the RecyclerView without an adapter.
        if (addOns != null) {
            addOnsList.adapter = AddOnItemsAdapter(context, addOns!!, bus = bus)
        }
        return view
    }

    companion object Factory {
        /**
         * Create the fragment through this factory so the values travel in arguments and survive
         * fragment re-creation.
         */
        fun newInstance(variant: Variant, topCategory: Int, storeName: String, addOns:ArrayList<AddOnsListModel>): AddOnItemsFragment {
            val fragment = AddOnItemsFragment()
            val args = Bundle()
            args.putParcelable("variant", variant)
            args.putInt("top_cat", topCategory)
            args.putString("store_name", storeName)
            args.putParcelableArrayList("addons", addOns)
            fragment.arguments = args
            return fragment
        }
    }
}
