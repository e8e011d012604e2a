/*
 * Dialog whose content is sized to 87.5% of the screen width. It can also use reflection on
 * Dialog's private mShowing field to make Dialog's own checks see it as hidden. After one such
 * suppressed dismiss, the overridden dismiss restores the field and clears the flag.
 */
package com.renvozo.library.account.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.library.util.display.DensityUtils;

import java.lang.reflect.Field;

/**
 * 扩展Dialog
 */
public class AccountSdkCompatDialog extends Dialog {
    /**
     * True from a setShowing(true) call until the next dismiss; dismiss reads it to restore
     * mShowing.
     */
    private boolean suppressShowing;

    public AccountSdkCompatDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * 通过反射把Dialog的mShowing标记设为参数的相反值
     */
    public void setShowing(boolean showing) {
        this.suppressShowing = showing;
        try {
            Class<?> dialogClass = getClass().getClassLoader().loadClass(Dialog.class.getName());
            Field shownProperty = dialogClass.getDeclaredField("mShowing");
            shownProperty.setAccessible(true);
            // Stores the inverse: setShowing(true) writes false into mShowing, and
            // setShowing(false) writes true. A reflection failure is only printed, and the flag
            // above stays set anyway.
            shownProperty.set(this, !showing);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // setShowing(false) clears the flag and puts true back into mShowing, so the next dismiss
        // call really closes the dialog.
        if (suppressShowing) {
            setShowing(false);
        }
    }

    @Override
    public void setContentView(View view) {
        Context context = getContext();
        int screenWidth = DensityUtils.getScreenWidth(context);
        // Width is 87.5% of the screen, e.g. 1080 px gives 945 px; the height wraps the content.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int) (screenWidth * 0.875f),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        super.setContentView(view, params);
    }
}
