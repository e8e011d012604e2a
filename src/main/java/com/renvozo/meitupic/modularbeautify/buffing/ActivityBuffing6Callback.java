package com.renvozo.meitupic.modularbeautify.buffing;

import com.renvozo.meitupic.modularbeautify.buffing.render.BuffingRenderer;

/**
 * Adapts the renderer's completion callback to the enclosing object, so that finishing a render
 * step invokes its access$2700 hook.
 */
final class ActivityBuffing6Callback implements BuffingRenderer.Callback {

  private final ActivityBuffing$6 target;

  private ActivityBuffing6Callback(ActivityBuffing$6 target) {
    this.target = target;
  }

  public static BuffingRenderer.Callback create(ActivityBuffing$6 target) {
    return new ActivityBuffing6Callback(target);
  }

  @Override
  public void onFinished() {
    ActivityBuffing$6.access$2700(this.target);
  }
}
