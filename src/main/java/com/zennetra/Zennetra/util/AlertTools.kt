package com.zennetra.Zennetra.util

import android.view.View
import android.widget.TextView
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.R

/**
 * Shows or hides the in-app alert banners that the toggles switch on (the delivery-safety alert).
 */
object AlertTools {

    /** The cart's app alert: shown with the toggles' copy while the alert is switched on. */
    @JvmStatic
    fun hideOrShowAppAlert(alertView: View?, inCart: Boolean) {
        val view = alertView ?: return
        val toggles = App.get().toggles
        val show = toggles.covid19Displayable == true && !toggles.covid19copy.isNullOrEmpty()
        view.visibility = if (show) View.VISIBLE else View.GONE
        if (show && view is TextView) view.text = toggles.covid19copy
        view.setOnClickListener(if (show && inCart) View.OnClickListener {
            toggles.healthSafetyArticleUrl?.let { url -> NavTools.openWebPage(it.context, url, true, false) }
        } else null)
    }

    /** The checkout tip note, shown while the same alert is switched on. */
    @JvmStatic
    fun hideOrShowTipAlert(tipAlertView: TextView?) {
        val view = tipAlertView ?: return
        val show = App.get().toggles.covid19Displayable == true
        view.visibility = if (show) View.VISIBLE else View.GONE
        if (show) view.setText(R.string.alert_checkout_tip_core)
    }
}
