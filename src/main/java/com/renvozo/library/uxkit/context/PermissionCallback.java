/*
 * Hooks that a permission request reports to: whether to continue, whether to show a rationale,
 * which permissions were denied or granted, and the raw result codes.
 */
package com.renvozo.library.uxkit.context;

import android.support.annotation.NonNull;

public interface PermissionCallback {
    boolean canContinue();

    boolean shouldShowRationale(@NonNull String[] permissions);

    void onPermissionsDenied(@NonNull String[] permissions);

    void onPermissionsGranted(@NonNull String[] permissions);

    /**
     * 当权限的申请结果回来后，此方法被调用。
     * grantResults中存在0和-1，0表示授权，-1表示拒绝授权
     *
     * @param permissions 当前要申请的权限
     * @param grantResults 对应permissions的结果数组
     */
    void onPermissionsResult(@NonNull String[] permissions, @NonNull int[] grantResults);
}
