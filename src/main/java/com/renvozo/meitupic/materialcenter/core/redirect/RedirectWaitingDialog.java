/*
 * Cancelable waiting dialog whose title can be set before the dialog is created. setTitle stores
 * the title in pendingTitle until onCreate inflates the layout and applies it. The negative button
 * calls cancel rather than dismiss, so cancel listeners run.
 */
package com.renvozo.meitupic.materialcenter.core.redirect;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.renvozo.common.R;
import com.renvozo.library.application.BaseApplication;

/**
 * 素材跳转 - 等待素材时的提示框
 *
 */
public class RedirectWaitingDialog extends AlertDialog implements OnClickListener {
    private TextView titleView;
    private CharSequence pendingTitle;

    public RedirectWaitingDialog(Context context) {
        this(context, R.style.progressDialog);
    }

    public RedirectWaitingDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = View.inflate(getContext(), R.layout.common__redirect_waiting_dialog__layout, null);
        contentView.findViewById(R.id.btn_negative).setOnClickListener(this);
        titleView = (TextView) contentView.findViewById(R.id.title);
        setTitle(pendingTitle);
        setContentView(contentView);
        // The back key cancels the dialog, but touches outside it do not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void setTitle(int titleId) {
        // Resolves the string through the application's resources rather than the dialog's
        // context.
        setTitle(BaseApplication.getApplication().getResources().getString(titleId));
    }

    @Override
    public void setTitle(CharSequence title) {
        if (titleView != null) {
            // A null or empty title hides the title view instead of showing blank text.
            if (!TextUtils.isEmpty(title)) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(title);
            } else {
                titleView.setVisibility(View.GONE);
            }
        } else {
            pendingTitle = title;
        }
    }

    @Override
    public void show() {
        super.show();
    }
}
