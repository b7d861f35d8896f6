/*
 * Builds the list of third-party library credits from a fixed table in which each row is a title,
 * a URL and a License kept in three parallel arrays. getLibraries reads the arrays by shared
 * index. The string and License constants only supply values. The arrays decide which rows appear
 * and in what order, and that order differs from the order in which the constants are declared.
 * Each call wraps every row in a fresh Library object, and the table itself never changes after
 * class loading.
 */
package com.zennetra.Zennetra.util;

import java.util.ArrayList;
import java.util.List;

import com.marcoscg.licenser.Library;
import com.marcoscg.licenser.License;

/**
 * Static table of third-party libraries. Each library is a title, a URL and a License held at the
 * same index in three parallel arrays.
 */
public class Licenses {
    /**
     * Nothing links a title constant to its URL constant except that both sit at the same position
     * in TITLES and URLS. Moving one of a pair without the other shifts every later row.
     */
    private static final String LICENSE_ANDROID_SUPPORT_TITLE = "Android Support Library";
    private static final String LICENSE_ANDROID_SUPPORT_URL =
            "https://developer.android.com/topic/libraries/support-library/index.html";
    private static final String LICENSE_APACHE_COMMONS_TITLE = "Apache Commons IO";
    private static final String LICENSE_APACHE_COMMONS_URL = "https://commons.apache.org/proper/commons-io/";
    private static final String LICENSE_BRAINTREE_TITLE = "Braintree";
    private static final String LICENSE_BRAINTREE_URL = "https://github.com/braintree/braintree_android";
    private static final String LICENSE_CARDIO_TITLE = "card.io SDK";
    private static final String LICENSE_CARDIO_URL = "https://github.com/card-io/card.io-Android-SDK";
    private static final String LICENSE_DIALOGSHEET_TITLE = "DialogSheet";
    private static final String LICENSE_FIREBASE_TITLE = "Google Firebase";
    private static final String LICENSE_EXP_TEXTVIEW_TITLE = "ExpandableTextView";
    private static final String LICENSE_EXP_TEXTVIEW_URL = "https://github.com/Blogcat/Android-ExpandableTextView";
    /**
     * URLS uses this constant in its last slot, so this is the URL paired with the DialogSheet
     * title and license at index 17.
     */
    private static final String LICENSE_FLASHBAR_URL =
            "https://github.com/marcoscgdev/DialogSheet";
    private static final String LICENSE_FLIPBOARD_BOTTOMSHEET_TITLE = "Flipboard Bottomsheet";
    private static final String LICENSE_FLIPBOARD_BOTTOMSHEET_URL = "https://github.com/Flipboard/bottomsheet";
    private static final String LICENSE_FRAGNAV_TITLE = "FragNav";
    private static final String LICENSE_FRAGNAV_URL = "https://github.com/ncapdevi/FragNav";
    /**
     * This URL is declared away from its title, but LICENSE_FIREBASE_TITLE and this URL both sit
     * at index 7 of their arrays, which is what pairs them.
     */
    private static final String LICENSE_FIREBASE_URL =
            "https://www.firebase.com/terms/terms-of-service.html";
    private static final String LICENSE_GMS_TITLE = "Google Mobile Services";
    private static final String LICENSE_GMS_URL = "https://www.android.com/gms/";
    private static final String LICENSE_GSON_TITLE = "Google GSON";
    private static final String LICENSE_GSON_URL = "https://github.com/google/gson";
    private static final String LICENSE_KOTLIN_TITLE = "Jetbrains Kotlin";
    private static final String LICENSE_KOTLIN_URL = "https://github.com/JetBrains/kotlin/tree/master/license";
    private static final String LICENSE_LICENSER_TITLE = "Licenser";
    private static final String LICENSE_LICENSER_URL = "https://github.com/marcoscgdev/Licenser";
    private static final String LICENSE_VIEWTOOLTIP_TITLE = "ViewToolTip";
    private static final String LICENSE_VIEWTOOLTIP_URL = "https://github.com/florent37/ViewTooltip";
    private static final String LICENSE_OTTO_TITLE = "Square Otto";
    private static final String LICENSE_OTTO_URL = "https://square.github.io/otto/";
    private static final String LICENSE_PICASSO_TITLE = "Square Picasso";
    private static final String LICENSE_PICASSO_URL = "https://github.com/square/picasso";
    private static final String LICENSE_TAPTARGETVIEW_TITLE = "TapTargetView";
    private static final String LICENSE_TAPTARGETVIEW_URL = "https://github.com/KeepSafe/TapTargetView";
    private static final String LICENSE_VOLLEY_TITLE = "Google Volley";
    private static final String LICENSE_VOLLEY_URL = "https://github.com/google/volley";

