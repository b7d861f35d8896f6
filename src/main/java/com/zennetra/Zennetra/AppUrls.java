package com.zennetra.Zennetra;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class AppUrls
{
    public static final List<String> DRIVITO_HOSTS = Arrays.asList(
            "media0.cdn.example",
            "media1.cdn.example",
            "media2.cdn.example",
            "media3.cdn.example"
    );

    public static final List<String> PRODUCT_HOSTS = Arrays.asList(
            "products0.cdn.example",
            "products1.cdn.example",
            "products2.cdn.example",
            "products3.cdn.example"
    );

    /** The CDN hosts of content (Scrivito) images: the media hosts above. */
    public static final List<String> SCRIVITO_IMAGE_CDN_HOSTS = DRIVITO_HOSTS;

    /** The CDN hosts of product images: the product hosts above. */
    public static final List<String> PRODUCT_IMAGE_CDN_HOSTS = PRODUCT_HOSTS;

    public static String RES_AUTO_NAMESPACE = "http://schemas.android.com/apk/res-auto";

    /**
     * Base of the app's REST and GraphQL services, ending in "/": the one setting every network
     * client reads. Tests and the start set it through the system property "zennetra.api.url"
     * (e.g. http://127.0.0.1:PORT/) or by assigning this field.
     */
    public static String API_BASE_URL = System.getProperty("zennetra.api.url", "https://api.shop.example/");

    public static String getPrivacyUrl()
    {
        return privacyUrlFor(Locale.getDefault());
    }

    /**
     * Only an exact match with Locale.CANADA (en_CA) selects the CA page; fr_CA and every other
     * locale fall back to US.
     */
    public static String privacyUrlFor(Locale locale)
    {
        if (locale.equals(Locale.CANADA))
        {
            return "https://shop.example/privacy/CA?label=android";
        }
        return "https://shop.example/privacy/US?label=android";
    }

    public static String getTermsUrl()
    {
        return termsUrlFor(Locale.getDefault());
    }

    /**
     * Uses the same locale rule as privacyUrlFor; keep the two in step.
     */
    public static String termsUrlFor(Locale locale)
    {
        if (locale.equals(Locale.CANADA))
        {
            return "https://shop.example/terms/CA?label=android";
        }
        return "https://shop.example/terms/US?label=android";
    }

    public static String WEB_TERMS()
    {
        return getTermsUrl();
    }

    public static String WEB_PRIVACY()
    {
        return getPrivacyUrl();
    }
}
