/*
 * Gathers what a user enters to sign up, with corporate details added afterward through
 * setCorpoDetails. The lateinit strings stay unset until that call, so reading them earlier
 * throws.
 */
package com.zennetra.Zennetra.model

import java.util.Locale

data class SignupInfo(
    val firstName: String,
    val lastName: String,
    val email: String,
    val password: String,
    val phone: String,
    val month: String,
    val day: String,
    val year: String,
    val country: Locale,
    val acceptedTerms: Boolean,
    val optIn: Boolean
) {
    lateinit var companyName: String

    lateinit var jobTitleOtherNote: String
    /**
     * Stays -1, as do industry and frequency, until setCorpoDetails assigns a value.
     */
    var jobTitle: Int = -1

    lateinit var industryOtherNote: String
    var industry: Int = -1

    var frequency: Int = -1

    var isCorporate: Boolean = false

    val birthdayString: String
        get() {
            // Joins the parts unchanged and adds no padding, so year 1990, month 04 and day 07
            // give 1990-04-07, but month 4 gives 1990-4-07.
            return "$year-$month-$day"
        }

    fun setCorpoDetails(
        isCorporate: Boolean,
        companyName: String,
        jobTitle: Int,
        jobTitleOtherNote: String,
        industry: Int,
        industryOtherNote: String,
        frequency: Int
    ) {
        this.isCorporate = isCorporate
        this.companyName = companyName
        this.jobTitle = jobTitle
        this.jobTitleOtherNote = jobTitleOtherNote
        this.industry = industry
        this.industryOtherNote = industryOtherNote
        this.frequency = frequency
    }
}
