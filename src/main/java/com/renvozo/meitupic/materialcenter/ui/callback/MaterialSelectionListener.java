/*
 * Callback that receives the id of the category the screen should switch to.
 */
package com.renvozo.meitupic.materialcenter.ui.callback;

/**
 * 重定向带有分类时,通知界面切换到该分类。
 */
public interface MaterialSelectionListener {
    void onCategorySelected(long categoryId);
}
