package com.facebook.imagepipeline.memory;

import java.io.Closeable;

/**
 * Host stand-in for Fresco 0.9.0's NativeMemoryChunk, whose static initializer loads
 * libmemchunk.so (no JVM build); this one keeps the bytes on the heap. Compiled with the app from
 * stubs/; the pom leaves Fresco's own class out of the unzipped jar, so this is the only one.
 */
public class NativeMemoryChunk implements Closeable {
    private final byte[] mData;
    private final int mSize;
    private boolean mClosed;

    public NativeMemoryChunk(int size) {
        mData = new byte[size];
        mSize = size;
    }

    public NativeMemoryChunk() {
        mData = new byte[0];
        mSize = 0;
        mClosed = true;
    }

    @Override public synchronized void close() { mClosed = true; }
    public synchronized boolean isClosed() { return mClosed; }
    public int getSize() { return mSize; }

    public synchronized int write(int offset, byte[] bytes, int bytesOffset, int count) {
        int n = Math.max(0, Math.min(count, mSize - offset));
        System.arraycopy(bytes, bytesOffset, mData, offset, n);
        return n;
    }

    public synchronized int read(int offset, byte[] bytes, int bytesOffset, int count) {
        int n = Math.max(0, Math.min(count, mSize - offset));
        System.arraycopy(mData, offset, bytes, bytesOffset, n);
        return n;
    }

    public synchronized byte read(int offset) { return mData[offset]; }

    public void copy(int offset, NativeMemoryChunk other, int otherOffset, int count) {
        int n = Math.max(0, Math.min(count, Math.min(mSize - offset, other.mSize - otherOffset)));
        System.arraycopy(mData, offset, other.mData, otherOffset, n);
    }

    public long getNativePtr() { return System.identityHashCode(this); }
}
