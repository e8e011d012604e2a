package com.renvozo.meitupic.modularbeautify.buffing;

/**
 * Runnable wrapper that updates the buttons of the given buffing screen.
 */
final class ActivityBuffing10Runnable implements Runnable {

  private final ActivityBuffing target;

  private ActivityBuffing10Runnable(ActivityBuffing target) {
    this.target = target;
  }

  public static Runnable create(ActivityBuffing target) {
    return new ActivityBuffing10Runnable(target);
  }

  @Override
  public void run() {
    this.target.updateButtons();
  }
}
