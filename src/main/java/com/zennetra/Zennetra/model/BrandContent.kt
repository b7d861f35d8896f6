/*
 * Turns a brand page query result into a BrandContent holding an ordered list of typed display
 * components, and resets the state those components pick up after they are built. buildBrandPage
 * visits the page sections in order and, for each one, uses the first fragment kind that is
 * present to build one component. It then puts a Header in front of all of them. Some component
 * fields are mutable and are never set by the builder; clearPostInitData puts them back to their
 * initial values.
 */
package com.zennetra.Zennetra.model

import android.os.Build
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.util.RecipeInstructionsTagHandler
import com.zennetra.Zennetra.util.Tools
import app.pelretro.BrandPageQuery
import com.zennetra.content.type.BrandFeaturedContent
import com.zennetra.content.type.BrandPhotoGalleryLayout
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

/**
 * The components list starts with the Header, followed by the section components in the order the
 * page lists them.
 */
data class BrandContent(
    val id: String,
    val title: String,
    val components: ArrayList<Component>
) {
    /**
     * Has no members; code tells components apart with type checks such as the when in
     * clearPostInitData.
     */
    open class Component

    data class Header(
        val header: String? = null
    ) : Component()

    data class Paragraph(
        val body1: String? = null,
        val body2: String? = null
    ) : Component()

    /**
     * The builder never sets catalogItem, and clearPostInitData sets it back to null.
     */
    data class FeaturedProduct(
        val catalogItemId: Int? = null,
        val subtitle: String? = null,
        val description: String? = null,
        var catalogItem: CatalogItem? = null
    ) : Component()

    /**
     * When buildBrandPage creates one, type is FEATURED_CONTENT_IMAGE or FEATURED_CONTENT_VIDEO,
     * and only the matching imageUrl or videoId is filled in.
     */
    data class FeaturedContent(
        val type: String? = null,
        val videoId: String? = null,
        val imageUrl: String? = null,
        val mainCopy: String? = null,
        val subCopy: String? = null,
        var youtubePlayerView: YouTubePlayerView? = null
    ) : Component()

    /**
     * expanded starts as false and clearPostInitData resets it to false.
     */
    data class Recipe(
        val name: String? = null,
        val description: String? = null,
        val imageUrl: String? = null,
        val instructions: String? = null,
        var expanded: Boolean = false
    ) : Component()

    /**
     * imageUrls holds zero to three URLs, in image_1, image_2, image_3 order.
     */
    data class PhotoGallery(
        val layout: String? = null,
        val imageUrls: List<String>? = null
    ) : Component()

    /**
     * The builder always sets height to 1 and isRecommended to false, and leaves catalogItems
     * empty.
     */
    data class Scroller(
        val header: String? = null,
        val height: Int? = null,
        val url: String? = null,
        val urlTitle: String? = null,
        val clickUrl: String? = null,
        val isRecommended: Boolean? = null,
        var catalogItems: ArrayList<CatalogItem> = arrayListOf()
    ) : Component()

    /**
     * These hold the raw string values that buildBrandPage compares against the section type and
     * stores in the components.
     */
    companion object {
        val FEATURED_CONTENT_IMAGE = BrandFeaturedContent.IMAGE.rawValue
        val FEATURED_CONTENT_VIDEO = BrandFeaturedContent.VIDEO.rawValue
        val PHOTO_GALLERY_ONE_ACROSS = BrandPhotoGalleryLayout.ONE_ACROSS.rawValue
        val PHOTO_GALLERY_TWO_ACROSS = BrandPhotoGalleryLayout.TWO_ACROSS.rawValue
        val PHOTO_GALLERY_TWO_ACROSS_ONE_ACROSS = BrandPhotoGalleryLayout.TWO_ACROSS_ONE_ACROSS.rawValue

        @JvmStatic
        fun buildBrandPage(brandPage: BrandPageQuery.EnhancedBrandPage): BrandContent {
            // The Header is inserted at index 0 only after the loop, so it comes first whatever
            // the sections are.
            val components = ArrayList<Component>()

            // Add components based on the content types
            brandPage.brand_page_sections.forEach { fragment ->
                val brandPageSectionsFragments = fragment.fragments
                // BrandFeaturedProductSectionParts -> catalog item id + subtitle + description
                brandPageSectionsFragments.brandFeaturedProductSectionParts?.apply {
                    // apply returns its non-null receiver, so the elvis chain stops at the first
                    // fragment kind that is present, and each section adds at most one component.
                    components.add(
                        FeaturedProduct(
                            catalogItemId = catalog_item_id,
                            subtitle = product_subtitle,
                            description = product_description
                        )
                    )
                } ?: brandPageSectionsFragments.brandFeaturedContentSectionParts?.apply {
                    // BrandFeaturedContentSectionParts -> image or video + main copy + sub copy
                    if (type?.rawValue == FEATURED_CONTENT_IMAGE) {
                        components.add(
                            FeaturedContent(
                                type = FEATURED_CONTENT_IMAGE,
                                imageUrl = image?.url ?: "",
                                mainCopy = main_copy,
                                subCopy = sub_copy
                            )
                        )
                    } else if (type?.rawValue == FEATURED_CONTENT_VIDEO) {
                        components.add(
                            FeaturedContent(
                                type = FEATURED_CONTENT_VIDEO,
                                videoId = video,
                                mainCopy = main_copy,
                                subCopy = sub_copy
                            )
                        )
                    }
                } ?: brandPageSectionsFragments.brandRecipeSectionParts?.apply {
                    // BrandRecipeSectionParts -> name + description + image + instructions
                    if (Tools.isApiOrGreater(Build.VERSION_CODES.N)) {
                        components.add(
                            Recipe(
                                name = recipe_name,
                                description = recipe_description,
                                imageUrl = image?.url ?: "",
                                instructions = RecipeInstructionsTagHandler.processCustomListTags(
                                    App.get().getString(
                                        R.string.recipe_instructions,
                                        ingredient_list,
                                        directions
                                    )
                                )
                            )
                        )
                    }
                } ?: brandPageSectionsFragments.brandPhotoGallerySectionParts?.apply {
                    // BrandPhotoGallerySectionParts -> layout with up to 3 images
                    val images = arrayListOf<String>().apply {
                        // An image is added only when both the image and its url are non-null. For
                        // example, if only image_1 and image_3 have URLs, the list has two entries
                        // and image_3's URL is the second.
                        image_1?.let { it.url?.let { image -> this.add(image) } }
                        image_2?.let { it.url?.let { image -> this.add(image) } }
                        image_3?.let { it.url?.let { image -> this.add(image) } }
                    }
                    components.add(
                        PhotoGallery(
                            layout = layout?.rawValue ?: "",
                            imageUrls = images
                        )
                    )
                } ?: brandPageSectionsFragments.brandParagraphSectionParts?.apply {
                    // BrandParagraphSectionParts -> 1 or 2 paragraphs
                    components.add(
                        Paragraph(
                            body1 = paragraph1,
                            body2 = paragraph2
                        )
                    )
                } ?: brandPageSectionsFragments.brandScrollerSectionParts?.apply {
                    // BrandScrollerSectionParts -> Scroller
                    components.add(
                        Scroller(
                            header = header,
                            height = 1,
                            url = "/b" + brandPage.brand_id,
                            urlTitle = brandPage.title,
                            clickUrl = "/b" + brandPage.brand_id,
                            isRecommended = false
                        )
                    )
                }
            }

            // Add header to begin components
            components.add(0, Header(
                brandPage.mobile_header_image?.url ?: ""
            ))

            // A null page title becomes an empty string, but brand_id is passed through unchanged.
            return BrandContent(
                brandPage.brand_id,
                brandPage.title ?: "",
                components
            )
        }

        /**
         * Empty fields that are filled in after init
         */
        @JvmStatic
        fun clearPostInitData(component: Component) {
            // Header, Paragraph and PhotoGallery have no branch here and pass through unchanged.
            when (component) {
                is BrandContent.FeaturedProduct -> {
                    component.catalogItem = null
                }
                is BrandContent.FeaturedContent -> {
                    // Releases the player view if one is attached, but the youtubePlayerView
                    // reference itself stays set.
                    component.youtubePlayerView?.release()
                }
                is BrandContent.Recipe -> {
                    component.expanded = false
                }
                is BrandContent.Scroller -> {
                    // Replaces the list with a new empty one instead of clearing the old list.
                    component.catalogItems = arrayListOf()
                }
            }
        }
    }
}
