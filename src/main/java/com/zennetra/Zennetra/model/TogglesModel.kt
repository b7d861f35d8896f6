/*
 * Holds the app's remote configuration as a single Gson-mapped Kotlin data class, with JSON keys
 * fixed by SerializedName annotations. Every constructor parameter has a default, so Kotlin
 * provides a no-argument constructor, and a key missing from the JSON keeps its default. Most
 * defaults are literals, but the CDN host lists come from AppUrls and the labs settings from a new
 * ZennetraLabs.LabsConfig. The two notification channel IDs are built from PushTools labels
 * whenever an instance is created without them. All fields are var, so any code holding an
 * instance can change values after parsing.
 */
package com.zennetra.Zennetra.model

import com.zennetra.Zennetra.AppUrls
import com.zennetra.Zennetra.util.ZennetraLabs
import com.zennetra.Zennetra.util.PushTools
import com.google.gson.annotations.SerializedName
import java.util.Locale

/**
 * The notification channel IDs are built by putting push_ in front of a PushTools label, replacing
 * each single space with an underscore and uppercasing with the default locale, so a label of
 * Order Updates gives PUSH_ORDER_UPDATES. Fields typed Boolean?, Int? or String? can still be null
 * when the JSON holds an explicit null, so readers must allow for that. A wideImageAspectRatio of
 * 2.5 makes a header 1000 pixels wide 400 pixels tall. Shelves default to five per page, with 12
 * catalog items each and a ceiling of 24.
 */
