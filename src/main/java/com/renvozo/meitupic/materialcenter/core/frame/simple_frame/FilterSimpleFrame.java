package com.renvozo.meitupic.materialcenter.core.frame.simple_frame;

/**
 * A simple frame that only applies a filter to the photo (no multiply image).
 */
public interface FilterSimpleFrame extends SimpleFrame {
}
