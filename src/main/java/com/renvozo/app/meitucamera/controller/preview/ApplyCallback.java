/*
 * Holds a PicturePreviewController2 as a FilterRender.Callback. The constructor is private, so
 * instances come only from the static create factory.
 */
package com.renvozo.app.meitucamera.controller.preview;

import com.renvozo.render.FilterRender;

final class ApplyCallback implements FilterRender.Callback {

  private final PicturePreviewController2 controller;

  private ApplyCallback(PicturePreviewController2 controller) {
    this.controller = controller;
  }

  public static FilterRender.Callback create(PicturePreviewController2 controller) {
    return new ApplyCallback(controller);
  }
}
