package com.zennetra.Zennetra.customviews.videoadview

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import com.zennetra.Zennetra.analytics.Analytics
import com.zennetra.Zennetra.model.ShelvesResponse

/**
 * A video ad (YouTube player plus a variant's own content). Subclasses inflate their binding and
 * bind the variant in bindVideo, using bindPlayer for the shared player part.
 */
abstract class BaseVideoAdView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    abstract val binding: ViewBinding

    abstract fun bindVideo(
        video: ShelvesResponse.Video?,
        shouldPlayVideo: Boolean,
        screenName: String,
        index: Int,
        onCtaBtnClicked: (trackingId: String, placement: String?, videoAd: ShelvesResponse.Video?, url: String?) -> Unit
    ): ShelvesResponse.Video?

    private var youTubePlayer: YouTubePlayer? = null
    private var playerListener: AbstractYouTubePlayerListener? = null

    /**
     * Loads the video into the player once it is ready: started when shouldPlayVideo, else only
     * cued. A tap on the player's overlay (playerView) counts as an ad click and opens the ad's
     * link like its button. Returns the bound video.
     */
    protected fun bindPlayer(
        video: ShelvesResponse.Video?,
        player: YouTubePlayerView,
        shouldPlayVideo: Boolean,
        screenName: String,
        index: Int,
        playerView: FrameLayout,
        onCtaBtnClicked: (trackingId: String, placement: String?, videoAd: ShelvesResponse.Video?, url: String?) -> Unit
    ): ShelvesResponse.Video? {
        playerListener?.let { player.removeYouTubePlayerListener(it) }
        playerListener = null
        if (video == null) {
            playerView.setOnClickListener(null)
            return null
        }

        val videoId = video.videoId ?: ""
        val load = { p: YouTubePlayer -> if (shouldPlayVideo) p.loadVideo(videoId, 0f) else p.cueVideo(videoId, 0f) }
        // A player that is already ready gets no second onReady, so it is loaded directly.
        youTubePlayer?.let(load) ?: run {
            playerListener = object : AbstractYouTubePlayerListener() {
                override fun onReady(youTubePlayer: YouTubePlayer) {
                    this@BaseVideoAdView.youTubePlayer = youTubePlayer
                    load(youTubePlayer)
                }
            }.also { player.addYouTubePlayerListener(it) }
        }

        playerView.setOnClickListener {
            val placement = video.secondaryContent?.placement
            Analytics.trackVideoAdClicked(screenName, placement ?: index.toString(), video)
            onCtaBtnClicked.invoke(screenName, placement, video, video.secondaryContent?.buttonDeeplink)
        }
        return video
    }

    /** Starts or pauses the bound video without rebinding. */
    fun setPlayWhenReady(playWhenReady: Boolean) {
        youTubePlayer?.apply { if (playWhenReady) play() else pause() }
    }
}
