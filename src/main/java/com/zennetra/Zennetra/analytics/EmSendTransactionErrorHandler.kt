/*
 * Logs Emarsys Predict errors at error level under AnalyticsHelper's log tag.
 */
package com.zennetra.Zennetra.analytics

import android.util.Log

internal object EmSendTransactionErrorHandler : com.emarsys.predict.ErrorHandler {

    override fun onError(error: com.emarsys.predict.Error) {
        Log.e(AnalyticsHelper.TAG, error.toString())
    }
}
