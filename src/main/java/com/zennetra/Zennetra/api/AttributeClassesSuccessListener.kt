/*
 * Converts an attribute classes query result into ProductAttributeClass models, each holding its
 * attribute definitions, caches the list on the App singleton and then reports it to the wrapped
 * callback.
 */
package com.zennetra.Zennetra.api

import app.pelretro.AttributeClassesQuery
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.model.ProductAttributeClass
import com.zennetra.Zennetra.model.ProductAttributeDefinition

class AttributeClassesSuccessListener(private val listener: ZennetraAPI.RequestCallback<List<ProductAttributeClass>>): ZennetraAPI.RequestCallback.SuccessListener<AttributeClassesQuery.Data> {
    override fun onSuccess(data: AttributeClassesQuery.Data?) {
        val output = arrayListOf<ProductAttributeClass>()
        data?.attributeClasses?.forEach { classDef ->
            val attributes = arrayListOf<ProductAttributeDefinition>()
            // Each definition keeps the attribute's key, title and style, and stores its type by
            // the type's rawValue.
            classDef.attributes.forEach { atrrib ->
                attributes.add(ProductAttributeDefinition(atrrib.key,
                    atrrib.title,
                    atrrib.style,
                    atrrib.type.rawValue)
                )
            }
            output.add(ProductAttributeClass(classDef.attributeClassId, attributes))
        }
        // The cache is written before the callback runs, so code reached from the callback sees
        // the new list; a null result caches and reports an empty list.
        App.getInstance().productAttributeClasses = output
        listener.success.onSuccess(output)
    }
}
