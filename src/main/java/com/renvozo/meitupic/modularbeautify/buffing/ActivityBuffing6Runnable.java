package com.renvozo.meitupic.modularbeautify.buffing;

/**
 * Runnable wrapper that forwards run() to the access$2800 hook of the given object, holding no
 * state of its own.
 */
final class ActivityBuffing6Runnable implements Runnable {

  private final ActivityBuffing$6 target;

  private ActivityBuffing6Runnable(ActivityBuffing$6 target) {
    this.target = target;
  }

  public static Runnable create(ActivityBuffing$6 target) {
    return new ActivityBuffing6Runnable(target);
  }

  @Override
  public void run() {
    ActivityBuffing$6.access$2800(this.target);
  }
}
