/*
 * Scans barcodes with the camera, looks each new value up in the catalog and returns the first
 * matching item to the calling activity. onCreate ties a BarcodeDetector to a CameraSource whose
 * preview starts and stops with the surface. The detector's processor runs off the main thread and
 * takes the first barcode of each frame. The volatile handlingResult flag lets one lookup run at a
 * time. searchUpc sends the API request and moves success or error back to the UI thread. A miss
 * records the value and clears the flag so scanning goes on; a match sets RESULT_OK with the item
 * and finishes.
 */
package com.zennetra.Zennetra.activities.main

import android.app.Activity
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.ResourceIds
import com.zennetra.Zennetra.activities.BaseActivity
import com.zennetra.Zennetra.analytics.AnalyticsTracker
import com.zennetra.Zennetra.api.ZennetraAPI
import com.zennetra.Zennetra.model.CatalogItem
import com.zennetra.Zennetra.model.CatalogResponse
import com.zennetra.Zennetra.util.NavTools
import com.zennetra.Zennetra.util.Tools
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector
import java.io.IOException

class BarcodeScannerActivity : BaseActivity() {

    private var detector: BarcodeDetector? = null
    private var cameraSource: CameraSource? = null
    /**
     * Set on the detector thread when a lookup starts and cleared on the UI thread in
     * handleNoMatch; volatile so the detector thread sees the reset.
     */
    @Volatile
    private var handlingResult = false
    /**
     * Values whose lookup found no item; synchronized because the detector thread reads it while
     * the UI thread adds to it. Nothing clears it, so a missed value stays skipped for the life of
     * the activity.
     */
    private val scannedUpcs = ArrayList<String>()

