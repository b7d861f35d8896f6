/*
 * Maps each add-on item in the query result to its collection ID, in item order, and reports the
 * list as success; a null result or item list gives an empty list.
 */
package com.zennetra.Zennetra.api

import app.pelretro.PelreTroFullObjQuery

class AddOnCollectionsForCategoriesSuccessListener(private val listener: ZennetraAPI.RequestCallback<List<Int>>): ZennetraAPI.RequestCallback.SuccessListener<PelreTroFullObjQuery.Data> {
    override fun onSuccess(data: PelreTroFullObjQuery.Data?) {
        val output = arrayListOf<Int>()
        data?.add_on_multiple_items_full_obj?.forEach { item ->
            output.add(item.collection_id)
        }
        listener.success.onSuccess(output)
    }
}
