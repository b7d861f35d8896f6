package dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * The shutdown ("farewell") notice OnboardingActivity shows once from remote config: a header, a
 * body and one call-to-action button that runs [onButtonClickCallback] and closes the dialog.
 */
class FarewellDialog(
    private val header: String,
    private val body: String,
    private val buttonText: String,
    private val onButtonClickCallback: () -> Unit
) : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(header)
            .setMessage(body)
            .setPositiveButton(buttonText) { _, _ -> onButtonClickCallback() }
            .create()

    companion object {
        const val TAG = "FarewellDialog"
    }
}