    override fun getScreenName(): String =
        "Barcode Scanner"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_barcode_scanner)

        findViewById<ImageView>(ResourceIds.barcodeScannerClose).setOnClickListener { view -> handleBackClick(view) }

        val text = findViewById<TextView>(ResourceIds.barcodeScannerStatus)
        // Posting to the TextView runs the update on the main thread's queue.
        text.post { showSearchingMessage() }

        detector = BarcodeDetector.Builder(this@BarcodeScannerActivity).setBarcodeFormats(Barcode.ALL_FORMATS).build()

        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val height = displayMetrics.heightPixels
        val width = displayMetrics.widthPixels

        // The source passes each preview frame to the detector; the requested size comes from the
        // display metrics, with height given first.
        cameraSource = CameraSource.Builder(this@BarcodeScannerActivity, detector).setRequestedPreviewSize(height, width).setAutoFocusEnabled(true).build()

        val surfaceView = findViewById<SurfaceView>(ResourceIds.barcodeScannerSurface)
        surfaceView.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                try {
                    // The camera can only start once the surface exists; if start throws, the
                    // error is only printed and no frames reach the detector.
                    cameraSource!!.start(findViewById<SurfaceView>(ResourceIds.barcodeScannerSurface).holder)
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                // Stops the preview only; the camera and detector are released in onDestroy.
                cameraSource!!.stop()
            }
        })
        detector!!.setProcessor(object : Detector.Processor<Barcode> {
            override fun release() {

            }

            // Called for each processed frame on the detector's thread; frames are ignored while a
            // lookup is running, and only the item at index 0 is used.
            override fun receiveDetections(detections: Detector.Detections<Barcode>) {
                val barcodes = detections.detectedItems
                if (!handlingResult && barcodes.size() != 0) {
                    val upc = barcodes.valueAt(0).displayValue
                    // A value already in scannedUpcs sends no request and only shows the no-match
                    // status again, e.g. a second scan of a code that missed before.
                    if (synchronized(scannedUpcs) { scannedUpcs.contains(upc) }) {
                        findViewById<TextView>(ResourceIds.barcodeScannerStatus).post { showNoMatchStatus() }
                    } else {
                        // Set before the request so later frames are skipped until handleNoMatch
                        // clears it or a match finishes the activity.
                        handlingResult = true
                        findViewById<TextView>(ResourceIds.barcodeScannerStatus).post { showFoundMessage() }
                        // resumeScanning turns loading on for the length of the request;
                        // handleNoMatch turns it off.
                        runOnUiThread { resumeScanning() }
                        searchUpc(upc)
                    }
                }
            }
        }
        )
    }

    private fun handleBackClick(view: View) {
        onBackPressed()
    }

    private fun showSearchingMessage() {
        findViewById<TextView>(ResourceIds.barcodeScannerStatus).text = getString(R.string.barcode_scanner_searching)
    }

    private fun showNoMatchMessage() {
        findViewById<TextView>(ResourceIds.barcodeScannerStatus).text = getString(R.string.barcode_scanner_no_match)
    }

    private fun showFoundMessage() {
        findViewById<TextView>(ResourceIds.barcodeScannerStatus).text = getString(R.string.barcode_scanner_found)
    }

    private fun showNoMatchStatus() {
        findViewById<TextView>(ResourceIds.barcodeScannerStatus).text = getString(R.string.barcode_scanner_no_match)
    }

    private fun resumeScanning() {
        setLoading(true)
    }

    fun hasCorrectedVariants(item: CatalogItem?): Boolean {
        return item != null && Tools.notEmpty(item.getCorrectedVariants())
    }

    /**
     * Seeds a CatalogResponse with the app's sticky facets and asks facetedCatalog to search by
     * the scanned value; both callbacks go back to the UI thread. When zennetraApi is null the
     * method returns without sending a request.
     */
    fun searchUpc(upc: String) {
        val response = CatalogResponse()
        val facets = App.get().stickyFacets
        response.importFacets(facets)
        if (zennetraApi != null) {
            zennetraApi!!.facetedCatalog(response, 0, 1, null, null, false, upc, ZennetraAPI.RequestCallback(object : ZennetraAPI.RequestCallback.SuccessListener<CatalogResponse> {
                override fun onSuccess(result: CatalogResponse?) {
                    runOnUiThread { handleSearchResult(result, upc) }
                }
            }, object : ZennetraAPI.RequestCallback.ErrorListener {
                override fun onError(zennetraError: ZennetraAPI.ZennetraError?) {
                    runOnUiThread { handleSearchError(upc) }
                }
            }), null)
        }
    }

    /**
     * Only a non-null, non-empty catalogItems list counts as a match, and its first item is
     * returned; every other case goes to handleNoMatch.
     */
    private fun handleSearchResult(response: CatalogResponse?, upc: String) {
        if (response != null && response.catalogItems != null && response.catalogItems!!.isNotEmpty()) {
            val item = response.catalogItems!!.firstOrNull()

            if (item != null) {
                returnMatchedItem(upc, item)
            } else {
                handleNoMatch(upc)
            }
        } else {
            handleNoMatch(upc)
        }
    }

    /**
     * A failed request is treated like an empty result, so the value is also recorded and skipped
     * on later scans.
     */
    private fun handleSearchError(upc: String) {
        handleNoMatch(upc)
    }

    /**
     * Records the value before clearing handlingResult, so the detector thread sees it as scanned
     * once it can accept frames again.
     */
    fun handleNoMatch(upc: String) {
        synchronized(scannedUpcs) { scannedUpcs.add(upc) }
        handlingResult = false
        setLoading(false)
        findViewById<TextView>(ResourceIds.barcodeScannerStatus).post {
            showNoMatchMessage()
        }

        AnalyticsTracker.instance.trackBarcodeNoMatch(this@BarcodeScannerActivity, upc)
    }

    fun returnMatchedItem(upc: String, item: CatalogItem) {
        AnalyticsTracker.instance.trackBarcodeScanMatch(this@BarcodeScannerActivity, hasCorrectedVariants(item), item.catalogItemId, upc)
        // The item travels back in this activity's own launch intent, under
        // NavTools.EXTRA_BARCODE_SCANNED_ITEM.
        intent.putExtra(NavTools.EXTRA_BARCODE_SCANNED_ITEM, item)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onBackPressed() {
        AnalyticsTracker.instance.trackBarcodeScannerBack(this@BarcodeScannerActivity)
        // The cancel result is set before super.onBackPressed finishes the activity, so the caller
        // receives it.
        setResult(Activity.RESULT_CANCELED)
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The !! calls assume onCreate built both objects.
        cameraSource!!.release()
        detector!!.release()
    }

    override fun onPause() {
        // The navigator is attached only while the activity is resumed.
        detachNavigator()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        attachNavigator()
    }

}
