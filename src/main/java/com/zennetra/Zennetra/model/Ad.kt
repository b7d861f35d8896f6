/*
 * Ad entries, each with image and copy resource ids plus tracking, banner and click strings; NONE
 * has -1 ids and empty strings.
 */
package com.zennetra.Zennetra.model

enum class Ad (val imgRes: Int,val fullAdCopyRes: Int, val trackingTitle: String, val bannerInternalTitle: String, val clickUrl: String, val placement: String){
    NONE(-1, -1, "Fullscreen Ad", "", "", "")
}
