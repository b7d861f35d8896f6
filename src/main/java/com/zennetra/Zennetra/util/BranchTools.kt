/*
 * Collects the string names used for tracked events, their property keys and values, and link
 * parameters, along with Gson-mapped payload classes and a reader for typed link parameters. The
 * payload classes take their JSON field names from the nested constants through @SerializedName,
 * so renaming a constant changes the serialized output. Each Key pairs a JSON field name with an
 * optional Type. getParam uses that Type to choose which JSONObject getter to call, and gives a
 * default value instead of throwing when the read fails.
 */
package com.zennetra.Zennetra.util

import com.google.gson.annotations.SerializedName
import org.json.JSONObject

object BranchTools {


  object CustomEvent {

    internal const val SCREEN_VIEW = "SCREEN_VIEW"
    internal const val ITEM_PURCHASE = "ITEM_PURCHASE"
  }

  /**
   * Key casing varies (customerStatus, emailHash, IPV4 beside snake_case keys), so reuse these
   * constants rather than retyping the strings.
   */
  object CustomProperty {
    internal const val BRAND_ID = "brand_id"
    internal const val BRAND_NAME = "brand_name"
    internal const val CATALOG_ITEM_ID = "catalog_item_id"
    internal const val CATALOG_ITEM_NAME = "catalog_item_name"
    internal const val CATEGORY = "category"
    internal const val CUSTOMER_STATUS = "customerStatus"
    internal const val FIRST_TIME_BUYER = "first_time_buyer"
    internal const val ITEM_ID = "item_id"
    internal const val MASTER_ITEM_ID = "master_item_id"
    internal const val MASTER_ITEM_NAME = "master_item_name"
    internal const val PRICE = "price"
    internal const val QUANTITY = "quantity"
    internal const val QUANTITY_PRICE_TOTAL = "total"
    internal const val SCREEN_NAME = "screen_name"
    internal const val EVENT_PARAM_ITEM = "item"
    internal const val EVENT_ALIAS = "event_alias"
    internal const val SUB_CATEGORY = "subcategory"
    internal const val DEPARTMENT = "department"
    internal const val PRODUCT_ID = "product_id"
    internal const val PROMO_CODE_DISCOUNT = "promo_code_discount"
    internal const val IPV4 = "IPV4"
    internal const val HASHED_EMAIL = "emailHash"
  }

  /**
   * Holds the values for the customer-status property and the JSON field names used by
   * FbContentObject.
   */
  object CustomValue {
    internal const val CUSTOMER_STATUS_NEW = "New"
    internal const val CUSTOMER_STATUS_RETURNING = "Returning"
    internal const val FB_CONTENT_ID = "id"
    internal const val FB_CONTENT_QUANTITY = "quantity"
    internal const val FB_CONTENT_ITEM_PRICE = "item_price"
    internal const val FB_CONTENT_ITEM_LOCATION_CODE = "item_location_code"
  }

  /**
   * Gson writes these fields as id, quantity, item_price and item_location_code. Quantity and
   * price stay numeric here, unlike in ItemPurchaseObject.
   */
  internal data class FbContentObject(
      @SerializedName(CustomValue.FB_CONTENT_ID) val id: String,
      @SerializedName(CustomValue.FB_CONTENT_QUANTITY) val quantity: Int,
      @SerializedName(CustomValue.FB_CONTENT_ITEM_PRICE) val price: Double,
      @SerializedName(CustomValue.FB_CONTENT_ITEM_LOCATION_CODE) val location: String
  )

