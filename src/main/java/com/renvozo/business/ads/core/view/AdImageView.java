/*
 * An ImageView that behaves as a normal clickable image but also counts rapid taps, and can offer
 * a dialog for uploading debug logs. Two fields hold the tap count and the time of the window's
 * first tap. performClick updates them on every click. The dialog's cancel button and the failure
 * paths reset them.
 */
package com.renvozo.business.ads.core.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.renvozo.business.ads.core.AdResources;
import com.renvozo.business.ads.core.utils.DebugFileUploader;
import com.renvozo.business.ads.core.utils.LogUtils;

import java.util.concurrent.TimeUnit;

public class AdImageView extends ImageView implements View.OnClickListener {
    protected static final boolean DEBUG = LogUtils.DEBUG;

    private static final String TAG = "AdImageView";

    private int clickCount = 0;
    /**
     * A value of 0 means no counting window is open; performClick uses it as that marker.
     */
    private long lastClickTime = 0;

    public AdImageView(Context context) {
        super(context);
        // Setting a listener also makes the view clickable, so taps reach performClick, where the
        // counting happens.
        setOnClickListener(this);
    }

    public AdImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public AdImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnClickListener(this);
    }

    /**
     * This only logs; the counting lives in performClick, so it still runs if another caller
     * replaces this listener.
     */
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
        // Elapsed time is measured from the window's first tap and truncated to whole seconds, so
        // a gap of 1999 ms counts (it gives 1) and 2000 ms resets.
        if (lastClickTime == 0) {
            lastClickTime = currTime;
            clickCount++;
        } else if ((TimeUnit.MILLISECONDS.toSeconds(currTime - lastClickTime)) < 2) {
            clickCount++;
        } else {
            // The late tap itself is not counted; the next tap opens a new window with count 1.
            lastClickTime = 0;
            clickCount = 0;
        }

        if (DEBUG) {
            LogUtils.d(TAG, "count = " + clickCount + " curr " + currTime + " - lastClick " + lastClickTime + " = " + (currTime - lastClickTime));
        }

        // Confirming leaves the count at 10, so further quick taps go past 10 without reopening
        // the dialog until a late tap resets it.
        if (clickCount == 10) {
            try {
                // An AlertDialog needs an Activity context; otherwise the count is dropped and the
                // click proceeds normally.
                if (!(getContext() instanceof Activity)) {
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
                // Any failure while building or showing the dialog resets the count, so a retry
                // needs ten fresh taps.
                lastClickTime = 0;
                clickCount = 0;
            }
        }
        // Every path ends here, so ordinary click handling still happens.
        return super.performClick();
    }
}
