/*
 * Inflates the product list loading row into its parent without attaching it and exposes that
 * row's progress spinner.
 */
package com.zennetra.Zennetra.browse

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ProgressBar
import com.zennetra.Zennetra.R

class LoaderHolder(parent: ViewGroup) : ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.product_list_loader, parent, false)) {
	val spinner: ProgressBar

	init {
		spinner = v.findViewById(R.id.loadingPageSpinner)
	}
}
