/*
 * Dialog button listener that forwards each click, with the dialog and button index, to
 * PermissionCompatActivity.handleDenyClick. The activity and the finish-on-deny flag are captured
 * once at creation.
 */
package com.renvozo.library.uxkit.context;

import android.content.DialogInterface;

final class PermissionDenyListener implements DialogInterface.OnClickListener {
  private final PermissionCompatActivity activity;
  private final boolean finishOnDeny;

  private PermissionDenyListener(PermissionCompatActivity activity, boolean finishOnDeny) {
    this.activity = activity;
    this.finishOnDeny = finishOnDeny;
  }

  /**
   * The only way to build one; the constructor is private.
   */
  public static DialogInterface.OnClickListener create(PermissionCompatActivity activity, boolean finishOnDeny) {
    return new PermissionDenyListener(activity, finishOnDeny);
  }

  @Override
  public void onClick(final DialogInterface dialog, final int which) {
    PermissionCompatActivity.handleDenyClick(activity, finishOnDeny, dialog, which);
  }
}
