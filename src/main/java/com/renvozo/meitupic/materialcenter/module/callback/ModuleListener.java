/*
 * Callback contract reporting a changed int index and an open or closed state.
 */
package com.renvozo.meitupic.materialcenter.module.callback;

public interface ModuleListener {

    void onIndexChanged(int index);

    void onStateChanged(boolean open);

}
