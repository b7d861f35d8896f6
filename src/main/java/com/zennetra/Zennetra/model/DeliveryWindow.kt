/*
 * Models a selectable delivery window whose label is a comma-separated description and whose value
 * is a timestamp, and makes it parcelable. getLabels splits the label and parses the value to
 * build a Labels record of day, date, time and a tracking date. It returns null when the value
 * does not parse or the label has too few parts. The nullable status is parcelled as a presence
 * int followed by a 0/1 value.
 */
package com.zennetra.Zennetra.model

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import com.google.gson.annotations.SerializedName
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

data class DeliveryWindow(
        @SerializedName("label")        var label: String?,
        @SerializedName("value")        var value: String?,
        @SerializedName("status")       var status: Boolean? = false): Parcelable {

    fun getLabels(): Labels? {
        try {
            val format = SimpleDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ss", Locale.getDefault())
            // A null label gives an empty array, so window[0] throws an IndexOutOfBoundsException
            // subclass. That exception is caught below, and the method returns null.
            val window = label?.split(",".toRegex())?.dropLastWhile { it.isEmpty() }?.toTypedArray() ?: arrayOf()
            val day = window[0].trim()
            // parse throws ParseException when the text does not match the pattern. A null value
            // is parsed as an empty string, so it fails the same way.
            format.parse(value ?: "")?.let {
                val cal = Calendar.getInstance()
                cal.time = it
                var date: String
                var time: String
                // For a "Today" or "Tomorrow" label, the date comes from the parsed value as a
                // short month and day, and the time is the second part. Any other label must
                // supply the date and time itself as its second and third parts.
                if (day.equals("today", true) || day.equals("tomorrow", true)) {
                    date = SimpleDateFormat("MMM dd", Locale.getDefault()).format(cal.time)
                    time = window[1].trim()
                } else {
                    date = window[1].trim()
                    time = window[2].trim()
                }

                var tracking: String
                try {
                    // 'yyyy' is the calendar year ('YYYY', the week-based year, is wrong around
                    // New Year).
                    tracking = SimpleDateFormat("MM-dd-yyyy", Locale.getDefault()).format(cal.time)
                } catch (e: IllegalArgumentException) {
                    Log.e("DeliveryWindow", e.toString())
                    tracking = SimpleDateFormat("MM-dd-yyyy", Locale.getDefault()).format(cal.time)
                }

                return Labels(day, date, time, tracking)
            }
        } catch (e: ParseException) {
            e.printStackTrace()
        } catch (e: IndexOutOfBoundsException) {
            e.printStackTrace()
        }

        return null
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(label)
        parcel.writeString(value)

        if (status == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The flag is written only after the presence marker, so null, false and true each
            // round-trip distinctly.
            parcel.writeInt(if (status == true) 1 else 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DeliveryWindow> {
        override fun createFromParcel(parcel: Parcel): DeliveryWindow {
            return DeliveryWindow(
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<DeliveryWindow?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * The strings are trimmed label parts, except date in the today/tomorrow case and tracking,
     * which are formatted from the parsed value.
     */
    data class Labels(val day: String, val date: String, val time: String, val tracking: String)
}
