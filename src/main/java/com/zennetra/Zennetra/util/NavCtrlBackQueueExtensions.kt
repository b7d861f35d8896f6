/*
 * Inspects a navigation back stack, treating entries whose destination id is in rootDestIds as
 * roots and all others as branch entries. containsBranch simply reports whether getLastBranch
 * finds an entry.
 */
package com.zennetra.Zennetra.util

import androidx.navigation.NavBackStackEntry

fun ArrayDeque<NavBackStackEntry>.containsBranch(rootDestIds: Set<Int>) =
  getLastBranch(rootDestIds) != null

fun ArrayDeque<NavBackStackEntry>.findRootDestIdByBranchId(
  branchDestId: Int,
  rootDestIds: Set<Int>
): Int {
  return with(toList()) {
    val indexOfBranchDestId = indexOf(firstOrNull { it.destination.id == branchDestId })
    // A match at index 0, or no match (-1), scans forward from the bottom. Otherwise the scan runs
    // down from the match, so [R1, X, R2, B] with branch B yields R2. With no root present, the
    // result is -1.
    for (i in (if (indexOfBranchDestId > 0) indexOfBranchDestId downTo 0 else 0 until size)) {
      val destId = get(i).destination.id
      if (rootDestIds.contains(destId)) return destId
    }
    -1
  }
}

fun ArrayDeque<NavBackStackEntry>.getLastBranch(rootDestIds: Set<Int>): NavBackStackEntry? {
  return with(toList()) {
    for (i in indices.reversed()) {
      // The top entry is never returned. For [A(root), B, C(root), D], the scan skips D and C and
      // returns B.
      if (i < size - 1 && !rootDestIds.contains(get(i).destination.id)) return get(i)
    }
    null
  }
}
