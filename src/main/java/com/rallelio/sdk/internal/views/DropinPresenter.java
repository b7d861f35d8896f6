/*
 * Fetches a placement's JSON on a background worker, then on the main thread inflates a two-line
 * preview with its title and label, adds it to the drop-in, and reports success or failure to the
 * receiver and the optional listener. Each draw queues a "btn:dropin-viewed" client event onto a
 * file-backed queue on the same worker, carrying the placement id last passed to
 * prepareForDisplay.
 */
package com.rallelio.sdk.internal.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.rallelio.sdk.ButtonContext;
import com.rallelio.sdk.ButtonDropin;
import com.rallelio.sdk.internal.api.ButtonApi;
import com.rallelio.sdk.internal.api.models.ClientEventDTO;
import com.rallelio.sdk.internal.events.EventQueue;
import com.rallelio.sdk.internal.util.ButtonLog;
import com.rallelio.sdk.util.Receiver;
import com.zennetra.Zennetra.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads a drop-in's placement from the Button API and shows it as the drop-in's preview; queues a
 * "viewed" client event when the drop-in is first drawn.
 */
public class DropinPresenter implements ButtonDropin.OnDropinEvents {
    private static final String TAG = "DropinPresenter";
    /**
     * Static and single-threaded, so placement loads and event writes from every presenter run one
     * at a time, in submission order.
     */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    private final ButtonApi mApi;
    private final EventQueue mEvents;
    /**
     * Results are posted here because the preview views and the callbacks must run on the main
     * thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private ButtonDropin.Listener mDropinListener;
    /**
     * Written by prepareForDisplay and read by onDraw; null until a placement has been prepared.
     */
    private String mPlacementId;

    public DropinPresenter(Context context) {
        mApi = ButtonApi.fromManifest(context);
        mEvents = new EventQueue(context.getFilesDir(), "btn-events");
    }

    public void setDropinListener(ButtonDropin.Listener listener) {
        mDropinListener = listener;
    }

    /** The result (prepared or not) goes to the receiver and to the drop-in listener, on the main thread. */
    public void prepareForDisplay(final ButtonDropin dropin, final String placementId, ButtonContext context, final Receiver<Boolean> receiver) {
        mPlacementId = placementId;
        WORKER.execute(() -> {
            JSONObject placement = null;
            try {
                // Any exception, runtime ones included, leaves placement null, which later reports
                // false.
                placement = mApi.getPlacement(placementId);
            } catch (Exception e) {
                ButtonLog.warn(TAG, "Could not load placement " + placementId, e);
            }
            // The lambda needs an effectively final copy of the result.
            final JSONObject loaded = placement;
            mMainHandler.post(() -> {
                if (loaded != null) {
                    ViewGroup content = (ViewGroup) View.inflate(dropin.getContext(), R.layout.preview_two_line, null);
                    ButtonDropin.ViewHolder holder = new ButtonDropin.ViewHolder(content);
                    // optString gives "" for a missing key, so a sparse placement still shows,
                    // with blank text.
                    holder.getTitle().setText(loaded.optString("title"));
                    holder.getLabel().setText(loaded.optString("label"));
                    dropin.addPreview(content);
                }
                // The receiver is called whether or not the load worked, always before the
                // listener.
                receiver.receive(loaded != null);
                if (mDropinListener != null) mDropinListener.onPrepared(loaded != null);
            });
        });
    }

    @Override
    public void onAttached() {
        // nothing to load on attach: prepareForDisplay loads the placement
    }

    @Override
    public void onDetached() {
        // nothing held for the window
    }

    @Override
    public void onDraw() {
        // The id is read on the calling thread at draw time; null is sent as JSON null.
        final String placementId = mPlacementId;
        WORKER.execute(() -> {
            try {
                // Every onDraw call queues one event, stamped with the current time in
                // milliseconds.
                mEvents.add(new ClientEventDTO("btn:dropin-viewed", System.currentTimeMillis(),
                        new JSONObject().put("placement_id", placementId == null ? JSONObject.NULL : placementId)));
            } catch (JSONException e) {
                ButtonLog.warn(TAG, "Could not queue viewed event", e);
            }
        });
    }
}
