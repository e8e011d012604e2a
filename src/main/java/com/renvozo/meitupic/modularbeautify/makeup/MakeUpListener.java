/*
 * Callbacks from a makeup editor to its host; BeautyAdjustFragment wraps point updates in
 * onMakeupBegin and onMakeupEnd and ends with onAdjustFinished.
 */
package com.renvozo.meitupic.modularbeautify.makeup;

/**
 * 主界面更新回调
 */

public interface MakeUpListener {
    public void onMakeupBegin();
    public void onMakeupEnd();
    public void onCreateEnd();
    public void onApplyBegin();
    public void onApplyEnd();
    public void applyToPreview(int faceIndex);//放到预览上的
    public void onAdjustFinished(boolean hasChanged);
    public void updatePreview(long time);
}
