/*
 * Runs the account-deletion screen, from a delete button through a confirmation bottom sheet to a
 * server request. Confirming closes the sheet and launches a coroutine that sends the current
 * user's id to userRepository.deleteAccount. A success logs the user out, opens SplashActivity and
 * finishes this screen. An error result, or a response whose success flag is false, shows a
 * failure dialog that cannot be cancelled. The back button and the toolbar's up arrow both lead to
 * onBackPressed.
 */
package com.zennetra.Zennetra.activities.profile.settings

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.activities.BaseActivity
import com.zennetra.Zennetra.activities.boot.SplashActivity
import com.zennetra.Zennetra.repository.UserRepository
import com.zennetra.Zennetra.util.Either
import com.zennetra.Zennetra.util.NavTools
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import databinding.BottomSheetDeleteAccountBinding
import databinding.DeleteAccountBinding
import databinding.DeleteAccountFailedDialogBinding
import javax.inject.Inject
import kotlinx.coroutines.launch

class DeleteAccountActivity : BaseActivity() {
    /**
     * Returns the activity itself, so each context passed to the helpers below is this activity.
     */
    private val context: Context get() = this
    /**
     * Assigned in onCreate before any listener is attached, so the click handlers always see it
     * initialised.
     */
    private lateinit var binding: DeleteAccountBinding

    /**
     * Field-injected and read only inside onConfirmDelete, after the user has confirmed.
     */
    @Inject
    lateinit var userRepository: UserRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DeleteAccountBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The up arrow enabled here reports its clicks as android.R.id.home, which
        // onOptionsItemSelected handles.
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)


        binding.deleteAccountButton.setOnClickListener { showConfirmSheet(context, it) }
        binding.backButton.setOnClickListener { onBackClicked(context, it) }
        binding.helpLink.setOnClickListener { openHelpPage(context, it) }
    }

    /**
     * The home item takes the same back path as backButton, and returning true marks the event as
     * consumed. Any other item falls through to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * setCancelable(false) means neither the back key nor a tap outside closes this dialog, so
     * dialogButton is its only way out.
     */
    private fun showDeleteFailedDialog() {
        val builder = AlertDialog.Builder(context)
        // The dialog is created before the layout is inflated, so the button listener can capture
        // alertDialog and dismiss it.
        val alertDialog = builder.setCancelable(false).create()
        val dialogBinding = DeleteAccountFailedDialogBinding.inflate(LayoutInflater.from(context))

        dialogBinding.apply {
            dialogTitle.text = getString(R.string.account_delete_dialog_not_successful_title)
            dialogSubtitle.text = getString(R.string.account_delete_dialog_not_successful_subtitle)
            dialogButton.apply {
                text = getString(R.string.account_delete_dialog_not_successful_button)
                setOnClickListener { dismissDialog(alertDialog, it) }
            }
        }
        alertDialog.setView(dialogBinding.root)
        alertDialog.show()
    }

    private fun showConfirmSheet(context: Context, view: View) {
        val dialog = BottomSheetDialog(context)
        val bottomSheetLayout = BottomSheetDeleteAccountBinding.inflate(layoutInflater)

        // The sheet is expanded in the show callback because the sheet view can only be looked up
        // once the dialog is showing.
        dialog.setOnShowListener { di -> expandBottomSheet(di) }

        bottomSheetLayout.apply {
            confirmButton.setOnClickListener {
                // The sheet is dismissed before the request starts, so it is never left open while
                // the call is in flight.
                dialog.dismiss()
                onConfirmDelete(context, it)
            }
            cancelButton.setOnClickListener { onCancelClicked(dialog, it) }
        }

        dialog.setContentView(bottomSheetLayout.root)
        dialog.show()
    }

    /**
     * Setting peekHeight to the sheet's own height makes even the collapsed state show the whole
     * sheet.
     */
    private fun expandBottomSheet(di: DialogInterface) {
        val dialog = di as BottomSheetDialog
        val bottomSheet = dialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
        // The !! throws if the dialog has no view with the Material bottom-sheet id.
        val bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet!!)
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        bottomSheetBehavior.peekHeight = bottomSheet.height
    }

    private fun onConfirmDelete(context: Context, view: View) {
        // lifecycleScope cancels this coroutine when the activity is destroyed, so no result is
        // handled after that.
        lifecycleScope.launch {
            // With no current user the coroutine returns silently: no request is sent and no
            // dialog appears.
            val user = App.getInstance().getCurrentUser() ?: return@launch

            when (val response = userRepository.deleteAccount(user.userId)) {
                is Either.Left -> {
                    val e = response.error
                    showDeleteFailedDialog()
                }
                is Either.Right -> {
                    // A Right result alone is not enough; the body's success flag also has to be
                    // true.
                    if (response.value.success) {
                        // The session is cleared before the splash screen starts, and finish()
                        // keeps back navigation from returning to this screen.
                        App.getInstance().logout()
                        startActivity(Intent(context, SplashActivity::class.java))
                        finish()
                    } else {
                        showDeleteFailedDialog()
                    }
                }
            }
        }
    }

    private fun onCancelClicked(dialog: BottomSheetDialog, view: View) {
        dialog.dismiss()
    }

    private fun onBackClicked(context: Context, view: View) {
        onBackPressed()
    }

    private fun openHelpPage(context: Context, view: View) {
        NavTools.openWebPage(context, "https://shop.example/article/e-f3c23fe4", "", false, false)
    }

    private fun dismissDialog(alertDialog: AlertDialog, view: View) {
        alertDialog.dismiss()
    }
}
