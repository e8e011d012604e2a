package com.renvozo.meitupic.modularbeautify.buffing;

import com.renvozo.meitupic.modularbeautify.buffing.render.BuffingRenderer;

/**
 * Adapts the renderer's completion callback to the enclosing object, so that finishing a render
 * step updates its buttons on the UI thread.
 */
final class ActivityBuffing6Callback implements BuffingRenderer.Callback {

  private final ActivityBuffing target;

  private ActivityBuffing6Callback(ActivityBuffing target) {
    this.target = target;
  }

  public static BuffingRenderer.Callback create(ActivityBuffing target) {
    return new ActivityBuffing6Callback(target);
  }

  @Override
  public void onFinished() {
    this.target.runOnUiThread(ActivityBuffing6Runnable.create(this.target));
  }
}