data class TogglesModel(
    @SerializedName(
        "block_ga_impressions"
    ) var blockGaImpressions: Boolean? = false,
    @SerializedName(
        "ga_ecommerce_disabled"
    ) var gaEcommerceDisabled: Boolean? = false,
    @SerializedName(
        "disable_google_maps"
    ) var disableGoogleMaps: Boolean? = false,
    @SerializedName(
        "uses_firebase_push"
    ) var usesFirebasePush: Boolean? = true,
    @SerializedName(
        "uses_survicate"
    ) var usesSurvicate: Boolean? = true,
    @SerializedName(
        "disable_cancel"
    ) var disableCancel: Boolean? = false,
    @SerializedName(
        "forter_turn_off_all"
    ) var forterTurnOffAll: Boolean? = false,
    @SerializedName(
        "uses_clickstream"
    ) var usesClickStream: Boolean? = true,
    @SerializedName(
        "click_stream_url"
    ) var clickStreamURL: String? = "https://clickstream.example/beta/batch-events",
    @SerializedName(
        "click_stream_interval"
    ) var clickStreamInterval: Int? = 30,
    @SerializedName(
        "cloudfront_cdn_prefix"
    ) var cloudfrontCdnHost: String = "cloudfront.net",
    @SerializedName(
        "imgix_cdn_prefix"
    ) var imgixCdnHost: String = "imgix.net",
    @SerializedName(
        "citrus_ad_cdn_prefix"
    ) var citrusAdCdnHost: String = "ads.example./citrus/",
    @SerializedName(
        "scrivito_image_cdn_prefix"
    ) var scrivitoImageCdnPrefix: String = "/SCRIVITO_TENANT_ID",
    @SerializedName(
        "scrivito_preview_cdn_host"
    ) var scrivitoPreviewCdnHost: String = "preview-cdn.scrvt.com",
    @SerializedName(
        "scrivito_image_cdn_hosts"
    ) var scrivitoImageCdnHosts: List<String> = AppUrls.SCRIVITO_IMAGE_CDN_HOSTS,
    @SerializedName(
        "product_image_cdn_hosts"
    ) var productImageCdnHosts: List<String> = AppUrls.PRODUCT_IMAGE_CDN_HOSTS,

    /**
     * Notification channel ID for promotional pushes.
     */
    @SerializedName(
        "notification_channel_id_promotions"
    ) var notificationChannelIdPromotions: String? = ("push_" + PushTools.getPromotionsLabel())
        .replace(Regex(" "), "_")
        .uppercase(Locale.getDefault()),

    /**
     * Notification channel ID for order update pushes.
     */
    @SerializedName(
        "notification_channel_id_transaction_push"
    ) var notificationChannelIdTransaction: String? = ("push_" + PushTools.getPushOrderUpdatesLabel())
        .replace(Regex(" "), "_")
        .uppercase(Locale.getDefault()),

    /**
     * Oldest supported Android build number.
     */
    @SerializedName(
        "oldest_supported_build_number_android"
    ) var oldestSupportedVersion: Int? = 0,

    @SerializedName("forced_upgrade_title") var forcedUpgradeTitle: String? = "Hey friend",
    @SerializedName("forced_upgrade_copy") var forcedUpgradeCopy: String? = "Our engineers told us that you need to upgrade to the latest version of the app or head to exampleshop.example to continue using ExampleShop. They used a bunch of words we couldn\u2019t understand (something about \"better UX\" and \"new features\") but they looked pretty serious while saying it, so we guess it\u2019s legit.",

    @SerializedName("ab_tests") var abTests: AbTests? = null,
    @SerializedName("onboarding_farewell_header") var onboardingFarewellHeader: String? = null,
    @SerializedName("onboarding_farewell_body") var onboardingFarewellBody: String? = null,
    @SerializedName("onboarding_farewell_cta_text") var onboardingFarewellCtaText: String? = null,
    @SerializedName("onboarding_farewell_cta_url") var onboardingFarewellCtaUrl: String? = null,
    @SerializedName("group") var group: String? = "",
    @SerializedName("client_ip_address") var clientIpAddress: String = "",
    @SerializedName("promo_code_restricted_states") var promoCodeRestrictedStates: List<String> = listOf("CT", "HI", "MO", "NE", "OH", "OK", "PA"),
    @SerializedName("privacy_states_info") var privacyStatesInfo: Array<PrivacyInfo> = emptyArray(),
    @SerializedName("catalog_items_per_page") var catalogItemsPerPage: Int = 10,
    @SerializedName("gifting_collections") var giftingCollections: List<GiftCollection> = emptyList(),
    @SerializedName("related_categories_limit") var relatedCategoriesLimit: Int = 5,
    @SerializedName("category_view_all_behavior") var categoryViewAllBehavior: CategoryViewAllBehavior? = CategoryViewAllBehavior(),
    @SerializedName("category_sections_limit") var categorySectionsLimit: Int? = 4,
    @SerializedName("category_tiles_limit") var categoryTilesLimit: Int? = 8,
    @SerializedName("browse_category_tiles_limit") var browseCategoryTilesLimit: Int? = 5,
    @SerializedName("recent_search_limit") var recentSearchLimit: Int? = 5,
    @SerializedName("voysis_card_browse_page") var voysisCardBrowsePage: Int = 3,

    /* -- shelves -- */
    @SerializedName("shelves_per_page") var shelvesPerPage : Int ?= 5,
    @SerializedName("catalog_items_per_shelf") var catalogItemsPerShelf : Int ?= 12,
    @SerializedName("max_catalog_items_per_shelf") var maxCatalogItemsPerShelf : Int ?= 24,

    /**
     * Control display of the COVID-19 in-app alert.
     */
    @SerializedName(
        "display_app_alert_covid19"
    ) var covid19Displayable: Boolean? = false,
    @SerializedName(
        "app_alert_covid19_copy"
    ) var covid19copy: String? = "Ensuring safe deliveries. An update on COVID-19. Learn more.",

    @SerializedName("use_native_zendesk")
    var useNativeZendesk: Boolean = false,

    @SerializedName("hide_contact_us_account_menu")
    var hideContactUsAccountMenu: Boolean = true,

    @SerializedName("empty_search_string")
    var emptySearchString: String? = "",

    @SerializedName("health_safety_article_url")
    var healthSafetyArticleUrl: String? = "https://shop.example/article/e-f3c23fe4",

    // Config for Takeover Sleep Time
    @SerializedName("takeover_sleep_time_in_minutes") var takeoverSleepTimeInMinutes: Int = 30,

    // Home screen: the header image's width:height ratio and the titles of the 2x2 product grids
    @SerializedName("wide_image_aspect_ratio") var wideImageAspectRatio: Double? = 2.5,
    @SerializedName("home_recommended_header") var recommendedHeader: String? = "Recommended",
    @SerializedName("home_top_picks_header") var topPicksHeader: String? = "Top Picks",
    @SerializedName("home_local_header") var localHeader: String? = "Local",
    @SerializedName("home_deals_header") var dealsHeader: String? = "Deals",

    // Config for Nps Question Sleep Time
    @SerializedName("nps_question_sleep_time_in_days") var npsQuestionSleepTimeInDays: Int = 90,

    @SerializedName("zennetra_labs") var zennetraLabsConfig: ZennetraLabs.LabsConfig = ZennetraLabs.LabsConfig()

)
