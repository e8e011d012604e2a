/*
 * Both callbacks do nothing here, so a subclass may override either one alone.
 */
package com.renvozo.meitupic.materialcenter.module.callback;

/**
 * 空适配类
 *
 */
public class ModuleListenerAdapter implements ModuleListener {

    @Override
    public void onIndexChanged(int index) {

    }

    @Override
    public void onStateChanged(boolean open) {

    }
}
