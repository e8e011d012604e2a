/*
 * Static holder, loaded through GlxNativesLoader, for one native query that returns a RectF.
 */
package com.renvozo.media.mtmvcore;

import android.graphics.RectF;

import com.renvozo.glx.utils.GlxNativesLoader;

public final class MTMVConfig {
  static {
    GlxNativesLoader.load();
  }

  private MTMVConfig()
  {
  }

  public static native RectF GetMVShowRect();
}
