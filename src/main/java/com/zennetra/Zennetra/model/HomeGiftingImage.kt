/*
 * Pairs a gifting image URL with a URL path; both fields are mutable.
 */
package com.zennetra.Zennetra.model

data class HomeGiftingImage(
    var image_url: String,
    var url_path: String) {


}
