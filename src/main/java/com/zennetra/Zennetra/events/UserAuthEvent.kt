/*
 * Mutable ApiResponse that describes an authentication state through separate flags plus an
 * optional user, email, social type and error, which callers set after construction. The
 * constructors can also set the base success flag, and one of them attaches an error as well.
 */
package com.zennetra.Zennetra.events

import com.zennetra.Zennetra.model.ZennetraUserError
import com.zennetra.Zennetra.model.User

class UserAuthEvent : ApiResponse {
    /**
     * Every flag starts false, and nothing here keeps the flags consistent with one another.
     */
    var loading: Boolean = false
    var registered: Boolean = false
    var verified: Boolean = false
    var guest: Boolean = false
    var loggedIn: Boolean = false
    var newUser: Boolean = false
    var accountLinked: Boolean = false

    var user: User? = null
    var email: String? = null
    var socialType: User.SocialType? = null
    var error: ZennetraUserError? = null

    constructor() : super()

    constructor(success: Boolean) : super() {
        setSuccess(success)
    }

    constructor(success: Boolean, error: ZennetraUserError) : super() {
        setSuccess(success)
        this.error = error
    }
}
