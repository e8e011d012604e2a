/*
 * A callback type that receives ImageState updates through its single method.
 */
package com.renvozo.image_process;

import com.renvozo.image_process.types.ImageState;

public abstract interface ImageStateListener
{
  public abstract void onImageState(ImageState state);
}
