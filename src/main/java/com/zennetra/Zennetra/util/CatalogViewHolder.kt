/*
 * Defines the list view holders for catalog display items under a sealed base, so each holder's
 * bind accepts only its matching CatalogDisplayItem subtype. Each bind hands the holder's view
 * binding to the item's own bindTo, and most also pass bindingAdapterPosition, so the rendering
 * logic lives on the items and not on the holders. The video ad holders wrap a BaseVideoAdView and
 * also expose playback control.
 */
package com.zennetra.Zennetra.util

import databinding.BannerItemBinding
import databinding.LoadingErrorBinding
import databinding.LoadingProgressBinding
import databinding.ProductCardBinding
import databinding.RegistryHeaderBinding
import databinding.ShelfBinding
import androidx.viewbinding.ViewBinding
import com.zennetra.Zennetra.customviews.videoadview.BaseVideoAdView
import adapter.BindingViewHolder

/**
 * Being sealed lets callers handle every holder kind exhaustively, and the view binding here only
 * supplies the root view to BindingViewHolder.
 */
sealed class CatalogViewHolder<T : CatalogDisplayItem>(viewBinding: ViewBinding) :
    BindingViewHolder<T>(viewBinding.root) {
    class RegistryHeaderViewHolder(private val viewBinding: RegistryHeaderBinding) :
        CatalogViewHolder<CatalogDisplayItem.RegistryHeaderUi>(viewBinding) {
        override fun bind(item: CatalogDisplayItem.RegistryHeaderUi) {
            item.bindTo(viewBinding, bindingAdapterPosition)
        }
    }

    class BannerViewHolder(private val viewBinding: BannerItemBinding) :
        CatalogViewHolder<CatalogDisplayItem.BannerUi>(viewBinding) {
        override fun bind(item: CatalogDisplayItem.BannerUi) {
            item.bindTo(viewBinding, bindingAdapterPosition)
        }
    }

    class ShelfViewHolder(private val viewBinding: ShelfBinding) :
        CatalogViewHolder<CatalogDisplayItem.ShelfUi>(viewBinding) {
        override fun bind(item: CatalogDisplayItem.ShelfUi) {
            item.bindTo(viewBinding, bindingAdapterPosition)
        }
    }

    /**
     * horizontalScrolling is fixed when the holder is built and is forwarded on every bind, so a
     * given holder instance always renders in the same scrolling mode.
     */
    class CatalogItemViewHolder(
        private val viewBinding: ProductCardBinding,
        private val horizontalScrolling: Boolean
    ) :
        CatalogViewHolder<CatalogDisplayItem.ProductCardUi>(viewBinding) {
        override fun bind(item: CatalogDisplayItem.ProductCardUi) {
            item.bindTo(viewBinding, bindingAdapterPosition, horizontalScrolling)
        }
    }

    class LoadingErrorViewHolder(private val viewBinding: LoadingErrorBinding) :
        CatalogViewHolder<CatalogDisplayItem.LoadingErrorUi>(viewBinding) {
        override fun bind(item: CatalogDisplayItem.LoadingErrorUi) {
            item.bindTo(viewBinding, bindingAdapterPosition)
        }
    }

    class LoadingProgressViewHolder(private val viewBinding: LoadingProgressBinding) :
        CatalogViewHolder<CatalogDisplayItem.LoadingProgressUi>(viewBinding) {
        override fun bind(item: CatalogDisplayItem.LoadingProgressUi) {
            // nothing to bind
        }
    }

    /**
     * Abstract base shared by the top and secondary video ad holders. The ad view's binding
     * supplies the root view, and bind passes the whole ad view, not a binding, to the item.
     */
    abstract class VideoAdViewHolder(private val videoAdView: BaseVideoAdView) :
        CatalogViewHolder<CatalogDisplayItem.VideoAdViewUI>(videoAdView.binding) {
        /**
         * Forwards straight to the wrapped ad view, so callers can switch playback on or off
         * without rebinding the item.
         */
        fun playWhenReady(playWhenReady: Boolean) = videoAdView.setPlayWhenReady(playWhenReady)
        override fun bind(item: CatalogDisplayItem.VideoAdViewUI) {
            item.bindTo(videoAdView)
        }

    }

    class TopVideoAdViewHolder(videoAdView: BaseVideoAdView) : VideoAdViewHolder(videoAdView)
    class SecondaryVideoAdViewHolder(videoAdView: BaseVideoAdView) : VideoAdViewHolder(videoAdView)
}
