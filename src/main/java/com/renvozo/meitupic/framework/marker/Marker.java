package com.renvozo.meitupic.framework.marker;

/**
 * 标记接口,标记一个类的用途.
 */
public interface Marker {
}
