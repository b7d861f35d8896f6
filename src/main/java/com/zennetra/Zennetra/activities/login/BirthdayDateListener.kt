/*
 * Writes a date chosen in the signup screen's date picker into the three birthday slots of
 * SignupActivity as zero-padded text, then refreshes that field so the new value shows.
 */
package com.zennetra.Zennetra.activities.login

import android.app.DatePickerDialog
import android.widget.DatePicker
import com.zennetra.Zennetra.browse.FieldHolder.FieldType
import java.text.DecimalFormat

class BirthdayDateListener internal constructor(private val activity: SignupActivity) : DatePickerDialog.OnDateSetListener {
    override fun onDateSet(datePicker: DatePicker?, year: Int, month: Int, day: Int) {
        // The picker's month is zero-based, so March arrives as 2 and is stored as "03".
        val formattedMonth = DecimalFormat("00").format(month + 1)
        val formattedDay = DecimalFormat("00").format(day)
        val formattedYear = DecimalFormat("0000").format(year)
        activity.apply {
            setFieldValue(FieldType.BIRTHDAY, 0, formattedMonth, "")
            setFieldValue(FieldType.BIRTHDAY, 1, formattedDay, "")
            setFieldValue(FieldType.BIRTHDAY, 2, formattedYear, "")
            refreshField(FieldType.BIRTHDAY)
        }
    }
}
