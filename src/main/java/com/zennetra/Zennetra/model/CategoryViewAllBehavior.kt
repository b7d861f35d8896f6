/*
 * Holds two integer lists read from the JSON keys expands and new_screen, each with a default
 * value.
 */
package com.zennetra.Zennetra.model

import com.google.gson.annotations.SerializedName
import java.util.Arrays

data class CategoryViewAllBehavior(
        @SerializedName("expands") val expands: List<Int> = Arrays.asList(3, 4, 7, 8),
        @SerializedName("new_screen") val newScreens: List<Int> = Arrays.asList(5)
)
