/*
 * Runnable that calls PermissionCompatActivity.runPermissionResult with its captured activity and
 * permission array, so result handling can run wherever a Runnable is accepted. The array is held
 * by reference.
 */
package com.renvozo.library.uxkit.context;

final class PermissionResultRunnable implements Runnable {
  private final PermissionCompatActivity activity;
  private final String[] permissions;

  private PermissionResultRunnable(PermissionCompatActivity activity, String[] permissions) {
    this.activity = activity;
    this.permissions = permissions;
  }

  public static Runnable create(PermissionCompatActivity activity, String[] permissions) {
    return new PermissionResultRunnable(activity, permissions);
  }

  @Override
  public void run() {
    PermissionCompatActivity.runPermissionResult(activity, permissions);
  }
}
