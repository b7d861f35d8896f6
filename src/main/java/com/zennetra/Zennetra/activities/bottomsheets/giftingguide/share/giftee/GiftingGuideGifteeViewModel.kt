/*
 * Loads catalog items for a list of ids and exposes them as state. requestCatalogItems collects
 * the repository's flow on the IO dispatcher, maps each Either emission to Success or Error, and
 * writes it to the state flow that observers read through items.
 */
package com.zennetra.Zennetra.activities.bottomsheets.giftingguide.share.giftee

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zennetra.Zennetra.model.CatalogItem
import com.zennetra.Zennetra.repository.ProductRepository
import com.zennetra.Zennetra.util.Either
import com.zennetra.Zennetra.util.State
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class GiftingGuideGifteeViewModel(
    private val productRepository: ProductRepository,
) : ViewModel() {

    /**
     * Starts as Loading and is never reset, so a later request keeps showing the previous result
     * until its first emission arrives.
     */
    private val mutableState = MutableStateFlow<State<List<CatalogItem>>>(State.Loading)
    val items = mutableState as StateFlow<State<List<CatalogItem>>>

    fun requestCatalogItems(itemIds: List<String>) {
        // Each call starts its own collection in viewModelScope, which is cancelled when the
        // ViewModel is cleared.
        viewModelScope.launch(Dispatchers.IO) {
            // Every emission overwrites the state, so an Error after a Success replaces it.
            productRepository.getCatalogItems(itemIds).collectLatest { result ->
                when (result) {
                    is Either.Right -> {
                        mutableState.value = State.Success(result.value)
                    }
                    is Either.Left -> {
                        mutableState.value = State.Error(result.error)
                    }
                }
            }
        }
    }
}
