/*
 * Binds a video ad that carries a title, a description and a CTA button, on top of the player set
 * up by the base class's bindPlayer. The expand arrow switches the description between a short and
 * a full view with an animated bounds change, and swaps the arrow icon to match. A null video
 * hides the container, while a video without secondaryContent keeps the texts from the previous
 * bind.
 */
package com.zennetra.Zennetra.customviews.videoadview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import androidx.transition.AutoTransition
import androidx.transition.ChangeBounds
import androidx.transition.TransitionManager
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.model.ShelvesResponse
import com.zennetra.Zennetra.util.toggleMaxLines
import com.zennetra.Zennetra.util.toggleVisibility
import databinding.TextVideoAdBinding

class TextVideoAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    attachViewBindingToParent: Boolean = true
) : BaseVideoAdView(context, attrs) {

    override val binding = TextVideoAdBinding.inflate(LayoutInflater.from(context), this, attachViewBindingToParent)

    init {
        binding.expandArrow.setOnClickListener {
            // The delayed transition has to start before the line count changes so the resize is
            // animated.
            TransitionManager.beginDelayedTransition(this, AutoTransition().addTransition(ChangeBounds()))
            // The callback reports whether the full text is now showing: expanded shows the up
            // arrow, collapsed the down arrow. Here it is the clicked expandArrow.
            binding.adDescription.toggleMaxLines { isFullText ->
                (it as ImageView).setImageResource(if (isFullText) R.drawable.ic_arrow_up_small else R.drawable.ic_arrow_down_small_fixed)
            }
        }
    }

    override fun bindVideo(
        video: ShelvesResponse.Video?,
        shouldPlayVideo: Boolean,
        screenName: String,
        index: Int,
        onCtaBtnClicked: (trackingId: String, placement: String?, videoAd: ShelvesResponse.Video?, url: String?) -> Unit
    ): ShelvesResponse.Video? {

        // As in the product variant, the player is bound even for a null video, and its result is
        // returned.
        val videoAdInfo = bindPlayer(video, binding.videoPlayer, shouldPlayVideo, screenName, index, binding.adPlayerview, onCtaBtnClicked)
        if (video != null) {
            // A null isSponsored value shows the sponsored notice.
            binding.adNotice.toggleVisibility(video.isSponsored ?: true)

            video.secondaryContent?.apply {
                binding.adTitle.text = titleText
                binding.adDescription.text = subtitleText
                binding.ctaButton.apply {
                    text = buttonText
                    setOnClickListener { onCtaBtnClicked.invoke(screenName, placement, video, buttonDeeplink) }
                }
            }
            binding.videoAdContainer.visibility = VISIBLE
        } else {
            binding.videoAdContainer.visibility = GONE
        }
        return videoAdInfo
    }
}
