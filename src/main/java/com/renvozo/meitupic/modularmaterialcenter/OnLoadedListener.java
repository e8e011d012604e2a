/*
 * Single-method callback whose onLoaded takes no arguments and returns nothing.
 */
package com.renvozo.meitupic.modularmaterialcenter;

public interface OnLoadedListener {
    void onLoaded();
}
