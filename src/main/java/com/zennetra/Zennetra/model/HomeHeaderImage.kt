/*
 * Same two mutable fields as the gifting image, used here for a home header image.
 */
package com.zennetra.Zennetra.model

data class HomeHeaderImage(
    var image_url: String,
    var url_path: String)
