/*
 * Parses CatalogItem JSON with Gson and checks two behaviours: after initialize(), a null
 * "description" attribute is replaced by the plain description, and itemNameComparator puts a null
 * name first and then orders the names alphabetically.
 */
package com.zennetra.Zennetra.model

import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CatalogItemTest {

    @Test
    fun aNullDescriptionAttributeFallsBackToThePlainDescription() {
        val item = Gson().fromJson(
            """{"catalog_item_id": 1001, "name": "West Coast IPA", "description": "Crisp and hoppy.",
               "region_path": [], "category_path": [], "attributes": {"description": null}, "attribute_class_id": 1}""",
            CatalogItem::class.java
        )
        // The fallback is checked only after initialize(), so that is the step expected to fill
        // descriptionAttributes.
        item.initialize()
        assertEquals("Crisp and hoppy.", item.descriptionAttributes?.value)
    }

    @Test
    fun sortingByNamePutsUnnamedItemsFirstAndTheNamedInOrder() {
        // The bare "null" string makes the JSON name null, and every item has id 1, so only the
        // names differ.
        val items = listOf("\"Stout\"", "null", "\"Ale\"").map { Gson().fromJson("""{"catalog_item_id": 1, "name": $it}""", CatalogItem::class.java) }
        // Input order Stout, null, Ale is expected back as null, Ale, Stout.
        assertEquals(listOf(null, "Ale", "Stout"), items.sortedWith(CatalogItem.itemNameComparator).map { it.name })
    }
}
