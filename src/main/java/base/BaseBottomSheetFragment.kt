package base

import android.app.Dialog
import android.os.Bundle
import android.view.KeyEvent
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Base of the app's bottom-sheet dialogs. A sheet can be made not draggable, and while back
 * navigation is enabled the Back key steps back in the navigation graph shown inside the sheet
 * before it closes the sheet. Fragments shown inside a sheet reach it through [bottomSheetHost];
 * [query] is the deep-link query the enclosing sheet was opened with, or null.
 */
open class BaseBottomSheetFragment : BottomSheetDialogFragment() {

    private var draggable = true
    private var backNavigationEnabled = true

    /** The nearest enclosing bottom sheet, or null when this one is not shown inside another. */
    val bottomSheetHost: BaseBottomSheetFragment?
        get() = generateSequence(parentFragment) { it.parentFragment }
            .filterIsInstance<BaseBottomSheetFragment>()
            .firstOrNull()

    open val query: String?
        get() = bottomSheetHost?.query

    fun setDraggable(draggable: Boolean) {
        this.draggable = draggable
        (dialog as? BottomSheetDialog)?.behavior?.isDraggable = draggable
    }

    fun setBackNavigationEnabled(enabled: Boolean) {
        backNavigationEnabled = enabled
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        (super.onCreateDialog(savedInstanceState) as BottomSheetDialog).apply {
            behavior.isDraggable = draggable
            // Opens in full: a sheet that stops dragging can't be pulled up past its collapsed height.
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            setOnKeyListener { _, keyCode, event ->
                // Consuming the key-up keeps the sheet open; otherwise Back dismisses it as usual.
                keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP &&
                    backNavigationEnabled && popInnerNavigation()
            }
        }

    private fun popInnerNavigation(): Boolean =
        childFragmentManager.fragments
            .filterIsInstance<NavHostFragment>()
            .firstOrNull()
            ?.navController
            ?.popBackStack() ?: false
}
