/*
 * Holds mutable static switches read across the app: fields without an initializer start false,
 * the others start true. Extending AppUrls makes its URL constants and helpers reachable through
 * FeatureFlags as well. Any code can assign these fields at runtime, so a flag's value depends on
 * what ran before it is read.
 */
package com.zennetra.Zennetra;

public class FeatureFlags extends AppUrls {

    public static boolean featureTaggingEnabled =true;
    public static boolean debugFeaturesEnabled;
    public static boolean betaFeaturesEnabled;


    public static boolean regionGateEnabled = true;
    public static boolean returningUserFeatureEnabled = true;
    public static boolean globalFeatureEnabled = true;

    public static boolean productGateEnabled;
    public static boolean experimentalFeatureEnabled;
    public static boolean testFeatureEnabled;

    public static boolean labsForAllUsers;
    public static boolean ANALYTICS_ENABLED = true;
    public static boolean blockGaImpressions;
    public static boolean skipLaunch;
    public static boolean keepComingSoonOpen;

    // SDKs this build runs without (stand-ins); off unless code or a test turns them on.
    public static boolean appseeEnabled;
    public static boolean appsFlyerEnabled;
    public static boolean emarsysEngageEnabled;
    public static boolean emarsysPredictEnabled;
}
