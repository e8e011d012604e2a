package com.renvozo.app.meitucamera.controller.preview;

import com.renvozo.render.FilterRenderer;

/**
 * Filter renderer callback bound to one controller; create is the only way to make one.
 */
final class ApplyCallback implements FilterRenderer.Callback {

  private final PicturePreviewController2 controller;

  private ApplyCallback(PicturePreviewController2 controller) {
    this.controller = controller;
  }

  public static FilterRenderer.Callback create(PicturePreviewController2 controller) {
    return new ApplyCallback(controller);
  }
}
