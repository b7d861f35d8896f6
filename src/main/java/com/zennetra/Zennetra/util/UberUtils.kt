/*
 * Works out which Uber modal state to show and how many days an Uber account has been linked.
 */
package com.zennetra.Zennetra.util

import com.zennetra.Zennetra.model.User
import com.zennetra.Zennetra.util.UberOneModalUi.ACCOUNT_LINKED_NO_UBER_ONE
import com.zennetra.Zennetra.util.UberOneModalUi.ACCOUNT_LINKED_UBER_ONE
import com.zennetra.Zennetra.util.UberOneModalUi.ACCOUNT_UNLINKED
import com.zennetra.Zennetra.util.UberOneModalUi.UBER_NOT_INSTALLED
import com.uber.sdk.android.core.SupportedAppType
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

class UberUtils {
    companion object {
        /**
         * Compared against the locale's ISO 3166 alpha-3 country code.
         */
        const val CANADA_IS03 = "CAN"
        const val UBER_EATS_PACKAGE = "com.ubercab.eats"
        const val UBER_PACKAGE = "com.ubercab"
        val APP_PRIORITY = listOf(SupportedAppType.UBER)

        fun getUberLinkStatus(user: User, isUberInstalled: Boolean): UberOneModalUi {
            // Checks run in order of precedence, so a member is reported as
            // ACCOUNT_LINKED_UBER_ONE even when Uber is not installed.
            return when {
                user.isUberOneMember -> ACCOUNT_LINKED_UBER_ONE
                user.isUberAccountLinked -> ACCOUNT_LINKED_NO_UBER_ONE
                isUberInstalled -> ACCOUNT_UNLINKED
                else -> UBER_NOT_INSTALLED
            }
        }

        fun numDaysSinceAccountConnection(linkedDate: String?): Int {
            // Expects timestamps with an ISO offset such as +05:00 or Z.
            val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.getDefault())

            val date = try {
                // A null date becomes an empty string, which fails to parse, so the method returns
                // 0.
                format.parse(linkedDate.orEmpty())
            } catch (e: Exception) {
                null
            }

            return if (date != null) {
                val timeLinked = Calendar.getInstance().timeInMillis - date.time
                // The result is truncated to whole days, so 36 hours gives 1. A timestamp in the
                // future gives a negative count.
                TimeUnit.DAYS.convert(timeLinked, TimeUnit.MILLISECONDS).toInt()
            } else 0
        }
    }
}
