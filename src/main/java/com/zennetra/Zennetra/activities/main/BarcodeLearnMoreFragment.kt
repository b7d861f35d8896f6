/*
 * Shows a landing screen about barcode scanning and starts the scanner from its button. When the
 * view is created it switches the toolbar to title mode, sets the title and records a screen view.
 * The button click then logs two analytics events before asking the host activity to open the
 * scanner.
 */
package com.zennetra.Zennetra.activities.main

import databinding.BarcodeLearnMoreBinding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.activities.main.tabs.BaseFragment

import com.zennetra.Zennetra.analytics.Analytics

class BarcodeLearnMoreFragment : BaseFragment() {
    private var _binding: BarcodeLearnMoreBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, so use it only while the view
     * exists.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = BarcodeLearnMoreBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mToolbarMode = MainActivity.ToolbarMode.TITLE
        // mActivity is nullable, so without an activity the title is not set.
        mActivity?.setToolbarTitle(getString(R.string.scan_barcode_title))
        Analytics.trackScreenView(requireContext(), getScreenName(), App.instance.userId)

        binding.scanButton.setOnClickListener {
            Analytics.trackLearnMoreTap()
            logLandingScreen()
            mActivity?.startBarcodeScanner()
        }
    }

    override fun getScreenName() = "Barcode Scanner Landing"

    companion object {}

    private fun logLandingScreen() {
        Analytics.trackScreen(getScreenName())
    }
}
