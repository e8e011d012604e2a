package com.renvozo.account;

import android.content.DialogInterface;
import android.view.KeyEvent;

class MemberCenterActivity$1 implements DialogInterface.OnKeyListener {
    final MemberCenterActivity activity;

    MemberCenterActivity$1(MemberCenterActivity paramMemberCenterActivity) {
        activity = paramMemberCenterActivity;
    }

    public boolean onKey(DialogInterface paramDialogInterface, int paramInt, KeyEvent paramKeyEvent) {
        // 返回键：关闭对话框并结束页面
        if (paramInt == 4) {
            if (MemberCenterActivity.getDialog(activity).isShowing()) {
                try {
                    MemberCenterActivity.getDialog(activity).cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                activity.finish();
            }
        }
        return false;
    }
}
