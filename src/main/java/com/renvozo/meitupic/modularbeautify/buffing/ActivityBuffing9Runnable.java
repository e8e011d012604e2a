package com.renvozo.meitupic.modularbeautify.buffing;

/**
 * Runnable wrapper that updates the buttons of the given buffing screen.
 */
final class ActivityBuffing9Runnable implements Runnable {

  private final ActivityBuffing target;

  private ActivityBuffing9Runnable(ActivityBuffing target) {
    this.target = target;
  }

  public static Runnable create(ActivityBuffing target) {
    return new ActivityBuffing9Runnable(target);
  }

  @Override
  public void run() {
    this.target.updateButtons();
  }
}
