/*
 * Value holder pairing a collection id with whether it is randomized.
 */
package com.zennetra.Zennetra.repository

data class PelreTroUi(val collectionId: Int, val isRandomized: Boolean)
