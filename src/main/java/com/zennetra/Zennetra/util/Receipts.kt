/*
 * Shows receipt lines in a RecyclerView and opens modal dialogs that explain them. Adapter creates
 * a Line holder per row and passes each receipt line to bind, which picks the plain or total
 * layout and decides how the row reacts to a click. A row with sub-items opens showDetailsDialog,
 * which lists those sub-items through a new Adapter built with inDialog set, so rows inside the
 * dialog never open a further dialog. A row with only tooltip text opens showTooltipDialog outside
 * dialogs and shows that text inline inside them. Both dialogs are closed by the user through
 * their OK button.
 */
package com.zennetra.Zennetra.util

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.ResourceIds
import com.zennetra.Zennetra.model.ReceiptLine

class Receipts {
    companion object {
        @JvmStatic
        fun showDetailsDialog(context: Context?, title: String?, tooltip: String?, line: ReceiptLine?, boldLast: Boolean) {
            // Inflated without a parent because the view is handed to the dialog through setView
            // below; the title is set as given, even when it is null.
            val dialogLayout = LayoutInflater.from(context).inflate(R.layout.dialog_recycler_button, null)
            val titleTextView = dialogLayout.findViewById<TextView>(R.id.dialog_title)
            val topBodyTextView = dialogLayout.findViewById<TextView>(R.id.dialog_top_body)
            val recycler = dialogLayout.findViewById<RecyclerView>(R.id.dialog_recycler)
            val okButton = dialogLayout.findViewById<Button>(R.id.dialog_recycler_button)

            titleTextView.text = title

            // A null or empty tooltip hides the top body entirely instead of leaving a blank gap
            // above the list.
            if (!tooltip.isNullOrEmpty()) {
                topBodyTextView.text = tooltip
                topBodyTextView.visibility = View.VISIBLE
            } else topBodyTextView.visibility = View.GONE

            // Sub-items are listed with inDialog true, so their rows show tooltip text inline and
            // never open another dialog; boldLast decides whether the last sub-item is drawn as a
            // total.
            if (context != null && !line?.lineItems.isNullOrEmpty()) {
                recycler.adapter = Adapter(context, line?.lineItems ?: emptyList(), boldLast, true)
                UITools.runLayoutAnimation(recycler)
            } else recycler.visibility = View.GONE

            okButton.text = App.getInstance().getString(R.string.dialog_ok)

            // setCancelable(false) means a back press or an outside touch does not close the
            // dialog, so the user leaves through the OK listener's dismiss. A non-null context is
            // required here.
            val dialog = AlertDialog.Builder(context!!).setCancelable(false).create()
            okButton.setOnClickListener { dialog.dismiss() }
            dialog.setView(dialogLayout)
            dialog.show()
        }

        @JvmStatic
        fun showTooltipDialog(context: Context?, title: String?, tooltip: String?) {
            // Same shape as the details dialog, but with a plain text body and no list.
            val dialogLayout = LayoutInflater.from(context).inflate(R.layout.dialog_text_button, null)
            val titleTextView = dialogLayout.findViewById<TextView>(R.id.dialog_title)
            val tooltipTextView = dialogLayout.findViewById<TextView>(R.id.dialog_body)
            val okButton = dialogLayout.findViewById<Button>(R.id.dialog_text_button)

            titleTextView.text = title

            if (!tooltip.isNullOrEmpty()) {
                tooltipTextView.text = tooltip
                tooltipTextView.visibility = View.VISIBLE
            } else tooltipTextView.visibility = View.GONE
            okButton.text = App.getInstance().getString(R.string.dialog_ok)

            val dialog = AlertDialog.Builder(context!!).setCancelable(false).create()
            okButton.setOnClickListener { dialog.dismiss() }
            dialog.setView(dialogLayout)
            dialog.show()
        }
    }

