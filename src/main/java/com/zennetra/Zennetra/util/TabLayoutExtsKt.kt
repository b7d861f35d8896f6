/*
 * Tab navigation helpers. Selecting the next, previous or last tab does nothing when that index
 * has no tab, because getTabAt returns null.
 */
package com.zennetra.Zennetra.util

import com.google.android.material.tabs.TabLayout

fun TabLayout.isOnFirstTab() = selectedTabPosition == 0

fun TabLayout.isOnLastTab() = selectedTabPosition == tabCount - 1

fun TabLayout.selectLastTab() {
    getTabAt(tabCount - 1)?.select()
}

fun TabLayout.selectNextTab() {
    getTabAt(selectedTabPosition + 1)?.select()
}

fun TabLayout.selectPreviousTab() {
    getTabAt(selectedTabPosition - 1)?.select()
}
