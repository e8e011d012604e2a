/*
 * Empty PermissionCallback, so callers override only the hooks they need. Both queries answer
 * true, so by default a request goes on and shows its rationale; the three result hooks do
 * nothing.
 */
package com.renvozo.library.uxkit.context;

import android.support.annotation.NonNull;

public class PermissionCallbackAdapter implements PermissionCallback {
    @Override
    public boolean canContinue() {
        return true;
    }

    @Override
    public boolean shouldShowRationale(@NonNull String[] permissions) {
        return true;
    }

    @Override
    public void onPermissionsDenied(@NonNull String[] permissions) {
    }

    @Override
    public void onPermissionsGranted(@NonNull String[] permissions) {
    }

    @Override
    public void onPermissionsResult(@NonNull String[] permissions, @NonNull int[] grantResults) {
    }

}
