/*
 * Holds three Gson-mapped JSON objects that map option names to integer codes. Once initialize()
 * runs, it exposes each object as a list of CorpoOption pairs. Only the raw JSON objects pass
 * through a Parcel, as their string forms. The lists are therefore not carried across, and the
 * receiving side must call initialize() again before reading them.
 */
package com.zennetra.Zennetra.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import com.newrelic.agent.android.instrumentation.GsonInstrumentation
import com.newrelic.agent.android.instrumentation.Instrumented

@Instrumented
data class CorporateOptions
    constructor(@SerializedName("job_options")
                val jsonJobs: JsonObject?,
                @SerializedName("industry_options")
                val jsonIndustries: JsonObject?,
                @SerializedName("usage_options")
                val jsonFrequencies: JsonObject?) : Parcelable {

    // Set only by initialize() and only when the matching JSON object is non-null. Reading it, or
    // industries or frequencies, before that throws UninitializedPropertyAccessException.
    lateinit var jobs: ArrayList<CorpoOption>
    lateinit var industries: ArrayList<CorpoOption>
    lateinit var frequencies: ArrayList<CorpoOption>
    private val TAG = CorporateOptions::class.java.name

    // Reads the three strings in the same order writeToParcel wrote them and parses each back into
    // a JsonObject.
    constructor(source: Parcel)
            : this(
            GsonInstrumentation.fromJson(Gson(), source.readString(), JsonObject::class.java),
            GsonInstrumentation.fromJson(Gson(), source.readString(), JsonObject::class.java),
            GsonInstrumentation.fromJson(Gson(), source.readString(), JsonObject::class.java)
    )

    // Turns each entry into a CorpoOption of its key and integer value, so {"Sales": 3} yields
    // CorpoOption("Sales", 3). asInt throws on a non-numeric value. A repeated call replaces each
    // list with a fresh one instead of appending.
    fun initialize() {
        if (jsonJobs != null) {
            jobs = ArrayList<CorpoOption>()
            for ((key, jsonElement) in jsonJobs.entrySet()) {
                val value = jsonElement.asInt
                jobs.add(CorpoOption(key, value))
            }
        }

        if (jsonIndustries != null) {
            industries = ArrayList<CorpoOption>()
            for ((key, jsonElement) in jsonIndustries.entrySet()) {
                val value = jsonElement.asInt
                industries.add(CorpoOption(key, value))
            }
        }

        if (jsonFrequencies != null) {
            frequencies = ArrayList<CorpoOption>()
            for ((key, jsonElement) in jsonFrequencies.entrySet()) {
                val value = jsonElement.asInt
                frequencies.add(CorpoOption(key, value))
            }
        }
    }

    // The order of these writes is the contract with the Parcel constructor's reads and must stay
    // in step with it.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(jsonJobs.toString())
        dest.writeString(jsonIndustries.toString())
        dest.writeString(jsonFrequencies.toString())
    }

    override fun describeContents(): Int = 0

    companion object {

        @JvmField val CREATOR: Parcelable.Creator<CorporateOptions> = object : Parcelable.Creator<CorporateOptions> {
            override fun createFromParcel(source: Parcel): CorporateOptions {
                return CorporateOptions(source)
            }

            override fun newArray(size: Int): Array<CorporateOptions?> {
                return arrayOfNulls(size)
            }
        }
    }
}
