/*
 * Names the Kotlin class that each custom GraphQL scalar maps to, for example ID maps to
 * kotlin.String.
 */
package app.review.type

import com.apollographql.apollo.api.ScalarType

enum class CustomType : ScalarType {
    ID {
        override fun className(): String = "kotlin.String"

        override fun typeName(): String = "ID"
    },

    ISO8601DATETIME {
        override fun className(): String = "kotlin.Any"

        override fun typeName(): String = "ISO8601DateTime"
    }
}
