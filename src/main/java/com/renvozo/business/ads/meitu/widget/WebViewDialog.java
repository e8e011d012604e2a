/*
 * Builds and shows a 280 by 140 dp confirmation dialog that names a url. Cancel only dismisses the
 * dialog, while OK dismisses it and then calls ConfirmCallback.onConfirm if a callback was given.
 * The Home key is consumed and touches outside do not close the dialog. The dialog is returned in
 * every case but is shown only when it has a window.
 */
package com.renvozo.business.ads.meitu.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.renvozo.business.ads.core.utils.ScreenUtils;
import com.renvozo.business.ads.meitu.MtbResources;

public class WebViewDialog {

    /**
     * 弹出跳转确认dialog
     */
    public static Dialog show(Context context, String url, final ConfirmCallback callback) {
        final Dialog dialog = new Dialog(context, MtbResources.style.CustomDialog);
        View view = LayoutInflater.from(context).inflate(MtbResources.layout.mtb_kit_webview_dialog, (ViewGroup) dialog.findViewById
                (android.R.id.content), false);
        TextView mTvTitle = (TextView) view.findViewById(MtbResources.id.mtb_webview_dialog_title);
        String titleHolder = null;
        // A url equal to the default title text is shown as that text. Any other url is wrapped in
        // quotes, so "a.com" becomes “a.com”.
        if (context.getResources().getString(MtbResources.string.mtb_webview_dialog_title_default).equals(url)) {
            titleHolder = context.getResources().getString(MtbResources.string.mtb_webview_dialog_title_default);
        } else {
            titleHolder = "“" + url + "”";
        }
        mTvTitle.setText(context.getString(MtbResources.string.mtb_webview_dialog_title, titleHolder));
        dialog.setContentView(view);

        view.findViewById(MtbResources.id.mtb_webview_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The OK button is found through the dialog, which works because the inflated view is
        // already its content. The dialog is dismissed before the callback runs.
        dialog.findViewById(MtbResources.id.mtb_webview_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        });

        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Home key events are consumed and all other keys pass through.
                if (keyCode == KeyEvent.KEYCODE_HOME) {
                    return true;
                }
                return false;
            }
        });
        // 修改 dialog 样式
        if (null == dialog.getWindow()) {
            // Without a window, the dialog is returned unsized, still closable from outside, and
            // not shown.
            return dialog;
        }
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.height = ScreenUtils.dpToPx(context, 140);
        params.width = ScreenUtils.dpToPx(context, 280);
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        // 设置CustomDialog不可点击外部关闭
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawableResource(MtbResources.drawable.mtb_webview_dialog_shape);
        // The attributes must be set back on the window for the size and flag to apply.
        dialog.getWindow().setAttributes(params);

        // The dialog is shown only after its size and background are in place.
        dialog.show();

        return dialog;
    }

    /**
     * 确认回调函数
     */
    public interface ConfirmCallback {
        /**
         * This runs only from the OK button, after the dialog is dismissed.
         */
        void onConfirm();
    }
}
