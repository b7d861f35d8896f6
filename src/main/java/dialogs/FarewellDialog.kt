package dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment

/**
 * The shutdown ("farewell") notice OnboardingActivity shows once from remote config: a header, a
 * body and one call-to-action button that runs [onButtonClickCallback] and closes the dialog.
 * The texts are kept in the arguments, so the dialog that the fragment manager re-creates after a
 * rotation or a restore shows them again; the callback belongs to the screen that showed the
 * dialog, so a re-created dialog's button only closes it.
 */
class FarewellDialog() : DialogFragment() {
    private var onButtonClickCallback: () -> Unit = {}

    constructor(
        header: String,
        body: String,
        buttonText: String,
        onButtonClickCallback: () -> Unit
    ) : this() {
        arguments = bundleOf(HEADER to header, BODY to body, BUTTON_TEXT to buttonText)
        this.onButtonClickCallback = onButtonClickCallback
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(requireArguments().getString(HEADER))
            .setMessage(requireArguments().getString(BODY))
            .setPositiveButton(requireArguments().getString(BUTTON_TEXT)) { _, _ -> onButtonClickCallback() }
            .create()

    companion object {
        const val TAG = "FarewellDialog"
        private const val HEADER = "header"
        private const val BODY = "body"
        private const val BUTTON_TEXT = "button_text"
    }
}
