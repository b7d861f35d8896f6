/*
 * Models a content page as a typed list of component records and builds one for a brand page.
 * buildBrandPage walks the brand page's entries in order. For each entry it checks the optional
 * parts in a fixed sequence and maps only the first non-null one to a component. It then puts a
 * Header in front of the list. Some components hold mutable fields that are set or used after
 * construction, and clearPostInitData resets those fields for one component at a time.
 */
package com.zennetra.Zennetra.model

import android.os.Build
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.util.RecipeInstructionsTagHandler
import com.zennetra.Zennetra.util.Tools
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

import e.e.b.c
import e.e.b.m.d_2
import e.e.b.m.e_2

import java.util.ArrayList

data class ContentData(val type: PageType, val id: String, val title: String, val components: ArrayList<Component>){
	/**
	 * Open base class with no members, so code that handles components tells them apart with
	 * is-checks.
	 */
	open class Component
	data class Header(val header: String? = null): Component()
	data class Paragraph(val body1: String? = null, val body2: String? = null): Component()
	data class FeaturedProduct(val catalogItemId: Int? = null, val subtitle: String? = null,
												  val description: String? = null, var catalogItem: CatalogItem? = null): Component()
	data class FeaturedContent(
			val type: String? = null,
			val videoId: String? = null,
			val imageUrl: String? = null,
			val mainCopy: String? = null,
			val subCopy: String? = null,
			var youtubePlayerView: YouTubePlayerView? = null): Component()
	data class Recipe(val name: String? = null, val description: String? = null,
					  val imageUrl: String? = null, val instructions: String? = null, var expanded: Boolean = false): Component()
	data class PhotoGallery(val layout: String? = null, val imageUrls: List<String>? = null): Component()
	data class Scroller(val header: String? = null, val height: Int? = null, val url: String? = null,
						val urlTitle: String? = null, val clickUrl: String? = null,
						val isRecommended: Boolean? = null,	var catalogItems: ArrayList<CatalogItem>? = null): Component()


    companion object {
		enum class PageType { CATEGORY, COLLECTION, BRAND, GIFT }

		val FEATURED_CONTENT_IMAGE = d_2.IMAGE.a()
		val FEATURED_CONTENT_VIDEO = d_2.VIDEO.a()

		val PHOTO_GALLERY_ONE_ACROSS = e_2.ONE_ACROSS.a()
		val PHOTO_GALLERY_TWO_ACROSS = e_2.TWO_ACROSS.a()
		val PHOTO_GALLERY_TWO_ACROSS_ONE_ACROSS = e_2.TWO_ACROSS_ONE_ACROSS.a()

		@JvmStatic
		fun buildBrandPage(brandPage: c.e_2): ContentData {
			val componentsList = arrayListOf<Component>()

			//add the actual brand components from the brand page
			brandPage.c().forEach {
				//featured product
				if(it.b().d() != null){
					// The catalogItem is left null here and set later.
					val toAdd = FeaturedProduct(it.b().d().b(), it.b().d().d(), it.b().d().c())
					componentsList.add(toAdd)
				}

				//featured content
				else if(it.b().c() != null){
					// Entries whose type is neither image nor video give null and are skipped. A
					// missing image URL becomes an empty string.
					val toAdd = if(it.b().c().f()?.a() == FEATURED_CONTENT_IMAGE) FeaturedContent(FEATURED_CONTENT_IMAGE, imageUrl = it.b().c().b()?.b()
							?: "", mainCopy = it.b().c().c(), subCopy = it.b().c().d())
					else if(it.b().c().f()?.a() == FEATURED_CONTENT_VIDEO) FeaturedContent(FEATURED_CONTENT_VIDEO, videoId = it.b().c().g(), mainCopy = it.b().c().c(), subCopy = it.b().c().d())
					else null
					toAdd?.let{featuredContent ->
						componentsList.add(featuredContent)
					}
				}

				//recipe
				else if(it.b().g() != null){
					// Below Android N, recipe entries are dropped entirely rather than added in
					// another form.
					if (Tools.isApiOrGreater(Build.VERSION_CODES.N)) {
						// The two values are formatted into a string resource, and the result then
						// passes through processCustomListTags.
						val toAdd = Recipe(it.b().g().f(), it.b().g().e(), it.b().g().c()?.b()
								?: "", RecipeInstructionsTagHandler.processCustomListTags(App.x().getString(R.string.recipe_instructions, it.b().g().d(), it.b().g().b())))
						componentsList.add(toAdd)
					}
				}

				//gallery
				else if(it.b().f() != null){
					val images = arrayListOf<String>()
					// Up to three image URLs are gathered, and absent blocks or null URLs are
					// skipped, so a gallery can end up with zero to three images.
					it.b().f().b()?.let { block -> block.b()?.let { url -> images.add(url) } }
					it.b().f().c()?.let { block -> block.b()?.let { url -> images.add(url) } }
					it.b().f().d()?.let { block -> block.b()?.let { url -> images.add(url) } }
					val toAdd = PhotoGallery(layout = it.b().f().e()?.a() ?: "", imageUrls = images)
					componentsList.add(toAdd)
				}

				//paragraph
				else if(it.b().e() != null){
					componentsList.add(Paragraph(it.b().e().b(), it.b().e().c()))
				}

				//scroller
				else if(it.b().h() != null){
					// The height is fixed at 1, url and clickUrl are both "/b" followed by the
					// page id, and catalogItems starts as null.
					val toAdd = Scroller(header = it.b().h().b(), height = 1, url = "/b${brandPage.b()}",
							urlTitle = brandPage.g(), clickUrl = "/b${brandPage.b()}", isRecommended = false)
					componentsList.add(toAdd)
				}
			}

			//add header to the beginning of the list
            componentsList.add(0, Header(brandPage.f()?.b() ?: ""))

			return ContentData(type = PageType.BRAND, id = brandPage.b(), title = brandPage.g() ?: "",
					components = componentsList)
		}

		@JvmStatic
		fun clearPostInitData(component: Component){
			// Header, Paragraph and PhotoGallery have no post-init state, so this when, which has
			// no else branch, leaves them untouched.
			when (component) {
				is FeaturedProduct -> {
					component.catalogItem = null
				}
				is FeaturedContent -> {
					// This releases the player but keeps the reference in youtubePlayerView.
					component.youtubePlayerView?.release()
				}
				is Recipe -> {
					component.expanded = false
				}
				is Scroller -> {
					component.catalogItems = null;
				}
			}
		}
	}
}
