package com.zennetra.Zennetra.ui.cvv

import android.app.Dialog
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.model.CreditCard
import com.zennetra.Zennetra.ui.CreditCardSelectionHandler

/**
 * Asks for the security code (CVV) of the default card before an order is placed again. With
 * isRequired the earlier code was refused and a new one is asked for. Without a card it tells that
 * the card was removed and offers another payment method. Answers go to the host activity through
 * CreditCardSelectionHandler.CreditCardSelectionListener.
 */
class CvvDialog : DialogFragment() {

    companion object {
        private const val ARG_CARD = "card"
        private const val ARG_REQUIRED = "is_required"

        fun newInstance(card: CreditCard?, isRequired: Boolean): CvvDialog {
            return CvvDialog().apply {
                arguments = Bundle().apply {
                    putParcelable(ARG_CARD, card)
                    putBoolean(ARG_REQUIRED, isRequired)
                }
            }
        }
    }

    private val listener: CreditCardSelectionHandler.CreditCardSelectionListener?
        get() = activity as? CreditCardSelectionHandler.CreditCardSelectionListener

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val card: CreditCard? = arguments?.getParcelable(ARG_CARD)
        val builder = AlertDialog.Builder(requireContext())

        if (card == null) {
            return builder.setTitle(R.string.cvv_card_removed_title)
                .setMessage(R.string.cvv_card_removed_body)
                .setPositiveButton(R.string.cvv_add_new_card) { _, _ -> listener?.onPaymentMethodChoice(true) }
                .setNegativeButton(R.string.cvv_choose_card) { _, _ -> listener?.onPaymentMethodChoice(false) }
                .create()
        }

        val cvvField = EditText(requireContext()).apply {
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
            filters = arrayOf(InputFilter.LengthFilter(4))
            hint = getString(R.string.cvv_hint)
        }
        val message = getString(R.string.cvv_body, card.lastFourDigits ?: "") +
                if (arguments?.getBoolean(ARG_REQUIRED) == true) "\n\n" + getString(R.string.cvv_invalid) else ""
        val dialog = builder.setTitle(R.string.cvv_title)
            .setMessage(message)
            .setView(cvvField)
            .setPositiveButton(R.string.cvv_verify, null)
            .setNeutralButton(R.string.cvv_choose_card) { _, _ -> listener?.onPaymentMethodChoice(false) }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
        // The verify button checks the code first, so a wrong length keeps the dialog open.
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                val cvv = cvvField.text.toString()
                if (cvv.length < 3) {
                    cvvField.error = getString(R.string.cvv_invalid)
                } else {
                    dialog.dismiss()
                    listener?.onCreditCardSelected(card, cvv)
                }
            }
        }
        return dialog
    }
}
