/*
 * Shows the save state on a text view found once at construction. setSaved only records the flag,
 * so callers must call updateText to change the label. The flag is volatile, so a value set on one
 * thread is seen by whichever thread later calls updateText.
 */
package com.renvozo.app.meitucamera.controller.postprocess.picture;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.widget.TextView;

import com.renvozo.app.meitucamera.R;
import com.renvozo.library.uxkit.util.ui.BaseActivityView;
import com.renvozo.library.uxkit.util.ui.SubViewContainer;

/**
 * 保存的按钮视图
 */
public class SaveButtonView extends BaseActivityView {

    private TextView saveText;

    private volatile boolean saved;

    public SaveButtonView(@NonNull Activity activity, SubViewContainer subViewContainer) {
        super(activity, subViewContainer);
        bindSaveText();
    }

    private void bindSaveText() {
        // Null when the layout has no such view; updateText then returns without doing anything.
        saveText = (TextView) findViewById(R.id.tv_save);
    }

    public void updateText() {
        if (saveText == null) {
            return;
        }
        if (saved) {
            saveText.setText(R.string.meitu_camera__saved);
        } else {
            saveText.setText(R.string.meitu_camera__save);
        }
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }
}
