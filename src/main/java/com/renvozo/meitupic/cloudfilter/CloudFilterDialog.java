/*
 * A dialog that ignores outside touches and shows a message, a reselect button and a close button.
 * Reselect uses the listener passed in, or, when that is null, finishes the owner activity. Close
 * and the back key both run the optional DismissCallback.
 */
package com.renvozo.meitupic.cloudfilter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renvozo.resources.AppResources;

/**
 * 云滤镜弹框
 */

public class CloudFilterDialog extends AlertDialog implements View.OnClickListener {

    private String message;
    private String buttonText;
    private View.OnClickListener clickListener;

    public CloudFilterDialog(Context context, String message, String buttonText, View.OnClickListener clickListener) {
        super(context, AppResources.style.spinning_balls_waiting_dialog);
        // The owner activity is set only for an Activity context, so otherwise the default
        // reselect action has nothing to finish.
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
        this.message = message;
        this.buttonText = buttonText;
        this.clickListener = clickListener;
        setCanceledOnTouchOutside(false);
    }

    public interface DismissCallback {
        public void onDismiss();
    }

    private DismissCallback dismissCallback;

    public void setDismissCallback(DismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (dismissCallback != null) {
            dismissCallback.onDismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // The default reselect neither dismisses the dialog nor calls the callback.
        if (v.getId() == AppResources.id.cf_btn_reselect) {
            Activity activity = getOwnerActivity();
            if (activity != null) {
                activity.finish();
            }

        } else if (v.getId() == AppResources.id.cf_btn_close) {
            // 关闭
            if (dismissCallback != null) {
                dismissCallback.onDismiss();
            }
            dismiss();
            return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.cloud_filter_module_dialog);

        Button btnReselect = (Button) findViewById(AppResources.id.cf_btn_reselect);
        // A supplied listener replaces this class's handling for reselect only; close is always
        // handled here.
        btnReselect.setOnClickListener(clickListener != null ? clickListener : this);
        btnReselect.setText(buttonText);

        findViewById(AppResources.id.cf_btn_close).setOnClickListener(this);
        TextView textView = (TextView) findViewById(AppResources.id.cf_text);
        textView.setText(message);
    }
}
