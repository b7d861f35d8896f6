/*
 * Loads canned JSON responses from the app's mocked asset folder and turns them into the app's
 * model and wrapper types, all through one shared Gson instance. Each asset-reading loader passes
 * a file stem to assetInternal. assetInternal opens mocked/<stem>.json through the application
 * context from App.getInstance() and reads the file to text, and the loader then hands that text
 * to Gson with its target class. Some loaders choose among several files by a flag, a state code
 * or a page number. productAttributeClasses builds its list in code and reads no asset.
 */
package com.zennetra.Zennetra.util

import app.pelretro.AttributeClassesQuery
import app.pelretro.ContentOverrideIdsQuery
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.api.ZennetraAPI
import com.zennetra.Zennetra.model.Address
import com.zennetra.Zennetra.model.AvailableShelves
import com.zennetra.Zennetra.model.CartResponse
import com.zennetra.Zennetra.model.CatalogResponse
import com.zennetra.Zennetra.model.ProductAttributeClass
import com.zennetra.Zennetra.model.ProductAttributeDefinition
import com.zennetra.Zennetra.model.ShelvesResponse
import com.zennetra.Zennetra.model.Store
import com.google.gson.Gson
import java.io.IOException
import java.io.InputStream
import java.nio.charset.Charset

object MockedAssetTools {

    /**
     * State codes for availableShelfPages. Only NO_HOME and NO_CATS select their own files;
     * SUCCESS falls to the default file, the same as any unknown value.
     */
    public const val AVAILABLE_SHELF_SUCCESS = 1
    public const val AVAILABLE_SHELF_NO_HOME = 2
    public const val AVAILABLE_SHELF_NO_CATS = 3

    /**
     * Every parsing method here shares this instance, and it is public, so code outside this
     * object can reach it as well.
     */
    public val gson = Gson()

    /**
     * Callers pass only the stem, so "cart_response" opens mocked/cart_response.json. A missing or
     * unreadable file comes out as a RuntimeException with the IOException as its cause.
     */
    private fun assetInternal(assetPath: String) : String {
        try {
            val `is` = App.getInstance().applicationContext.assets.open("mocked/$assetPath.json")
            return inputStreamToString(`is`, "UTF-8")
        } catch (e: IOException) {
            throw RuntimeException(e)
        }

    }

    /**
     * Reads the whole stream into memory and closes it before decoding. Charset.forName throws for
     * a charset name that is unknown or unsupported.
     */
    fun inputStreamToString(inputStream: InputStream, charsetName: String): String {
        val buf = inputStream.readBytes()
        inputStream.close()
        return String(buf, Charset.forName(charsetName))
    }

    /**
     * Gives public access to the raw text, for callers that parse the JSON themselves.
     */
    fun asset(assetPath: String) : String {
        return assetInternal( assetPath)
    }

    /**
     * The file holds a UserAddress wrapper, and only the address inside it is returned. That
     * address is null when the JSON has none.
     */
    fun singleAddress() : Address? {
        val str = assetInternal( "addresses")
        val dAddress = gson.fromJson(str, ZennetraAPI.Wrappers.UserAddress::class.java)
        return dAddress.address
    }

    /**
     * A missing addresses field gives an empty list, not null.
     */
    fun multipleAddresses() : ArrayList<Address> {
        val str = assetInternal( "multiple_addresses")
        val dAddresses = gson.fromJson(str, ZennetraAPI.Wrappers.UserAddresses::class.java)
        return dAddresses.addresses ?: arrayListOf()
    }

    /**
     * For example, state 2 loads available_shelf_pages_no_home, while state 1 or 7 loads
     * available_shelf_pages.
     */
    fun availableShelfPages(state: Int) : AvailableShelves {
        val str = when(state) {
            AVAILABLE_SHELF_NO_HOME -> assetInternal( "available_shelf_pages_no_home")
            AVAILABLE_SHELF_NO_CATS -> assetInternal( "available_shelf_pages_no_cats")
            else -> assetInternal( "available_shelf_pages")
        }

        return gson.fromJson(str, AvailableShelves::class.java)
    }

    fun singleStore() : Store {
        val str = assetInternal( "single_store")
        return gson.fromJson(str, Store::class.java)
    }

