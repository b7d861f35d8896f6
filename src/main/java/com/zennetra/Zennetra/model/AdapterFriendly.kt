package com.zennetra.Zennetra.model

import android.os.Parcelable

/**
 * Base of the rows that one adapter list mixes (headers, items, loading rows). Each row is
 * Parcelable so that the list can be kept in a Bundle; subclasses write their own fields.
 */
abstract class AdapterFriendly : Parcelable
