/*
 * View click listener that forwards the clicked view, the captured activity and the permission
 * array to PermissionCompatActivity.handleExplanationClick. It is built through create, since the
 * constructor is private, and it holds the array by reference.
 */
package com.renvozo.library.uxkit.context;

import android.view.View;
import android.view.View.OnClickListener;

final class PermissionExplanationListener implements OnClickListener {
    private final PermissionCompatActivity activity;
    private final String[] permissions;

    private PermissionExplanationListener(PermissionCompatActivity activity, String[] permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    public static OnClickListener create(PermissionCompatActivity activity, String[] permissions) {
        return new PermissionExplanationListener(activity, permissions);
    }

    @Override
    public void onClick(final View v) {
        PermissionCompatActivity.handleExplanationClick(activity, permissions, v);
    }
}
