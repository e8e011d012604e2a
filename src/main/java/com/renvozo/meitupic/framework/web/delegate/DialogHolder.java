/*
 * Lets an owner store and later read back one Dialog instance.
 */
package com.renvozo.meitupic.framework.web.delegate;

import android.app.Dialog;
import android.support.annotation.NonNull;

/**
 * 持有一个 Dialog
 */
public interface DialogHolder {

    void setDialog(@NonNull Dialog dialog);

    Dialog getDialog();
}
