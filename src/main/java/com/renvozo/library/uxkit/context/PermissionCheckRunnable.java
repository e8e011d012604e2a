/*
 * Runnable that passes its activity and permission array to
 * PermissionCompatActivity.runCheckPermission when run. The array reference is kept, not copied,
 * so later changes made by the caller are seen.
 */
package com.renvozo.library.uxkit.context;

final class PermissionCheckRunnable implements Runnable {
  private final PermissionCompatActivity activity;
  private final String[] permissions;

  private PermissionCheckRunnable(PermissionCompatActivity activity, String[] permissions) {
    this.activity = activity;
    this.permissions = permissions;
  }

  public static Runnable create(PermissionCompatActivity activity, String[] permissions) {
    return new PermissionCheckRunnable(activity, permissions);
  }

  @Override
  public void run() {
    PermissionCompatActivity.runCheckPermission(activity, permissions);
  }
}
