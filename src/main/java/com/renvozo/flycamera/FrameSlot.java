package com.renvozo.flycamera;

/**
 * A mutable holder: payload plus index and size, and the time of the frame it came from.
 */
public class FrameSlot {
    public Object payload = null;
    public int index = 0;
    public int size;
    public long timestamp;
}
