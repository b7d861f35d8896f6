/*
 * Groups Gson wrapper types, each matching a JSON object whose key holds the model or list the
 * caller wants, such as catalog_items or saved_credit_card. Fields without @SerializedName map to
 * JSON keys equal to their own names.
 */
package com.zennetra.Zennetra.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class NetTools {
    inner class jsonCatalogItems {
        @SerializedName("catalog_items")
        var catalogItems = ArrayList<CatalogItem>()
    }

    inner class jsonCatalogItem {
        @SerializedName("catalog_item")
        var catalogItem: CatalogItem? = null
    }

    inner class jsonUser {
        var user: User? = null
    }

    inner class jsonInvitePromoCode {
        @SerializedName("invite_promo_code")
        var invitePromoCode: InvitePromoCode? = null
    }

    inner class jsonAddresses {
        var addresses = ArrayList<Address>()
    }

    inner class jsonAddress {
        var address: Address? = null
    }

    inner class jsonSavedCreditCards{

        /**
         * Starts null, unlike the other list wrappers whose lists start empty, so a response
         * lacking saved_credit_cards can leave it null.
         */
        @SerializedName("saved_credit_cards")
        var savedCreditCards: ArrayList<CreditCard>? = null
    }

    inner class jsonSavedCreditCard{

        @SerializedName("saved_credit_card")
        var savedCreditCard: CreditCard?= null
    }

    inner class jsonBraintreePaymentClientToken{

        /**
         * Holds only the raw token string, not a model object.
         */
        @SerializedName("payment_client_token")
        var paymentClientToken: String?= null
    }


    inner class jsonOrders {
        var orders = ArrayList<Order>()
    }

    inner class jsonOrder {

        var order: Order? = null
    }

    inner class jsonStores {
        var stores = ArrayList<Store>()
    }

    inner class jsonResults {
        var results = ArrayList<SearchResultsModel>()
    }

    inner class jsonSections {
        var sections: ArrayList<FAQSection> = ArrayList()
    }

    inner class jsonStoreItem {
        @SerializedName("store_order")
        var storeOrder: StoreOrder? = null
    }

    inner class jsonAllCategories{
        var categories: List<CategoryCount> = ArrayList()
    }

    inner class jsonRegionCounts{
        /**
         * Pairs a category name, empty until filled, with its per-region counts.
         */
        @SerializedName("category_name")
        var categoryName: String = ""
        var regions: List<RegionCount> = ArrayList()
    }

}
