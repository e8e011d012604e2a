/*
 * A text view with the same hidden tap gesture as the image variant: enough rapid taps open a
 * dialog that can upload debug logs. It differs in unwrapping an AppCompat tint wrapper before
 * checking for an Activity. It also records whether the latest touch event was a handled release.
 */
package com.renvozo.business.ads.core.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.TintContextWrapper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renvozo.business.ads.core.AdResources;
import com.renvozo.business.ads.core.utils.DebugFileUploader;
import com.renvozo.business.ads.core.utils.LogUtils;

import java.util.concurrent.TimeUnit;

public class AdTextView extends AppCompatTextView implements View.OnClickListener {

    private static final boolean DEBUG = LogUtils.DEBUG;

    private static final String TAG = "AdTextView";

    private int clickCount = 0;
    private long lastClickTime = 0;
    private boolean isTouchUp = false;

    public AdTextView(Context context) {
        super(context);
        setOnClickListener(this);
    }

    public AdTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Setting a listener also marks the view clickable, so taps reach performClick.
        setOnClickListener(this);
    }

    public AdTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // isTouchUp reflects only the latest event. It is true when that event was ACTION_UP and
        // the view reported handling it, and false otherwise, including for an unhandled release.
        boolean isSuper = super.dispatchTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_UP && isSuper)
            isTouchUp = true;
        else
            isTouchUp = false;
        return isSuper;
    }

    @Override
    public void onClick(View v) {
        if (DEBUG) {
            LogUtils.d(TAG, "onClick.");
        }
    }

    @Override
    public boolean performClick() {
        // 自首次点击起2秒内累计点击10次时，弹出调试日志上传对话框
        long currTime = System.currentTimeMillis();
        // The window starts at the first tap, and elapsed time is truncated to whole seconds. So
        // 1999 ms still counts, while 2000 ms resets both fields without counting that tap.
        if (lastClickTime == 0) {
            lastClickTime = currTime;
            clickCount++;
        } else if ((TimeUnit.MILLISECONDS.toSeconds(currTime - lastClickTime)) < 2) {
            clickCount++;
        } else {
            lastClickTime = 0;
            clickCount = 0;
        }

        if (DEBUG) {
            LogUtils.d(TAG, "count = " + clickCount + " curr " + currTime + " - lastClick " + lastClickTime + " = " + (currTime - lastClickTime));
        }

        // Only exactly 10 shows the dialog. Confirming leaves the count at 10, so more quick taps
        // pass it without a new dialog until a late tap resets the window.
        if (clickCount == 10) {
            try {
                // AppCompat can give the view a TintContextWrapper around the Activity, so one
                // level is unwrapped for the Activity check. The dialog builder still takes the
                // unwrapped-or-not original context.
                Context context = getContext();
                // 取出被TintContextWrapper包装的原始context
                if (context instanceof TintContextWrapper)
                    context = ((TintContextWrapper) context).getBaseContext();
                // Without an Activity no dialog is shown; the count is reset and the click
                // proceeds normally.
                if (!(context instanceof Activity)) {
                    lastClickTime = 0;
                    clickCount = 0;
                    return super.performClick();
                }
                AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                        .setTitle(AdResources.MtbStringIds.mtb_core_enable_debug_log_upload)
                        .setPositiveButton(AdResources.MtbStringIds.mtb_core_dialog_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 上传调试日志
                               DebugFileUploader.INSTANCE.postUpload(getContext().getApplicationContext());
                            }
                        }).setNegativeButton(AdResources.MtbStringIds.mtb_core_dialog_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                lastClickTime = 0;
                                clickCount = 0;
                            }
                        }).create();
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
            } catch (Exception e) {
                if (DEBUG) {
                    LogUtils.d(TAG, "Exception e = " + e.toString());
                }
                // A failed dialog resets the count, so retrying needs ten fresh taps.
                lastClickTime = 0;
                clickCount = 0;
            }
        }
        // The normal click path runs on every route, so regular click listeners still fire.
        return super.performClick();
    }
}
