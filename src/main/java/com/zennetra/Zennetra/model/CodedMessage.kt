/*
 * Pairs an integer code with an optional message and optional MessageDetails, and makes the whole
 * object parcelable. The details are written in their own Parcel format behind a presence flag.
 */
package com.zennetra.Zennetra.model

import android.os.Parcel
import android.os.Parcelable

data class CodedMessage (
    val code: Int,
    val message: String?,
    val details: MessageDetails?

) : Parcelable {

    companion object {

        const val QUANTITY_ADJUSTED = 210

        @JvmField
        val CREATOR: Parcelable.Creator<CodedMessage> = object : Parcelable.Creator<CodedMessage> {
            override fun createFromParcel(input: Parcel): CodedMessage {
                // Reads the code, the message, then the flag. Only a non-zero flag hands the
                // remaining data to MessageDetails.CREATOR.
                return CodedMessage(
                    input.readInt(),
                    input.readString(),
                    if (input.readInt() == 0) null else MessageDetails.CREATOR.createFromParcel(input)
                )
            }

            override fun newArray(size: Int): Array<CodedMessage?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(code)
        out.writeString(message)
        // Writes 0 when details are absent, or 1 before delegating to them, which is the flag that
        // createFromParcel checks.
        if (details == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            details.writeToParcel(out, flags)
        }
    }
}
