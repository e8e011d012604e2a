/*
 * The replacement mode is fixed at construction and decides whether replaceBuffer makes a heap
 * buffer, a direct buffer, or nothing. The other fields are public and are set by whoever reads a
 * sample into the holder.
 */
package com.renvozo.media.tools.editor;

import java.nio.ByteBuffer;

/**
 * One sample read from a track: its bytes, size, time in microseconds and MediaCodec flags.
 */
public final class SampleHolder {
    public static final int BUFFER_REPLACEMENT_MODE_DISABLED = 0;
    public static final int BUFFER_REPLACEMENT_MODE_NORMAL = 1;
    public static final int BUFFER_REPLACEMENT_MODE_DIRECT = 2;

    public ByteBuffer data;
    public int size;
    public long timeUs;
    public int flags;
    private final int bufferReplacementMode;

    public SampleHolder(int bufferReplacementMode) {
        this.bufferReplacementMode = bufferReplacementMode;
    }

    /**
     * Gives the holder a new buffer of the given capacity; false when replacement is disabled.
     */
    public boolean replaceBuffer(int capacity) {
        switch (bufferReplacementMode) {
            case BUFFER_REPLACEMENT_MODE_NORMAL:
                // The old buffer and its contents are dropped; size, timeUs and flags keep their
                // values.
                data = ByteBuffer.allocate(capacity);
                return true;
            case BUFFER_REPLACEMENT_MODE_DIRECT:
                data = ByteBuffer.allocateDirect(capacity);
                return true;
            // DISABLED and any unknown mode leave data as it was and answer false.
            default:
                return false;
        }
    }
}
