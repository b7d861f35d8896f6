package adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.zennetra.Zennetra.activities.main.tabs.AddToRegistryFragment
import com.zennetra.Zennetra.activities.main.tabs.SavedItemsFragment

/**
 * Pages of the My Lists tab, one per [MyListsTab] in ordinal order: the user's saved items, then
 * the registry page. [userId] is the signed-in user whose lists are shown (-1 for a guest).
 */
class MyListsPagerAdapter(
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
    val userId: Int
) : FragmentStateAdapter(fragmentManager, lifecycle) {

    override fun getItemCount(): Int = MyListsTab.values().size

    override fun createFragment(position: Int): Fragment =
        when (MyListsTab.values()[position]) {
            MyListsTab.FAVORITES -> SavedItemsFragment.newInstance()
            MyListsTab.MY_REGISTRY -> AddToRegistryFragment()
        }
}
