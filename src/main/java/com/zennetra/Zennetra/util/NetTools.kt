/*
 * Declares holder classes that Gson fills from network JSON. Each one wraps one or two top-level
 * keys of a response, and the payload is read from its properties. Keys written in snake_case are
 * mapped with @SerializedName, while unannotated properties depend on the property name matching
 * the key exactly. Every holder is an inner class of NetTools; fifteen are internal to the module
 * and two are public.
 */
package com.zennetra.Zennetra.util

import com.zennetra.Zennetra.model.Address
import com.zennetra.Zennetra.model.CatalogItem
import com.zennetra.Zennetra.model.CategoryCount
import com.zennetra.Zennetra.model.CreditCard
import com.zennetra.Zennetra.model.FAQSection
import com.zennetra.Zennetra.model.InvitePromoCode
import com.zennetra.Zennetra.model.Order
import com.zennetra.Zennetra.model.RegionCount
import com.zennetra.Zennetra.model.SearchResultsModel
import com.zennetra.Zennetra.model.Store
import com.zennetra.Zennetra.model.StoreOrder
import com.zennetra.Zennetra.model.User
import com.google.gson.annotations.SerializedName

class NetTools {
    /*
 *  JSON containers from network API
 */

    internal inner class jsonCatalogItem {
        /**
         * The singular and plural holders pair up this way throughout; for example, catalog_item
         * here and catalog_items in the next holder.
         */
        @SerializedName("catalog_item")
        var catalogItem: CatalogItem? = null
    }

    internal inner class jsonCatalogItems {
        @SerializedName("catalog_items")
        var catalogItems = ArrayList<CatalogItem>()
    }

    internal inner class jsonUser {
        var user: User? = null
    }

    internal inner class jsonInvitePromoCode {
        @SerializedName("invite_promo_code")
        var invitePromoCode: InvitePromoCode? = null
    }

    internal inner class jsonAddress {
        var address: Address? = null
    }

    internal inner class jsonAddresses {
        var addresses = ArrayList<Address>()
    }

    internal inner class jsonSavedCreditCard {
        @SerializedName("saved_credit_card")
        var savedCreditCard: CreditCard? = null
    }

    /**
     * Unlike the other list holders, this list property is declared nullable, so Kotlin makes
     * callers handle null.
     */
    internal inner class jsonSavedCreditCards {
        @SerializedName("saved_credit_cards")
        var savedCreditCards: ArrayList<CreditCard>? = null
    }

    /**
     * Holds only the token string read from payment_client_token; nothing here parses or checks
     * it.
     */
    internal inner class jsonBraintreePaymentClientToken {
        @SerializedName("payment_client_token")
        var paymentClientToken: String? = null
    }

    internal inner class jsonOrder {
        var order: Order? = null
    }

    internal inner class jsonOrders {
        var orders = ArrayList<Order>()
    }

    internal inner class jsonResults {
        var results = ArrayList<SearchResultsModel>()
    }

    internal inner class jsonStores {
        var stores = ArrayList<Store>()
    }

    internal inner class jsonSections {
        var sections = ArrayList<FAQSection>()
    }

    /**
     * The class is named for an item, but it reads the store_order key into a StoreOrder.
     */
    internal inner class jsonStoreItem {
        @SerializedName("store_order")
        var storeOrder: StoreOrder? = null
    }

    /**
     * This holder and the next are public, unlike the internal ones above, so code outside the
     * module can use them.
     */
    inner class jsonAllCategories {
        var categories: List<CategoryCount> = ArrayList()
    }

    /**
     * Reads two keys at once, so one response gives both the category name and its list of
     * RegionCount entries.
     */
    inner class jsonRegionCounts {
        @SerializedName("category_name")
        var categoryName: String = ""
        var regions: List<RegionCount> = ArrayList()
    }
}
