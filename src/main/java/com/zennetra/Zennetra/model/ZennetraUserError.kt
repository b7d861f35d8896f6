/*
 * Parses a server error response body into a numeric code, an error string and a map from field
 * name to messages, then reports which form fields failed. The init block does all the parsing
 * once and accepts two shapes of details. The getters and the has-error checks read only the
 * resulting map and code, and recompute on every call. firstError and postFBAuthDestination rank
 * those checks to pick one field or a follow-up screen.
 */
package com.zennetra.Zennetra.model

import com.zennetra.Zennetra.util.Tools
import org.json.JSONArray
import org.json.JSONObject

class ZennetraUserError(response: String) {

    var code = -1
    var error: String? = null
    var details: Map<String, List<String>> = mapOf()

    /**
     * The checks run in a fixed priority, so a response failing both email and password reports
     * EMAIL; codes also count, so code 999 with empty details yields LOCATION.
     */
    val firstError: Error
        get() = when {
            hasEmailError() -> Error.EMAIL
            hasPasswordError() -> Error.PASSWORD
            hasBirthdayError() -> Error.BIRTHDAY
            hasLocationError() -> Error.LOCATION
            else -> Error.OTHER
        }

    /**
     * Unlike firstError, this uses hasError, which looks only at details keys that have messages
     * and ignores the code, so code 14 alone leads to FB_ALL_INFO.
     */
    val postFBAuthDestination: PostAuthDestination
        get() = if (hasError(Error.PASSWORD)) {
            PostAuthDestination.FB_PASSWORD_CONFIRM
        } else if (hasError(Error.BIRTHDAY) || hasError(Error.EMAIL)) {
            PostAuthDestination.FB_PARTIAL_INFO
        } else {
            PostAuthDestination.FB_ALL_INFO
        }

    /**
     * Keys without a matching enum field are dropped, and the order follows the HashMap's
     * iteration, not the field priority.
     */
    val errors: List<Error>
        get() {
            val errors = mutableListOf<Error>()
            for(entry in details) {
                if (entry.value.isNotEmpty()) {
                    val error = Error.values().find { it.field == entry.key }

                    if (error != null)
                        errors.add(error)
                }
            }

            return errors
        }


    /**
     * Inside this class, this nested enum shadows the model-level Error; field is the JSON key
     * looked up in details.
     */
    enum class Error(val field: String) {
        FIRST_NAME("first_name"),
        LAST_NAME("last_name"),
        EMAIL("email"),
        PASSWORD("password"),
        BIRTHDAY("birth_date"),
        LOCATION("origin_country_id"),
        OTHER("");
    }

    enum class PostAuthDestination {
        FB_ALL_INFO,
        FB_PARTIAL_INFO,
        FB_PASSWORD_CONFIRM
    }

    /**
     * Each parse step swallows its own exception, so invalid JSON leaves code at -1, error null
     * and details empty, while a missing key leaves only that value unset.
     */
    init {
        var json: JSONObject? = null
        try {
            json = JSONObject(response)
        } catch (ignore: Exception) { /*ignore*/ }

        val map = HashMap<String, List<String>>()

        if (json != null) {
            try {
                code = json.getInt(CODE)
            } catch (ignore: Exception) { /* ignore */ }
            try {
                error = json.getString(ERROR)
            } catch (ignore: Exception) { /* ignore */ }

            var jsonDetails: Any? = null
            try {
                jsonDetails = json.get(DETAILS)
            } catch (ignore: Exception) { /* ignore */ }

            if (jsonDetails is JSONArray) {
                // another format to catch!
                val jsonDetail = jsonDetails
                val count    =jsonDetail.length()
                if (count > 0) {
                    var count2 = 0
                    do {
                        // The index is advanced before continue, so a non-object element is
                        // skipped and the while check still ends the loop.
                        val jsonDetailObject = jsonDetail.optJSONObject(count2++) ?: continue

                        var params: JSONArray? = null
                        try { params = jsonDetailObject.getJSONArray(PARAMS) } catch (ignore: Exception) { /* ignore */ }

                        var messages: JSONArray? = null
                        try {
                            messages = jsonDetailObject.getJSONArray(MESSAGES)
                        } catch (ignore: Exception) { /* ignore */
                        }

                        if (params != null && messages != null) {
                            // Params and messages pair by index, e.g. params ["email","zip"] with
                            // one message fills only "email"; each key keeps a single message, and
                            // a repeated key keeps the last.
                            val inLen = minOf(params.length(), messages.length())
                            if (inLen > 0) {
                                var inidx = 0
                                do {
                                    map[params.getString(inidx)] = listOf(messages.getString(inidx))
                                } while (++inidx < inLen)
                            }
                        }
                    } while (count2  < count)
                }
            } else if (jsonDetails is JSONObject) {
                val keys = jsonDetails.keys()
                while (keys.hasNext()) {
                    val key  = keys.next()
                    // Values that are not arrays are skipped; {"email":["a","b"]} keeps both
                    // messages in order.
                    val jsonDetailArray = jsonDetails.get(key) as? JSONArray ?: continue
                    val len = jsonDetailArray.length()
                    val list = ArrayList<String>(len)
                    for (i in 0 until len) {
                        list.add(jsonDetailArray.getString(i))
                    }

                    map[key] = list
                }
            }
        }

        details = map
    }

    fun getFirstErrorMessage(error: Error): String {
        // Only the first message is used; for FIRST_NAME, "first_name is required" becomes " is
        // required" and then "Is required.".
        var m = details[error.field]?.getOrNull(0) ?: ""
        // messages containing '_' may embed the field name, so strip it
        if (m.contains("_")) {
            m = m.replace(error.field, "", ignoreCase = true)
        }

        //we are gonna append period as well, unless there is no message
        m = m.trim()
        return if (m.isEmpty()) "" else m.replaceFirstChar { it.uppercase() } + "."
    }

    fun hasError(error: Error): Boolean {
        return errors.contains(error)
    }

    fun hasEmailError(): Boolean {
        return Tools.notEmpty(getFirstErrorMessage(Error.EMAIL))
    }

    fun hasPasswordError(): Boolean {
        return code == ERROR_PASSWORD_REQUIRED || Tools.notEmpty(getFirstErrorMessage(Error.PASSWORD))
    }

    fun hasBirthdayError(): Boolean {
        return code == ERROR_USER_UNDERAGE || Tools.notEmpty(getFirstErrorMessage(Error.BIRTHDAY))
    }

    fun hasLocationError(): Boolean {
        return code == ERROR_GENERIC || Tools.notEmpty(getFirstErrorMessage(Error.LOCATION))
    }

    companion object {
        const val CODE = "code"
        const val ERROR = "error"
        const val DETAILS = "details"
        const val PARAMS = "params"
        const val MESSAGES = "messages"
        const val ERROR_PASSWORD_REQUIRED = 14
        const val ERROR_USER_UNDERAGE = 15
        const val ERROR_GENERIC = 999
    }
}
