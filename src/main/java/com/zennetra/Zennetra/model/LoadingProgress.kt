/*
 * A Parcelable with no fields. writeToParcel puts a single int into the parcel, and
 * createFromParcel reads that int and throws it away before returning a new instance.
 */
package com.zennetra.Zennetra.model

import android.os.Parcel
import android.os.Parcelable

class LoadingProgress : Parcelable {
  override fun writeToParcel(out: Parcel, flag: Int) {
    out.run {
      writeInt(1)
    }
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<LoadingProgress> = object : Parcelable.Creator<LoadingProgress> {
      override fun createFromParcel(inParcel: Parcel): LoadingProgress {
        // Consume the placeholder value written by writeToParcel
        inParcel.readInt()
        return LoadingProgress()
      }

      override fun newArray(size: Int): Array<LoadingProgress?> {
        return arrayOfNulls(size)
      }

    }
  }
}
