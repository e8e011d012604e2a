/*
 * Bottom-anchored, full-width agreement dialog with user-agreement, privacy-policy and accept
 * buttons. Accepting stores true under sp_key_has_agreed_user_agreement in PERMISSION_TABLE, which
 * needsUserAgreement reads, so after one acceptance it returns false. Accepting does not close the
 * dialog itself. Link clicks only notify the listener. Back needs two presses within two seconds
 * before the dialog closes and onDismiss fires.
 */
package com.renvozo.library.uxkit.context;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.renvozo.res.AppResources;
import com.renvozo.library.application.BaseApplication;

/**
 * 《用户协议》弹窗
 *
 */
public class UserAgreementDialog extends AlertDialog implements View.OnClickListener {
    private UserAgreementListener listener;
    private long lastBackPressTime;
    private Toast exitToast;

    public UserAgreementDialog(Context context) {
        super(context);
    }

    /**
     * 判断是否需要展示《用户协议》
     */
    public static boolean needsUserAgreement() {
        // Defaults to false when the key is absent, so a fresh install needs the agreement.
        return !com.renvozo.library.util.storage.SharedPreferencesUtils.getBoolean("PERMISSION_TABLE", "sp_key_has_agreed_user_agreement", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setWindowAnimations(AppResources.style.uxkit_dialog__common_items_dialog_animation_style);
        }
        // Inflated with the application context and no parent, then set as the whole content view.
        View view = View.inflate(BaseApplication.getApplication(), AppResources.layout.uxkit_widget__user_agreement_window, null);
        view.findViewById(AppResources.id.btn_user_agreement).setOnClickListener(this);
        view.findViewById(AppResources.id.btn_privacy_policy).setOnClickListener(this);
        view.findViewById(AppResources.id.btn_accept).setOnClickListener(this);
        setContentView(view);
        //设置点击盲区不消失
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onBackPressed() {
        // lastBackPressTime starts at 0, so the first press always lands here. For example,
        // presses 1.5 s apart close the dialog, while presses 2.5 s apart only show the toast
        // again and restart the window.
        if (System.currentTimeMillis() - lastBackPressTime > 2000l) {
            exitToast = Toast.makeText(BaseApplication.getApplication(), AppResources.string.main_repeat_exit, Toast
                    .LENGTH_SHORT);
            exitToast.setGravity(Gravity.CENTER, 0, 0);
            exitToast.show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            if (exitToast != null) {
                // The hint toast is cancelled so it does not stay on screen after the dialog
                // closes.
                exitToast.cancel();
            }
            // The dialog is still cancelable by back, so this closes it before the listener hears
            // onDismiss.
            super.onBackPressed();
            if (listener != null) {
                listener.onDismiss();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int v_id = v.getId();
        if (v_id == AppResources.id.btn_user_agreement) {
            if (listener != null) {
                listener.onUserAgreementClick();
            }
        } else if (v_id == AppResources.id.btn_privacy_policy) {
            if (listener != null) {
                listener.onPrivacyPolicyClick();
            }
        } else if (v_id == AppResources.id.btn_accept) {
            // The flag is stored before the listener runs, so it is already set inside onAccept.
            com.renvozo.library.util.storage.SharedPreferencesUtils.putBoolean("PERMISSION_TABLE", "sp_key_has_agreed_user_agreement", true);
            if (listener != null) {
                listener.onAccept();
            }
        }
    }

    public interface UserAgreementListener {
        /**
         * 用户接受「用户协议与隐私政策」
         */
        void onAccept();

        /**
         * 用户点击「用户协议与隐私政策」
         */
        void onUserAgreementClick();

        /**
         * 用户点击「隐私政策」
         */
        void onPrivacyPolicyClick();

        /**
         * 用户点击返回按钮，关闭弹窗
         */
        void onDismiss();
    }

    /**
     * Mutable holder for a single int value.
     */
    public static class IntHolder {
        public int value;

        public IntHolder(int v) {
            value = v;
        }
    }

}
