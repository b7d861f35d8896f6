/*
 * Keeps client events in a queue that is built on first use. The queue is file-backed when a
 * directory was supplied and the file queue opens, and in memory otherwise. Every public operation
 * reaches the queue through the synchronized getQueue, so creation happens once even with several
 * threads, though the operations themselves are not locked here.
 */
package com.rallelio.sdk.internal.events;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.rallelio.sdk.internal.api.models.ClientEventDTO;
import com.rallelio.sdk.internal.util.ButtonLog;
import com.rallelio.thirdparty.com.squareup.FileObjectQueue;
import com.rallelio.thirdparty.com.squareup.InMemoryObjectQueue;
import com.rallelio.thirdparty.com.squareup.ObjectQueue;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * A thin wrapper of ObjectQueue
 * to behave differently when initialized with a null File.
 * Instead of raising an exception it will create an InMemoryQueue
 */
public class EventQueue {
    private static final String TAG = "EventQueue";

    @Nullable
    private ObjectQueue<ClientEventDTO> mQueue;

    @Nullable
    private File mEventsFile;

    public EventQueue(@Nullable final File directory, final String filename) {
        // A null directory leaves mEventsFile null, which makes getQueue choose the in-memory
        // queue.
        if (directory != null) {
            mEventsFile = new File(directory, filename);
        }
    }

    private synchronized ObjectQueue<ClientEventDTO> getQueue() {

        if (null == mQueue) {
            if (null != mEventsFile) {
                try {
                    mQueue = new FileObjectQueue<>(mEventsFile, new EventFileConverter());
                    ButtonLog.infoFormat(TAG, "Initialized EventQueue at %s with entries: %s", mEventsFile.getPath(), mQueue.size());
                } catch (IOException e) {
                    ButtonLog.warn(TAG, "Could not create file queue at %s" + mEventsFile.getPath() + " falling back to in-memory only.", e);
                    // Once this fallback is set, mQueue is no longer null, so the file is never
                    // tried again and events stay only in memory for the life of this object.
                    mQueue = new InMemoryObjectQueue<>();
                }
            } else {
                mQueue = new InMemoryObjectQueue<>();
            }
        }

        return mQueue;
    }

    @WorkerThread
    public void add(ClientEventDTO event) {
        getQueue().add(event);
    }

    @Nullable
    @WorkerThread
    public ClientEventDTO peek() {
        return getQueue().peek();
    }

    @WorkerThread
    public List<ClientEventDTO> peek(final int max) {
        return getQueue().peek(max);
    }

    @WorkerThread
    public void remove() {
        getQueue().remove();
    }

    @WorkerThread
    public void remove(final int count) {
        try {
            // Unlike remove(), failures here are logged and swallowed, so a caller cannot tell
            // whether the events were removed.
            getQueue().remove(count);
        } catch (Exception e) {
            ButtonLog.warn(TAG, "Exception while removing from queue.", e);
        }
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("EventQueue{");
        // Reads the field directly, so printing never creates the queue.
        builder.append("mQueue=").append(mQueue == null ? "null" : mQueue);
        builder.append('}');
        return builder.toString();
    }

    /* package protected for testing */
    void test_close() {
        // Only the file-backed queue holds an open file, so the in-memory queue and a queue not
        // yet created are left alone.
        if (mQueue instanceof FileObjectQueue) {
            ((FileObjectQueue<ClientEventDTO>)mQueue).close();
        }
    }

    public int size() {
        // Calling size creates the queue if needed, which opens the file on first use.
        return getQueue().size();
    }
}
