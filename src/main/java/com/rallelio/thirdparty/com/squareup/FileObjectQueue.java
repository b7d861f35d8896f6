package com.rallelio.thirdparty.com.squareup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * An ObjectQueue kept in a file, so entries survive the process. The file holds one record per
 * entry, oldest first: a 4-byte length and the bytes the Converter wrote. I/O failures surface as
 * RuntimeException, as in Tape.
 */
public class FileObjectQueue<T> implements ObjectQueue<T> {
    private final File mFile;
    private final RandomAccessFile mRaf;
    private final Converter<T> mConverter;
    private final List<byte[]> mRecords = new ArrayList<>();

    public FileObjectQueue(File file, Converter<T> converter) throws IOException {
        mFile = file;
        mConverter = converter;
        mRaf = new RandomAccessFile(file, "rw");
        // Records are read back in file order; a truncated last record (an interrupted write) is dropped.
        while (mRaf.getFilePointer() + 4 <= mRaf.length()) {
            int length = mRaf.readInt();
            if (length < 0 || mRaf.getFilePointer() + length > mRaf.length()) break;
            byte[] record = new byte[length];
            mRaf.readFully(record);
            mRecords.add(record);
        }
        rewrite();
    }

    @Override
    public synchronized int size() {
        return mRecords.size();
    }

    @Override
    public synchronized void add(T entry) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            mConverter.toStream(entry, bytes);
            byte[] record = bytes.toByteArray();
            mRaf.seek(mRaf.length());
            mRaf.writeInt(record.length);
            mRaf.write(record);
            mRecords.add(record);
        } catch (IOException e) {
            throw new RuntimeException("Failed to add entry to " + mFile, e);
        }
    }

    @Override
    public synchronized T peek() {
        return mRecords.isEmpty() ? null : convert(mRecords.get(0));
    }

    @Override
    public synchronized List<T> peek(int max) {
        List<T> entries = new ArrayList<>();
        for (int i = 0; i < Math.min(max, mRecords.size()); i++) {
            entries.add(convert(mRecords.get(i)));
        }
        return entries;
    }

    @Override
    public synchronized void remove() {
        remove(1);
    }

    @Override
    public synchronized void remove(int n) {
        if (n > mRecords.size()) {
            throw new IllegalArgumentException("Cannot remove " + n + " of " + mRecords.size() + " entries");
        }
        mRecords.subList(0, n).clear();
        try {
            rewrite();
        } catch (IOException e) {
            throw new RuntimeException("Failed to remove entries from " + mFile, e);
        }
    }

    public synchronized void close() {
        try {
            mRaf.close();
        } catch (IOException e) {
            throw new RuntimeException("Failed to close " + mFile, e);
        }
    }

    private T convert(byte[] record) {
        try {
            return mConverter.from(record);
        } catch (IOException e) {
            throw new RuntimeException("Failed to read entry from " + mFile, e);
        }
    }

    /** Writes the remaining records from the start of the file and cuts off the rest. */
    private void rewrite() throws IOException {
        mRaf.seek(0);
        for (byte[] record : mRecords) {
            mRaf.writeInt(record.length);
            mRaf.write(record);
        }
        mRaf.setLength(mRaf.getFilePointer());
    }

    @Override
    public String toString() {
        return "FileObjectQueue{file=" + mFile + ", size=" + mRecords.size() + '}';
    }

    /**
     * Converts an entry to and from the bytes stored in the file.
     */
    public interface Converter<T> {
        T from(byte[] bytes) throws IOException;

        void toStream(T o, OutputStream bytes) throws IOException;
    }
}
