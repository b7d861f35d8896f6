/*
 * Holds both ad variants and, based on the secondary content type, shows exactly one of them or
 * hides itself entirely.
 */
package com.zennetra.Zennetra.customviews.videoadview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.zennetra.Zennetra.model.ShelvesResponse
import databinding.VideoAdHolderBinding

class VideoAdHolderView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    val binding = VideoAdHolderBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * Holds the most recently chosen variant, and a call with a null type leaves it unchanged.
     */
    var videoAdView: BaseVideoAdView? = null

    fun bindSecondaryContent(secondaryContentType: String?): BaseVideoAdView? {
        return if (secondaryContentType != null) {
            // Any non-null type other than the TEXT value selects the product variant.
            val view = if(secondaryContentType == ShelvesResponse.SecondaryContent.Type.TEXT.value) binding.textVideoAdView else binding.productVideoAdView
            view.visibility = VISIBLE
            (if (view === binding.textVideoAdView) binding.productVideoAdView else binding.textVideoAdView).visibility = GONE
            videoAdView = view
            visibility = VISIBLE
            videoAdView
        } else {
            // With no type, the whole holder is hidden and null is returned.
            visibility = GONE
            null
        }
    }
}
