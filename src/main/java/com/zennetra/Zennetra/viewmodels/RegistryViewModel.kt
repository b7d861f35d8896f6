/*
 * Holds registry screen state as StateFlows and fills it from UserRepository through coroutines in
 * viewModelScope on Dispatchers.IO. Setting a registry id starts both the share-URL load and the
 * catalog item load for that id, and -1 is the no-registry value for which these are skipped or an
 * empty list is published. Removing an item edits the local list first, then calls the repository
 * and either publishes the server's list or reloads. A separate path loads another user's registry
 * by list id into its own UI state holding a first name and items.
 */
package com.zennetra.Zennetra.viewmodels

import com.zennetra.Zennetra.analytics.Analytics
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zennetra.Zennetra.model.CatalogItem
import com.zennetra.Zennetra.model.CatalogItemsResponse
import com.zennetra.Zennetra.repository.UserRepository
import com.zennetra.Zennetra.util.Either
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class RegistryViewModel(
    private val userRepository: UserRepository
) : ViewModel() {
    data class SharedRegistryUiState(
        val firstName: String = "",
        val catalogItems: List<CatalogItem> = listOf()
    )

    /**
     * -1 means no registry is selected, and each method working on the user's own registry checks
     * for it before calling the repository.
     */
    private val registryIdFlow = MutableStateFlow(-1)
    var registryId: StateFlow<Int> = registryIdFlow.asStateFlow()
        private set

    /**
     * Null until the first publish; after that it holds a mutable copy, so removeRegistryItem can
     * edit it without touching the caller's list.
     */
    private val sharedCatalogItemsFlow = MutableStateFlow<MutableList<CatalogItem>?>(null)
    var catalogItems: StateFlow<MutableList<CatalogItem>?> = sharedCatalogItemsFlow.asStateFlow()
        private set

    private val shareUrlFlow = MutableStateFlow<String?>(null)
    var shareUrl: StateFlow<String?> = shareUrlFlow.asStateFlow()
        private set

    private val sharedRegistryUiStateFlow = MutableStateFlow(SharedRegistryUiState())
    val sharedRegistryUiState: StateFlow<SharedRegistryUiState> = sharedRegistryUiStateFlow.asStateFlow()

    /**
     * The id is stored before the two loads because each of them reads registryId.value when
     * called.
     */
    fun setRegistryId(newId: Int) {
        registryIdFlow.value = newId
        getMyRegistryShareUrl()
        getMyRegistry()
    }

    private fun publishCatalogItems(items: List<CatalogItem>) {
        sharedCatalogItemsFlow.value = items.toMutableList()
    }

    private fun publishSharedRegistry(items: List<CatalogItem>, firstName: String = "") {
        sharedRegistryUiStateFlow.value = SharedRegistryUiState(firstName = firstName, catalogItems = items)
    }

    fun getMyRegistry() {
        val currentRegistryId = registryId.value
        if (currentRegistryId != -1) {
            viewModelScope.launch(Dispatchers.IO) {
                val result = userRepository.getMyRegistry(currentRegistryId)
                when (result) {
                    is Either.Left -> {
                        // failures are ignored
                    }

                    is Either.Right -> {
                        // The id may change while the request runs, for example setRegistryId(3)
                        // then setRegistryId(5); a late reply for 3 is dropped so it cannot
                        // replace the list for 5.
                        if (registryIdFlow.value == currentRegistryId) {
                            publishCatalogItems(result.value.catalogItems)
                        }
                    }
                }
            }
        } else {
            publishCatalogItems(listOf())
        }
    }

    fun getMyRegistryShareUrl() {
        val currentRegistryId = registryId.value
        if (currentRegistryId != -1) {
            viewModelScope.launch(Dispatchers.IO) {
                val result = userRepository.getMyRegistryShareUrl(currentRegistryId)
                when (result) {
                    is Either.Left -> {
                        // failures are ignored
                    }

                    is Either.Right -> {
                        shareUrlFlow.value = result.value
                    }
                }
            }
        }
    }

    fun getSharedRegistry(listId: String) {
        // A blank list id publishes an empty state without any request, and a failed request below
        // does the same with firstName left empty.
        if (listId == "") {
            publishSharedRegistry(listOf())
        } else {
            viewModelScope.launch(Dispatchers.IO) {
                val result = userRepository.getOthersRegistry(listId)
                when (result) {
                    is Either.Left -> {
                        publishSharedRegistry(listOf())
                    }

                    is Either.Right -> {
                        publishSharedRegistry(result.value.catalogItems, result.value.firstName)
                    }
                }
            }
        }
    }

    fun removeRegistryItem(catalogItemId: Int) {
        val id = registryId.value
        if (id != -1) {
            // The item leaves the local list before the request so the UI updates at once; this
            // step is skipped if no list has been published yet.
            sharedCatalogItemsFlow.value?.apply {
                removeIf { it.catalogItemId == catalogItemId }
                publishCatalogItems(this.map { it })
            }

            viewModelScope.launch(Dispatchers.IO) {
                val result = userRepository.removeFromRegistry(id, catalogItemId)
                when (result) {
                    is Either.Left -> {
                        // Reload the registry so the local list matches the server again.
                        getMyRegistry()
                    }

                    is Either.Right -> {
                        // The server's list replaces the local edit, so both agree after a
                        // successful removal.
                        publishCatalogItems(result.value.catalogItems)
                        Analytics.trackRemoveFromRegistry(catalogItemId = catalogItemId, isFromRegistry = false)
                    }
                }
            }
        } else {
            publishCatalogItems(listOf())
        }
    }

    fun openSharedRegistry(listId: String) {
        getSharedRegistry(listId)
    }
}
