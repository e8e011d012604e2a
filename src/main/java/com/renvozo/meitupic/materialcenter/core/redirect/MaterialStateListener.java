/*
 * Receives each material state change with the affected material ids.
 */
package com.renvozo.meitupic.materialcenter.core.redirect;

/**
 * 重定向状态接口
 *
 */
interface MaterialStateListener {
    void onStateChanged(RedirectMaterialState state, long[] materialIds);// 状态改变后的回调接口
}
