package com.zennetra.Zennetra;

import java.util.Locale;

/**
 * App-wide constants: the analytics switches and the legal pages' addresses.
 */
public class Constants {

    /** Send Google Analytics events; when false they are only logged. */
    public static final boolean SEND_GA_EVENTS = FeatureFlags.ANALYTICS_ENABLED;

    /** Leave out the GA product-impression events. */
    public static final boolean BLOCK_GA_IMPRESSION_EVENTS = FeatureFlags.blockGaImpressions;

    public static String WEB_TERMS() {
        return AppUrls.getTermsUrl();
    }

    /** The terms page for the country chosen on the sign-up form. */
    public static String WEB_TERMS(Locale country) {
        return AppUrls.termsUrlFor(country);
    }

    public static String WEB_PRIVACY() {
        return AppUrls.getPrivacyUrl();
    }
}
