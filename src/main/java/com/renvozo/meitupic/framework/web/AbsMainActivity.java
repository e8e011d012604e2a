/*
 * Only overrides isAutoCloseActivity to return false; everything else comes from
 * AbsOperateWebviewActivity.
 */
package com.renvozo.meitupic.framework.web;

/**
 * Base of the home screen: it hosts the operation and update dialogs, is never closed by the web
 * router after a link ran, and is not auto-closed with other screens.
 */
public abstract class AbsMainActivity extends AbsOperateWebviewActivity {

    @Override
    public boolean isAutoCloseActivity() {
        return false;
    }
}