    /**
     * These are built once when the class loads. Every list returned by getLibraries shares these
     * same License instances.
     */
    private static final License LICENSE_ANDROID_SUPPORT_LICENSE = License.APACHE2;
    /**
     * Most rows use License.APACHE2. Only Braintree, card.io, DialogSheet and Licenser use
     * License.MIT. Each value is reached through the LICENSES array at the same index as its
     * title, not by name.
     */
    private static final License LICENSE_APACHE_COMMONS_LICENSE = License.APACHE2;
    private static final License LICENSE_BRAINTREE_LICENSE = License.MIT;
    private static final License LICENSE_CARDIO_LICENSE = License.MIT;
    private static final License LICENSE_DIALOGSHEET_LICENSE = License.MIT;
    private static final License LICENSE_EXP_TEXTVIEW_LICENSE = License.APACHE2;
    private static final License LICENSE_FLIPBOARD_BOTTOMSHEET_LICENSE = License.APACHE2;
    private static final License LICENSE_FRAGNAV_LICENSE = License.APACHE2;
    private static final License LICENSE_FIREBASE_LICENSE = License.APACHE2;
    private static final License LICENSE_GMS_LICENSE = License.APACHE2;
    private static final License LICENSE_GSON_LICENSE = License.APACHE2;
    private static final License LICENSE_KOTLIN_LICENSE = License.APACHE2;
    private static final License LICENSE_LICENSER_LICENSE = License.MIT;
    private static final License LICENSE_VIEWTOOLTIP_LICENSE = License.APACHE2;
    private static final License LICENSE_OTTO_LICENSE = License.APACHE2;
    private static final License LICENSE_PICASSO_LICENSE = License.APACHE2;
    private static final License LICENSE_TAPTARGETVIEW_LICENSE = License.APACHE2;
    private static final License LICENSE_VOLLEY_LICENSE = License.APACHE2;

    /**
     * Sets the row order of the whole table: index i of TITLES, URLS and LICENSES together forms
     * one library. getLibraries emits the rows in this order, from Android Support Library at
     * index 0 to DialogSheet at index 17, and all three arrays hold 18 entries.
     */
    private static final String[] TITLES = {
            LICENSE_ANDROID_SUPPORT_TITLE,
            LICENSE_APACHE_COMMONS_TITLE,
            LICENSE_BRAINTREE_TITLE,
            LICENSE_CARDIO_TITLE,
            LICENSE_EXP_TEXTVIEW_TITLE,
            LICENSE_FLIPBOARD_BOTTOMSHEET_TITLE,
            LICENSE_FRAGNAV_TITLE,
            LICENSE_FIREBASE_TITLE,
            LICENSE_GSON_TITLE,
            LICENSE_GMS_TITLE,
            LICENSE_VOLLEY_TITLE,
            LICENSE_KOTLIN_TITLE,
            LICENSE_LICENSER_TITLE,
            LICENSE_VIEWTOOLTIP_TITLE,
            LICENSE_OTTO_TITLE,
            LICENSE_PICASSO_TITLE,
            LICENSE_TAPTARGETVIEW_TITLE,
            LICENSE_DIALOGSHEET_TITLE
    };

    /**
     * URLs must follow exactly the TITLES order. A URL placed one slot off would be shown beside
     * the wrong library without any error, because nothing checks the pairing.
     */
    private static final String[] URLS = {
            LICENSE_ANDROID_SUPPORT_URL,
            LICENSE_APACHE_COMMONS_URL,
            LICENSE_BRAINTREE_URL,
            LICENSE_CARDIO_URL,
            LICENSE_EXP_TEXTVIEW_URL,
            LICENSE_FLIPBOARD_BOTTOMSHEET_URL,
            LICENSE_FRAGNAV_URL,
            LICENSE_FIREBASE_URL,
            LICENSE_GSON_URL,
            LICENSE_GMS_URL,
            LICENSE_VOLLEY_URL,
            LICENSE_KOTLIN_URL,
            LICENSE_LICENSER_URL,
            LICENSE_VIEWTOOLTIP_URL,
            LICENSE_OTTO_URL,
            LICENSE_PICASSO_URL,
            LICENSE_TAPTARGETVIEW_URL,
            LICENSE_FLASHBAR_URL
    };

    /**
     * The same ordering rule applies here to licenses. For example, index 2 pairs the Braintree
     * title with its URL and License.MIT.
     */
    private static final License[] LICENSES = {
            LICENSE_ANDROID_SUPPORT_LICENSE,
            LICENSE_APACHE_COMMONS_LICENSE,
            LICENSE_BRAINTREE_LICENSE,
            LICENSE_CARDIO_LICENSE,
            LICENSE_EXP_TEXTVIEW_LICENSE,
            LICENSE_FLIPBOARD_BOTTOMSHEET_LICENSE,
            LICENSE_FRAGNAV_LICENSE,
            LICENSE_FIREBASE_LICENSE,
            LICENSE_GSON_LICENSE,
            LICENSE_GMS_LICENSE,
            LICENSE_VOLLEY_LICENSE,
            LICENSE_KOTLIN_LICENSE,
            LICENSE_LICENSER_LICENSE,
            LICENSE_VIEWTOOLTIP_LICENSE,
            LICENSE_OTTO_LICENSE,
            LICENSE_PICASSO_LICENSE,
            LICENSE_TAPTARGETVIEW_LICENSE,
            LICENSE_DIALOGSHEET_LICENSE
    };

    /**
     * The loop length comes from TITLES alone. If URLS or LICENSES were shorter, getLibraries
     * would throw ArrayIndexOutOfBoundsException at the first missing index, and extra entries in
     * a longer array would be ignored.
     */
    private static final int NUM_LIBRARIES = TITLES.length;

    /**
     * Builds a new list on every call, one Library per library in TITLES order, so callers can change
     * the list without touching the table.
     */
    public static List<Library> getLibraries(){
        List<Library> librariesList = new ArrayList<>();
        // With 18 rows, i runs from 0 to 17. At i = 17 the loop reads the DialogSheet title, the
        // URL in LICENSE_FLASHBAR_URL and License.MIT.
        for(int i=0;i<NUM_LIBRARIES;i++){
            Library library = new Library(TITLES[i],URLS[i],LICENSES[i]);
            librariesList.add(library);
        }
        // Unless an array is too short, the result has NUM_LIBRARIES entries in TITLES order and
        // is never null.
        return librariesList;
    }
}
