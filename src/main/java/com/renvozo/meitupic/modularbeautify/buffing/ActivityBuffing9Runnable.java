package com.renvozo.meitupic.modularbeautify.buffing;

/**
 * Runnable wrapper that forwards run() to the access$2700 hook of the given object.
 */
final class ActivityBuffing9Runnable implements Runnable {

  private final ActivityBuffing$9 target;

  private ActivityBuffing9Runnable(ActivityBuffing$9 target) {
    this.target = target;
  }

  public static Runnable create(ActivityBuffing$9 target) {
    return new ActivityBuffing9Runnable(target);
  }

  @Override
  public void run() {
    ActivityBuffing$9.access$2700(this.target);
  }
}
