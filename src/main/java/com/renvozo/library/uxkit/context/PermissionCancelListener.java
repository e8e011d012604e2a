/*
 * Dialog button listener that hands each click, with its dialog and button index, to
 * PermissionCompatActivity.handleCancelClick. It also passes the activity and the finish-on-cancel
 * flag fixed at creation.
 */
package com.renvozo.library.uxkit.context;

import android.content.DialogInterface;

final class PermissionCancelListener implements DialogInterface.OnClickListener {
  private final PermissionCompatActivity activity;
  private final boolean finishOnCancel;

  private PermissionCancelListener(PermissionCompatActivity activity, boolean finishOnCancel) {
    this.activity = activity;
    this.finishOnCancel = finishOnCancel;
  }

  /**
   * Instances are built only through this factory, since the constructor is private.
   */
  public static DialogInterface.OnClickListener create(PermissionCompatActivity activity, boolean finishOnCancel) {
    return new PermissionCancelListener(activity, finishOnCancel);
  }

  @Override
  public void onClick(final DialogInterface dialog, final int which) {
    PermissionCompatActivity.handleCancelClick(activity, finishOnCancel, dialog, which);
  }
}