  /**
   * Every field is a String, so a quantity of 2 is serialized as "2", not as a JSON number.
   */
  internal data class ItemPurchaseObject(
      @SerializedName(CustomProperty.QUANTITY) val quantity: String,
      @SerializedName(CustomProperty.PRICE) val price: String,
      @SerializedName(CustomProperty.QUANTITY_PRICE_TOTAL) val total: String,
      @SerializedName(CustomProperty.BRAND_NAME) val brandName: String,
      @SerializedName(CustomProperty.BRAND_ID) val brandId: String,
      @SerializedName(CustomProperty.CATALOG_ITEM_NAME) val catalogItemName: String,
      @SerializedName(CustomProperty.CATALOG_ITEM_ID) val catalogItemId: String,
      @SerializedName(CustomProperty.MASTER_ITEM_NAME) val masterItemName: String,
      @SerializedName(CustomProperty.MASTER_ITEM_ID) val masterItemId: String
  )

  /**
   * getParam switches on the enum constant itself, not on this type string.
   */
  enum class Type(val type: String) {
    BOOLEAN("boolean"),
    INTEGER("integer"),
    LONG("long"),
    STRING("string"),
    STRING_ARRAY("string_array");
  }

  /**
   * A null type, as on BASE_DATA, makes getParam return null without reading the JSON at all.
   */
  enum class Key(val key: String, val type: Type? = null) {
    // base params
    BASE_IDENTITY_ID("identity_id", Type.STRING),
    BASE_LINK("link", Type.STRING),
    BASE_SESSION_ID("session_id", Type.STRING),
    BASE_DATA("data"),
    DEEPLINK_PATH("\$deeplink_path", Type.STRING),
    CANONICAL_IDENTIFIER("\$canonical_identifier", Type.STRING),
    CANONICAL_URL("\$canonical_url", Type.STRING),
    DESKTOP_URL("\$desktop_url", Type.STRING),
    EXP_DATE("\$exp_date", Type.INTEGER),
    IDENTITY_ID("\$identity_id", Type.STRING),
    OG_DESCRIPTION("\$og_description", Type.STRING),
    OG_IMAGE_URL("\$og_image_url", Type.STRING),
    OG_TITLE("\$og_title", Type.STRING),
    PUBLICLY_INDEXABLE("\$publicly_indexable", Type.INTEGER),
    GA_CLIENT_ID("\$google_analytics_client_id", Type.STRING),
    CLICK_TIMESTAMP("+click_timestamp", Type.LONG),
    CLICKED_BRANCH_LINK("+clicked_branch_link", Type.BOOLEAN),
    IS_FIRST_SESSION("+is_first_session", Type.BOOLEAN),
    MATCH_GUARANTEED("+match_guaranteed", Type.BOOLEAN),
    REFERRER("+referrer", Type.STRING),
    NON_BRANCH_LINK("+non_branch_link", Type.STRING),
    CAMPAIGN("~campaign", Type.STRING),
    CHANNEL("~channel", Type.STRING),
    CREATION_SOURCE("~creation_source", Type.INTEGER),
    FEATURE("~feature", Type.STRING),
    ID("~id", Type.LONG),
    REFERRING_LINK("~referring_link", Type.STRING),
    STAGE("~stage", Type.STRING),
    TAGS("~tags", Type.STRING_ARRAY);
  }

  @JvmStatic
  fun getParam(params: JSONObject, key: Key): Any? {
    // Any exception from a getter, such as a missing key, yields that type's default: false, 0,
    // 0L, an empty string or an empty String array. For example, params without
    // "+is_first_session" give false for IS_FIRST_SESSION.
    return when (key.type) {
      Type.BOOLEAN -> {
        try {
          params.getBoolean(key.key)
        } catch (e: Exception) {
          false
        }
      }
      Type.INTEGER -> {
        try {
          params.getInt(key.key)
        } catch (e: Exception) {
          0
        }
      }
      Type.LONG -> {
        try {
          params.getLong(key.key)
        } catch (e: Exception) {
          0L
        }
      }
      Type.STRING -> {
        try {
          params.getString(key.key)
        } catch (e: Exception) {
          ""
        }
      }
      Type.STRING_ARRAY -> {
        try {
          params.getJSONArray(key.key)
        } catch (e: Exception) {
          arrayOf<String>()
        }
      }
      else -> null
    }
  }
}
