package com.renvozo.flycamera;

/**
 * A mutable holder: payload plus index and size.
 */
public class FrameSlot {
    public Object payload = null;
    public int index = 0;
    public int size;
}
