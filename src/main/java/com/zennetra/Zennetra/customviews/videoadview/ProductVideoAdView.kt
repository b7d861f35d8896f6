/*
 * Binds a sponsored video ad that advertises a single product. The base class's bindPlayer handles
 * the player, and its result is returned unchanged. This view then fills in the sponsored notice,
 * the CTA button and the first catalog item's name and thumbnail. A null video hides the whole
 * container.
 */
package com.zennetra.Zennetra.customviews.videoadview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import com.zennetra.Zennetra.model.ShelvesResponse
import com.zennetra.Zennetra.util.Size
import com.zennetra.Zennetra.util.UITools
import com.zennetra.Zennetra.util.getImageUrl
import com.zennetra.Zennetra.util.toggleVisibility
import com.squareup.picasso.Picasso
import databinding.ProductVideoAdBinding

class ProductVideoAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    attachViewBindingToParent: Boolean = true
) : BaseVideoAdView(context, attrs) {

    /**
     * Inflated when the view is constructed, and attachViewBindingToParent decides whether the
     * layout is attached to this view.
     */
    override val binding = ProductVideoAdBinding.inflate(LayoutInflater.from(context), this, attachViewBindingToParent)

    override fun bindVideo(
        video: ShelvesResponse.Video?,
        shouldPlayVideo: Boolean,
        screenName: String,
        index: Int,
        onCtaBtnClicked: (trackingId: String, placement: String?, videoAd: ShelvesResponse.Video?, url: String?) -> Unit
    ): ShelvesResponse.Video? {
        // The player is bound before the null check, so bindPlayer is called even when video is
        // null.
        val videoAdInfo = bindPlayer(video, binding.videoPlayer, shouldPlayVideo, screenName, index, binding.adPlayerview, onCtaBtnClicked)
        if (video != null) {
            // A missing isSponsored value counts as true, so the notice is shown.
            binding.adNotice.toggleVisibility(video.isSponsored ?: true)

            video.secondaryContent?.apply {
                binding.ctaButton.apply {
                    text = buttonText
                    // screenName is passed in the trackingId position, followed by the placement,
                    // the video and the button deeplink.
                    setOnClickListener { onCtaBtnClicked.invoke(screenName, placement, video, buttonDeeplink) }
                }

                // Only the first catalog item is shown. An empty list leaves the product name and
                // image exactly as they were before.
                catalogItems.takeIf { it.isNotEmpty() }?.firstOrNull()?.apply {
                    binding.productName.text = name
                    binding.productImage.apply {
                        visibility = VISIBLE
                        // Loads the THUMB-sized URL and shows placeholder 0 until the image
                        // arrives.
                        Picasso.get()
                            .load(imageUrl.getImageUrl(Size.THUMB))
                            .placeholder(UITools.getTopCatPlaceholderRes(0))
                            .into(this)
                    }
                }
            }

            binding.videoAdContainer.visibility = VISIBLE
        } else {
            binding.videoAdContainer.visibility = GONE
        }
        return videoAdInfo
    }
}
