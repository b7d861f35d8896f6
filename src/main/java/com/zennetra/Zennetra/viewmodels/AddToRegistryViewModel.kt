/*
 * Pages registry shelves from the product repository into one StateFlow of UI state. Each
 * getNextRegistryShelfPage call passes the last loaded shelf's id as the cursor, and a successful
 * page is appended to the list while doneLoading is recomputed.
 */
package com.zennetra.Zennetra.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.model.ShelvesResponse
import com.zennetra.Zennetra.repository.ProductRepository
import com.zennetra.Zennetra.util.Either
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class AddToRegistryViewModel(private val productRepository: ProductRepository) : ViewModel() {
    private val uiStateFlow = MutableStateFlow(RegistryShelvesUiState())
    val uiState = uiStateFlow.asStateFlow()

    data class RegistryShelvesUiState(
        val registryShelves: List<ShelvesResponse.Shelf>? = null,
        val doneLoading: Boolean = false
    ) {
        // Null before the first page or on an empty list, so the first request sends no cursor.
        val currentShelfId get() = registryShelves?.lastOrNull()?.shelfId
    }

    private fun appendShelves(newShelves: List<ShelvesResponse.Shelf>) {
        val registryShelves =
            (uiStateFlow.value.registryShelves ?: emptyList()) + newShelves
        // A short page ends paging: with shelvesPerPage unset the limit is 5, so a page of 3
        // shelves sets doneLoading true, while a full page of 5 leaves it false.
        val doneLoading =
            newShelves.size < (App.getInstance().getAppConfig().shelvesPerPage ?: 5)

        uiStateFlow.value = RegistryShelvesUiState(
            registryShelves = registryShelves,
            doneLoading = doneLoading
        )
    }

    fun getNextRegistryShelfPage() {
        viewModelScope.launch(Dispatchers.Main) {
            val result = productRepository.getCatalogShelves(199419, uiStateFlow.value.currentShelfId)
            if (result is Either.Right) {
                appendShelves(result.value.shelves ?: emptyList())
            } else if (result is Either.Left) {
                result.error as Exception
            }
        }
    }
}
