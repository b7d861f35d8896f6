/*
 * Single-method callback that receives the category the user picked, as a SelectedCategory.
 */
package com.zennetra.Zennetra.activities.main.browse;

public interface CategorySelectionListener {
    void onCategorySelected(SelectedCategory category);
}
