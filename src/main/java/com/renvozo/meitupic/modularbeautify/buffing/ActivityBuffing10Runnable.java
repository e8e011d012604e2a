package com.renvozo.meitupic.modularbeautify.buffing;

/**
 * Runnable wrapper that forwards run() to the access$2700 hook of the given object.
 */
final class ActivityBuffing10Runnable implements Runnable {

  private final ActivityBuffing$10 target;

  private ActivityBuffing10Runnable(ActivityBuffing$10 target) {
    this.target = target;
  }

  public static Runnable create(ActivityBuffing$10 target) {
    return new ActivityBuffing10Runnable(target);
  }

  @Override
  public void run() {
    ActivityBuffing$10.access$2700(this.target);
  }
}
