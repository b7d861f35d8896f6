/*
 * Parses a JSON error response into a numeric code, an error string and a map from field names to
 * message lists, then reports which form fields failed. Every field query goes through getErrors,
 * which is rebuilt from details on each call. The hasXError checks also treat specific codes as
 * field errors, and those checks drive getFirstError.
 */
package com.zennetra.Zennetra.model

import com.zennetra.Zennetra.util.Tools
import org.json.JSONArray
import org.json.JSONObject

class DrizError(response : String) {
    companion object {
        const val CODE = "code"
        const val ERROR = "error"
        const val MESSAGES = "messages"
        const val PARAMS = "params"
        const val DETAILS = "details"

        const val ERROR_PASSWORD_REQUIRED = 14
        const val ERROR_USER_UNDERAGE = 15
        const val ERROR_GENERIC = 999
    }

    enum class PostAuthDestination {
        FB_ALL_INFO, FB_PARTIAL_INFO, FB_PASSWORD_CONFIRM
    }

    /**
     * Each field string matches a key in the details map; OTHER only matches an empty key.
     */
    enum class Error(val field : String) {
        FIRST_NAME("first_name"),
        LAST_NAME("last_name"),
        EMAIL("email"),
        PASSWORD("password"),
        BIRTHDAY("birth_date"),
        LOCATION("origin_country_id"),
        OTHER("")
    }

    var code = -1
    var error : String? = null
    var details = emptyMap<String, List<String>>()

    init {
        // Unparseable input becomes an empty object, so code stays -1, error null and details
        // empty.
        val json = try { JSONObject(response) } catch (e: Exception) { JSONObject() }

        code =  try { json.getInt(CODE) } catch (e: Exception) { -1 }
        error = try { json.getString(ERROR) } catch (e: Exception) { null }
        val details_data = try { json[DETAILS] } catch (e: Exception) { null }
        val details_map = HashMap<String, List<String>>()

        // Details may be an array of objects with parallel params and messages arrays, or an
        // object mapping each field to an array of messages; any other shape leaves details empty.
        when(details_data) {
            is JSONArray -> details_data.let {data ->
                (0 until data.length()).mapNotNull { data.optJSONObject(it) }.forEach {obj ->
                    val params = try { obj.getJSONArray(DrizError.PARAMS) } catch (e: Exception) { null }
                    val messages = try { obj.getJSONArray(DrizError.MESSAGES) } catch (e: Exception) { null }
                    // Pairs are matched by index up to the shorter array, each param gets a single
                    // message, and a repeated param keeps its last message.
                    if (params != null && messages != null)
                        (0 until minOf(params.length(), messages.length())).forEach {details_map.put(params.getString(it), listOf(messages.getString(it))) }
                }
            }
            is JSONObject -> details_data.let {data ->
                val keys = data.keys()
                keys.forEach {key ->
                    val `val` = data[key] as? JSONArray ?: return@forEach
                    details_map.put(key, (0 until `val`.length()).map { `val`.getString(it) })
                }
            }
        }

        details = details_map
    }


    /**
     * Only keys with at least one message count, and keys that match no Error field are dropped.
     */
    fun getErrors() : List<Error> {
        val result = arrayListOf<Error>()
        details.forEach { t, u ->
             if (u.isNotEmpty())
                 Error.values().forEach { if (it.field == t) {
                     result.add(it)
                     return@forEach
                 }}
        }
        return result
    }

    fun hasError(error : Error) : Boolean = getErrors().any { it -> it == error }

    /**
     * Checks run in a fixed priority: email, password, birthday, location. For example, code 14
     * with an email message still yields EMAIL.
     */
    fun getFirstError() : Error = if (hasEmailError())
        Error.EMAIL
    else if (hasPasswordError())
        Error.PASSWORD
    else if (hasBirthdayError())
        Error.BIRTHDAY
    else if (hasLocationError())
        Error.LOCATION
    else
        Error.OTHER

    /**
     * A password error takes precedence over birthday or email errors.
     */
    fun getPostFBAuthDestination() : PostAuthDestination = if (hasError(Error.PASSWORD))
            PostAuthDestination.FB_PASSWORD_CONFIRM
        else if (hasError(Error.BIRTHDAY) || hasError(Error.EMAIL))
            PostAuthDestination.FB_PARTIAL_INFO
        else
            PostAuthDestination.FB_ALL_INFO


    /**
     * For example, "birth_date is required" contains an underscore, so the field name is removed,
     * giving "Is required.". A missing message yields ".".
     */
    fun getFirstErrorMessage(error : Error) = details[error.field]?.getOrNull(0).let {
        val content = it ?: ""
        (if (content.contains("_")) content.replace(error.field, "", true) else content).trim().capitalize() + "."
    }

    fun hasPasswordError() : Boolean = code == ERROR_PASSWORD_REQUIRED || hasError(Error.PASSWORD)
    fun hasBirthdayError() : Boolean = code == ERROR_USER_UNDERAGE || hasError(Error.BIRTHDAY)
    /**
     * Code 999 is reported as a location error even when details are empty.
     */
    fun hasLocationError() : Boolean = code == ERROR_GENERIC|| hasError(Error.LOCATION)
    fun hasEmailError() : Boolean = hasError(Error.EMAIL)
}
