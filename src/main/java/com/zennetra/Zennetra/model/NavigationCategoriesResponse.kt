/*
 * Gson reads the navigation_categories JSON array into this list of PersonalizedCategory items.
 */
package com.zennetra.Zennetra.model

import com.google.gson.annotations.SerializedName

data class NavigationCategoriesResponse(
        @SerializedName("navigation_categories") val navigationCategories: List<PersonalizedCategory>
)
