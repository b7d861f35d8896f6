package adapters

/**
 * A row of a registry list: one header, then one row per product.
 */
sealed class RegistryListItem {

    data class Header(val title: String, val subtitle: String) : RegistryListItem()

    data class Product(
        val catalogItemId: Int,
        val imageUrl: String,
        val name: String?,
        val isSelected: Boolean,
        val onClick: (catalogItemId: Int) -> Unit
    ) : RegistryListItem()
}
