/*
 * Extends the charge home request so that, once it finishes, the user's VIP flag is cached in a
 * static field that every caller can read.
 */
package com.renvozo.meitupic.framework.account.workflow;

import com.renvozo.account.ChargeHomeTask;
import com.renvozo.account.UserMemberInfo;

/**
 * Reads the logged-in user's member state, which the charge home request carries.
 */
public class MemberInfoTask extends ChargeHomeTask {

    private static volatile boolean vip;

    public UserMemberInfo getMemberInfo() {
        return getData() == null ? null : getData().getUser();
    }

    /**
     * Whether the member state read last says VIP; false until one is read.
     */
    public static boolean isVip() {
        return vip;
    }

    @Override
    protected void taskFinished() {
        UserMemberInfo info = getMemberInfo();
        // No response or no user gives false. The flag is set before super.taskFinished, so
        // anything run on finish already sees it.
        vip = info != null && info.getIsVip();
        super.taskFinished();
    }
}
