/*
 * Wraps a TextBubbleMenuFragment as a Runnable whose run() calls its refreshGotoItem(); instances
 * come only from create(), since the constructor is private.
 */
package com.renvozo.meitupic.modularembellish.text;

final class RefreshRunnable implements Runnable {

  private final TextBubbleMenuFragment target;

  private RefreshRunnable(TextBubbleMenuFragment target) {
    this.target = target;
  }

  public static Runnable create(TextBubbleMenuFragment target) {
    return new RefreshRunnable(target);
  }

  @Override public void run() {
    target.refreshGotoItem();
  }
}
