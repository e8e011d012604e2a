package com.renvozo.meitupic.modularbeautify.buffing;

/**
 * Runnable wrapper that updates the buttons of the given buffing screen, holding no
 * state of its own.
 */
final class ActivityBuffing6Runnable implements Runnable {

  private final ActivityBuffing target;

  private ActivityBuffing6Runnable(ActivityBuffing target) {
    this.target = target;
  }

  public static Runnable create(ActivityBuffing target) {
    return new ActivityBuffing6Runnable(target);
  }

  @Override
  public void run() {
    this.target.updateButtons();
  }
}
