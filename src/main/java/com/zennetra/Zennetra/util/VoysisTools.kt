/*
 * Produces random spoken-query suggestions by filling string-resource templates with values drawn
 * from fixed lists of drink categories, brands, regions and prices, and reads Voysis
 * StreamResponse objects to decide whether they carry usable search terms and to pull out the
 * user's query and the reply text. All state lives in the companion object: one shared Random
 * drives every random getter, and each getter read draws afresh, so two reads of the same property
 * can differ. The response helpers first check App's Voysis flag and return false or an empty
 * string when it is off. A RecyclerView holder inflates the voice card and routes taps either to
 * the flashbar on the fragment's activity or to VoysisInfoActivity.
 */
package com.zennetra.Zennetra.util

import android.content.Context
import android.content.Intent
import androidx.cardview.widget.CardView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.activities.main.VoysisInfoActivity
import com.zennetra.Zennetra.activities.main.tabs.BaseFragment
import com.zennetra.Zennetra.holders.ZennetraBaseRecyclerViewHolder
import com.google.gson.internal.LinkedTreeMap
import com.voysis.model.response.StreamResponse

import java.util.Random

class VoysisTools {

    companion object {
        val TAG = VoysisTools::class.java.name
        /**
         * Single generator shared by every random getter below; nothing reseeds it, so sequences
         * are not reproducible between runs.
         */
        val RANDOM = Random()

        /**
         * Pool of template resource ids that generateRequestSuggestion picks from when no template
         * is forced; each entry must also have a branch in its when, or it falls through to the
         * plain category template.
         */
        val hints = listOf(
            R.string.voysis_hint_category,
            R.string.voysis_hint_category_between_price,
            R.string.voysis_hint_category_sort_alpha,
            R.string.voysis_hint_category_sort_alpha,
            R.string.voysis_hint_have_brand,
            R.string.voysis_hint_find_brand,
            R.string.voysis_hint_wine_from_region,
            R.string.voysis_hint_region_adj_category,
            R.string.voysis_hint_cheapest_category,
            R.string.voysis_hint_expensive_category,
            R.string.voysis_hint_category_under_price
        )

        /**
         * Must hold at least two distinct values, or randomPriceRange loops forever waiting for a
         * second different price.
         */
        val prices = listOf(
            5,
            10,
            20,
            30,
            50,
            75,
            100
        )

        val categories = listOf(
            "beer",
            "wine",
            "liquor",
            "lager",
            "IPA",
            "cider",
            "pilsner",
            "stout",
            "wheat ale",
            "white wine",
            "rosé wine",
            "red wine",
            "sparkling wine",
            "Champagne",
            "Sauvignon blanc",
            "Cabernet Sauvignon",
            "vodka",
            "tequila",
            "whiskey",
            "rum",
            "liqueur",
            "gin"
        )

        val brands = listOf(
            "Tito's",
            "Bota Box",
            "Veuve Clicquot",
            "Bud Light",
            "Budweiser",
            "Bulleit",
            "Oyster Bay",
            "Smirnoff",
            "Josh Cellars",
            "La Marca",
            "Johnnie Walker",
            "Svedka",
            "Barefoot",
            "Corona",
            "Jameson",
            "Jack Daniel's",
            "Downeast Cider"
        )

        val region_names = listOf(
            "the United States",
            "California",
            "Massachusetts",
            "New York",
            "Kentucky",
            "Oregon",
            "Washington",
            "Colorado",
            "Maine",
            "Vermont",
            "Texas",
            "France",
            "Italy",
            "Scotland",
            "Mexico",
            "Spain",
            "Australia",
            "Argentina",
            "Germany",
            "Portugal",
            "Chile",
            "Belgium",
            "Japan",
            "Canada",
            "Ireland",
            "New Zealand",
            "South Africa",
            "England"
        )

        val region_adjectives = listOf(
            "American",
            "Californian",
            "French",
            "Italian",
            "Scottish",
            "Mexican",
            "Spanish",
            "Australian",
            "Argentinian",
            "German",
            "Portuguese",
            "Chilean",
            "Belgian",
            "Japanese",
            "Canadian",
            "Irish",
            "New Zealand",
            "South African"
        )

        /**
         * Each read indexes with nextInt(size), which stays within 0 until size - 1, so it never
         * goes out of bounds as long as the list is not empty.
         */
        val randomCategory: String
            get() = categories[RANDOM.nextInt(categories.size)]

        val randomBrand: String
            get() = brands[RANDOM.nextInt(brands.size)]

        /**
         * Randomly picks one of two phrasings, for example "French gin" or "gin from France";
         * adjective and region name are drawn independently of the category.
         */
        val randomRegion: String
            get() = if (RANDOM.nextBoolean()) {
                "$randomRegionAdjective $randomCategory"
            } else {
                "$randomCategory from $randomRegionName"
            }
        val randomRegionName: String
            get() = region_names[RANDOM.nextInt(region_names.size)]

        val randomRegionAdjective: String
            get() = region_adjectives[RANDOM.nextInt(region_adjectives.size)]

        val randomPrice: Int
            get() = prices[RANDOM.nextInt(prices.size)]

        // Two distinct random prices, formatted as "$low-$high"
        val randomPriceRange: String
            get() {
                // Redraws the second price until it differs; with one = 50 and a later draw of two
                // = 10 the result is "$10-$50".
                val one = randomPrice
                var two = randomPrice
                while (one == two) {
                    two = randomPrice
                }
                return "$" + Math.min(one, two) + "-$" + Math.max(one, two)
            }

        const val ERROR_TIME_MS = 4000


        /**
         * A nonzero justOne is taken as a template resource id and used directly, while 0 means
         * pick one at random from hints. Every branch reads the random getters at call time, so
         * two calls with the same template still give different text.
         */
        fun generateRequestSuggestion(context: Context, justOne: Int=0): String {
            var hint = justOne
            if (justOne==0) {
                hint = hints[RANDOM.nextInt(hints.size)]
            }
            return when (hint) {

                R.string.voysis_hint_find_brand -> {
                    context.getString(R.string.voysis_hint_find_brand, randomBrand)
                }
                R.string.voysis_hint_have_brand -> {
                    context.getString(R.string.voysis_hint_have_brand, randomBrand)
                }
                R.string.voysis_hint_wine_from_region -> {
                    context.getString(R.string.voysis_hint_wine_from_region, randomRegionName)
                }
                R.string.voysis_hint_region_adj_category -> {
                    context.getString(R.string.voysis_hint_region_adj_category, randomRegionAdjective, randomCategory)
                }
                R.string.voysis_hint_category_between_price -> {
                    context.getString(R.string.voysis_hint_category_between_price, randomCategory, randomPriceRange)
                }
                R.string.voysis_hint_cheapest_category -> {
                    context.getString(R.string.voysis_hint_cheapest_category, randomCategory)
                }
                R.string.voysis_hint_expensive_category -> {
                    context.getString(R.string.voysis_hint_expensive_category, randomCategory)
                }
                R.string.voysis_hint_category_under_price -> {
                    context.getString(R.string.voysis_hint_category_under_price, randomCategory, randomPrice)
                }
                R.string.voysis_hint_category_sort_alpha -> {
                    context.getString(R.string.voysis_hint_category_sort_alpha, randomCategory)
                }
                R.string.voysis_hint_category -> {
                    context.getString(R.string.voysis_hint_category, randomCategory)
                }
                else -> context.getString(R.string.voysis_hint_category, randomCategory)
            }

        }


        /**
         * Returns true as soon as the context map has a non-empty "keywords" list, or an
         * "attributes" map with at least one entry whose key and value list are both non-empty;
         * any other key is ignored, and a null or empty context gives false.
         */
        fun isActionableResponse(response: StreamResponse):Boolean {
            if (!App.get().isVoysisEnabled())
                return false

            Log.d(TAG, response.toString())

            val context = response.context
            if (context!=null && context.isNotEmpty()) {

                for ((k, v) in context) {
                    when (k) {
                        "keywords" -> {
                            // Assumes the parsed JSON gave a list of strings for this key; the
                            // cast is unchecked, so the element type is not verified here.
                            if (Tools.notEmpty(v as List<String>))
                                return true
                        }
                        "attributes" -> {
                            // Attributes arrive as a Gson LinkedTreeMap from attribute name to a
                            // list of values; the cast lets the following loop destructure its
                            // entries.
                            v as LinkedTreeMap<String,List<String>>
                            for ((k2, v2) in v) {
                                if (Tools.notEmpty(k2) && Tools.notEmpty(v2)) {
                                    return true
                                }
                            }

                        }
                    }
                }
            }
            return false
        }

        /**
         * Gives the recognised text of the user's spoken query, or an empty string when Voysis is
         * disabled or the response has no non-empty text query.
         */
        fun extractUserRequest(response: StreamResponse): String {
            if (!App.get().isVoysisEnabled())
                return ""

            Log.d(TAG, response.toString())

            if (response.textQuery!=null && Tools.notEmpty(response.textQuery?.text)) {
                return response.textQuery?.text!!
            }

            return ""
        }

        /**
         * Same pattern as extractUserRequest, but reads the assistant's reply text instead of the
         * user's query.
         */
        fun extractVoysisReply(response: StreamResponse): String {
            if (!App.get().isVoysisEnabled())
                return ""

            Log.d(TAG, response.toString())

            if (response.reply!=null && Tools.notEmpty(response.reply?.text)) {
                return response.reply?.text!!
            }

            return ""
        }

        fun voiceSearchViewHolder(fragment: BaseFragment): vhVoiceSearch {
            // Inflates with a null parent and attachToRoot false, so the view is not attached here
            // and the RecyclerView attaches it later; layout params from the parent are not
            // applied while inflating.
            val item = LayoutInflater.from(fragment.mActivity).inflate(R.layout.voysis_card, null, false)
            return vhVoiceSearch(fragment, item)
        }

        /**
         * Delegates to the hosting activity, so mActivity must already be set on the fragment when
         * the card is tapped.
         */
        fun voysisClick(fragment: BaseFragment) {
            fragment.mActivity.showVoysisFlashbar(fragment)
        }

        fun voysisInfo(fragment: BaseFragment) {
            fragment.startActivity(Intent(fragment.mActivity, VoysisInfoActivity::class.java))
        }

        /**
         * Listens for clicks on both the whole card and the help button, and onClick tells them
         * apart by view id.
         */
        class vhVoiceSearch(val fragment: BaseFragment, itemView: View) : ZennetraBaseRecyclerViewHolder(itemView), View.OnClickListener {
            val card: CardView = itemView.findViewById(R.id.v4_search_voice_card)
            val text: TextView = itemView.findViewById(R.id.v4_search_voice_card_subtitle)
            val info: ImageButton = itemView.findViewById(R.id.v4_search_voice_help)
            init {
                card.setOnClickListener(this)
                info.setOnClickListener(this)
            }
            override fun onClick(view: View) {
                // Taps on views other than the card or the help button match no branch and are
                // ignored.
                when (view.id) {
                    R.id.v4_search_voice_card -> voysisClick(fragment)
                    R.id.v4_search_voice_help -> voysisInfo(fragment)
                }
            }
        }
        class VoiceSearchCard

    }
}
