/*
 * Holds a favorites list id and its items, exposing both as StateFlows. Setting the id triggers a
 * load. Removal first updates the list locally, then replaces it with the repository's list, or
 * restores the prior snapshot on failure. While the id is -1, operations skip the repository and
 * publish an empty list.
 */
package com.zennetra.Zennetra.viewmodels

import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.toMutableStateList
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zennetra.Zennetra.model.CatalogItem
import com.zennetra.Zennetra.repository.UserRepository
import com.zennetra.Zennetra.util.Either
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class MyFavoritesViewModel(private val userRepository: UserRepository): ViewModel() {

    /**
     * -1 means no list id has been set yet.
     */
    private val favoritesListId = MutableStateFlow(-1)
    val favoritesListIdFlow = favoritesListId.asStateFlow()
    /**
     * Null until the first load and reset to null when loading fails, so observers can tell
     * failure apart from an empty list.
     */
    private val favoriteItems =
        MutableStateFlow<SnapshotStateList<CatalogItem>?>(null)

    val favoriteItemsFlow = favoriteItems.asStateFlow()

    private fun setFavoriteItems(items: List<CatalogItem>) {
        favoriteItems.value = items.toMutableStateList()
    }

    fun getFavorites() {
        val id = favoritesListId.value
        if (id != -1) {
            viewModelScope.launch(Dispatchers.Main) {
                val result = userRepository.getFavorites(id)
                if (result is Either.Right) {
                    setFavoriteItems(result.value.catalogItems)
                } else if (result is Either.Left) {
                    val e: Exception = result.error as Exception
                    favoriteItems.value = null
                }
            }
        } else {
            setFavoriteItems(emptyList())
        }
    }

    fun removeFavoriteItem(catalogItemId: Int) {
        val id = favoritesListId.value
        if (id != -1) {
            // Copied before the local removal so a failed request can restore the items as they
            // were.
            val previousItems = favoriteItems.value?.toList()
            favoriteItems.value?.let { items ->
                items.removeIf { it.catalogItemId == catalogItemId }
                // Publishes a fresh state list instance rather than only mutating the one the flow
                // already holds.
                setFavoriteItems(items.toMutableStateList())
            }

            viewModelScope.launch(Dispatchers.Main) {
                val result = userRepository.removeFavorite(id, catalogItemId)
                if (result is Either.Right) {
                    // The repository's returned list replaces the locally edited one.
                    setFavoriteItems(result.value.catalogItems)
                } else if (result is Either.Left) {
                    val e: Exception = result.error as Exception
                    previousItems?.let { setFavoriteItems(it) }
                }
            }
        } else {
            setFavoriteItems(emptyList())
        }
    }

    fun setFavoriteListId(listId: Int) {
        favoritesListId.value = listId
        getFavorites()
    }

}
