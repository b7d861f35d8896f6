package adapters

import androidx.annotation.StringRes
import com.zennetra.Zennetra.R

/**
 * The pages of the My Lists tab, in pager order.
 */
enum class MyListsTab(@StringRes private val label: Int) {
    FAVORITES(R.string.my_lists_tab_favorites),
    MY_REGISTRY(R.string.my_lists_tab_my_registry);

    @StringRes
    fun labelRes(): Int = label
}
