/*
 * Describes one click-stream event; its optional fields default to null.
 */
package com.zennetra.Zennetra.model

data class ClickStreamEventModel(
    val type: String?,
    val timestamp: String?,
    val category: String? = null,
    val action: String? = null,
    val label: String? = null,
    val value: Number? = null,
    val screenName: String? = null
) {
    /**
     * Declared in the body, so equals, hashCode and copy ignore it.
     */
    var flushed: Boolean = false
}