    fun regularUser() : ZennetraAPI.Wrappers.UserInfo {
        val str = assetInternal( "login_user")
        return gson.fromJson(str, ZennetraAPI.Wrappers.UserInfo::class.java)
    }

    fun cart() : CartResponse {
        val str = assetInternal( "cart_response")
        return gson.fromJson(str, CartResponse::class.java)
    }

    fun cartGift() : CartResponse {
        val str = assetInternal( "cart_response_gift_test")
        return gson.fromJson(str, CartResponse::class.java)
    }

    fun activeOrders() : ZennetraAPI.Wrappers.UserOrders {
        val str = assetInternal( "active_orders")
        val dOrders: ZennetraAPI.Wrappers.UserOrders = gson.fromJson(str, ZennetraAPI.Wrappers.UserOrders::class.java)
        return dOrders
    }

    fun orderSummaryEdit() : ZennetraAPI.Wrappers.UserOrder {
        val str = assetInternal( "order_summary_with_comment_editable")
        return gson.fromJson(str, ZennetraAPI.Wrappers.UserOrder::class.java)
    }

    /**
     * Passing false for withPills switches to beer_shelves_no_pills. catalogFilterBeer below uses
     * the same flag the same way with its own pair of files.
     */
    fun beerShelves(withPills: Boolean = true) : ShelvesResponse {
        val str = assetInternal( if (withPills) "beer_shelves" else "beer_shelves_no_pills")
        return gson.fromJson(str, ShelvesResponse::class.java)
    }

    fun catalogFilterBeer(withPills: Boolean = true) : CatalogResponse {
        val str = assetInternal( if (withPills) "catalog_filter_beer" else "catalog_filter_beer_no_pills")
        return gson.fromJson(str, CatalogResponse::class.java)
    }

    /**
     * Only counts 5 and 1 have their own files. Any other count, such as 0 or 3, loads
     * catalog_addons_empty.
     */
    fun catalogAddOnExtras(count: Int) : CatalogResponse {
        val str = when(count) {
            5-> assetInternal( "catalog_addons_five")
            1 -> assetInternal( "catalog_addons_one")
            else -> assetInternal( "catalog_addons_empty")
        }
        return gson.fromJson(str, CatalogResponse::class.java)
    }

    /**
     * Page 1 loads the p1 file, and any other page number, including 0 or 3, loads p2.
     * homeShelvesGuest follows the same rule with the logged-out files.
     */
    fun homeShelvesUser(page: Int = 1) : ShelvesResponse {
        val str = when(page) {
            1-> assetInternal( "home_shelves_logged_in_p1")
            else -> assetInternal( "home_shelves_logged_in_p2")
        }
        return gson.fromJson(str, ShelvesResponse::class.java)
    }

    fun homeShelvesGuest(page: Int = 1) : ShelvesResponse {
        val str = when(page) {
            1-> assetInternal( "home_shelves_logged_out_p1")
            else -> assetInternal( "home_shelves_logged_out_p2")
        }
        return gson.fromJson(str, ShelvesResponse::class.java)
    }

    /**
     * Built in code, not from an asset: three classes with first arguments 2, 3 and 4, each
     * holding the same single definition.
     */
    fun productAttributeClasses() : List<ProductAttributeClass> {
        return listOf(
            ProductAttributeClass(2, listOf(
                ProductAttributeDefinition("abv", "ABV", "percent", "number")
            )),
            ProductAttributeClass(3, listOf(
                ProductAttributeDefinition("abv", "ABV", "percent", "number")
            )),
            ProductAttributeClass(4, listOf(
                ProductAttributeDefinition("abv", "ABV", "percent", "number")
            )))
    }

    /**
     * Gson fills the query's Data class directly from the asset, so any field that does not match
     * that class's layout is left unset. contentPageIds works the same way for its own query.
     */
    fun attributeClasses() : AttributeClassesQuery.Data {
        val str = assetInternal( "attribute_classes")
        return gson.fromJson(str, AttributeClassesQuery.Data::class.java)
    }

    fun contentPageIds() : ContentOverrideIdsQuery.Data {
        val str = assetInternal( "content_page_ids")
        return gson.fromJson(str, ContentOverrideIdsQuery.Data::class.java)
    }
}