    /**
     * Example: with three items and boldLast true, positions 0 and 1 bind as plain rows and
     * position 2 as the total row; with boldLast false, all three bind as plain rows.
     */
    class Adapter(val context: Context, val items: List<ReceiptLine>, val boldLast: Boolean, val inDialog: Boolean): RecyclerView.Adapter<Line>() {
        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(holder: Line, position: Int) {
            // Only the last row is shown as a total, and only when boldLast is set
            holder.bind(items[position], boldLast && position >= items.size - 1, inDialog)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Line {
            return Line(context, parent)
        }
    }

    /**
     * Each holder inflates its own row, using parent only for layout params since attachToRoot is
     * false, and looks up its views once through ResourceIds.
     */
    class Line(val context: Context, parent: ViewGroup): RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.receipt_line_layout, parent, false)) {
        val layout: View = itemView.findViewById<ConstraintLayout>(ResourceIds.receiptLineLayout)
        val title = itemView.findViewById<TextView>(ResourceIds.receiptLineTitle)
        val tooltip = itemView.findViewById<TextView>(ResourceIds.receiptLineTooltip)
        val price = itemView.findViewById<TextView>(ResourceIds.receiptLinePrice)
        val titleTotal = itemView.findViewById<TextView>(ResourceIds.receiptLineTitleTotal)
        val priceTotal = itemView.findViewById<TextView>(ResourceIds.receiptLinePriceTotal)
        val middleDivider = itemView.findViewById<View>(ResourceIds.middleDivider)

        /**
         * Every visibility is set in both branches because holders are recycled; a row last bound
         * as a total must not keep the total views visible when rebound as a plain row.
         */
        fun bind(line: ReceiptLine?, isTotalLine: Boolean, inDialog: Boolean) {
            if (line == null) return
            val text = line.tooltip

            // Tooltip text is hidden by default and made visible again only for tooltip-only rows
            // inside a dialog.
            tooltip.visibility = View.GONE
            if (isTotalLine) {
                title.visibility = View.GONE
                price.visibility = View.GONE
                titleTotal.visibility = View.VISIBLE
                priceTotal.visibility = View.VISIBLE
                middleDivider.visibility = View.VISIBLE
                titleTotal.text = line.label
                priceTotal.text = line.value
            } else {
                title.visibility = View.VISIBLE
                price.visibility = View.VISIBLE
                titleTotal.visibility = View.GONE
                priceTotal.visibility = View.GONE
                middleDivider.visibility = View.GONE
                title.text = line.label
                price.text = line.value
            }

            // Click handling has three cases: sub-items, tooltip only, or neither. When a line has
            // both sub-items and tooltip text, the sub-items case wins and the tooltip becomes the
            // details dialog's top body.
            if (!line.lineItems.isNullOrEmpty()) {
                // Lines with sub-items open a details dialog, except when already shown inside one
                if (!inDialog) {
                    layout.setOnClickListener { showDetailsDialog(context, line.label, text, line, true) }
                    title.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context, R.drawable.ic_info), null)
                    UITools.setViewClickable(layout, true)
                }
            } else if (!text.isNullOrEmpty()) {
                // Inside a dialog, the text is shown under the row instead, so the row is made
                // non-clickable and loses its info icon.
                if (inDialog) {
                    tooltip.visibility = View.VISIBLE
                    tooltip.text = text

                    layout.setOnClickListener(null)
                    title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                    UITools.setViewClickable(layout, false)
                } else {
                    tooltip.visibility = View.GONE
                    // Outside a dialog, the row gets an info icon and opens a tooltip dialog
                    // titled with the line's label.
                    layout.setOnClickListener { showTooltipDialog(context, line.label, text) }
                    title.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context, R.drawable.ic_info), null)
                    UITools.setViewClickable(layout, true)
                }
            } else {
                // Clears any listener and icon left over from an earlier binding of this recycled
                // holder.
                layout.setOnClickListener(null)
                title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                UITools.setViewClickable(layout, false)
            }
        }
    }
}
