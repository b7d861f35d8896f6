/*
 * Lists destination labels in back-stack order, using an empty string for unlabelled destinations.
 */
package com.zennetra.Zennetra.util

import androidx.navigation.NavController

fun NavController.fragmentNames(): List<CharSequence> =
  backStack.map { it.destination.label ?: "" }
