/*
 * Adapts a ResultCallback to the picture post-process screen: onResult hands the success flag,
 * along with the activity and dialog captured by create, to
 * ActivityPicturePostProcess.DialogHandler.handleResult.
 */
package com.renvozo.app.meitucamera;

import com.renvozo.library.uxkit.widget.BaseDialog;
import com.renvozo.mtcommunity.ResultCallback;

final class PostProcessCallback
implements ResultCallback
{
  private final ActivityPicturePostProcess process;
  private final BaseDialog dialog;
  
  private PostProcessCallback(ActivityPicturePostProcess process, BaseDialog dialog)
  {
    this.process = process;
    this.dialog = dialog;
  }
  
  public static ResultCallback create(ActivityPicturePostProcess process, BaseDialog dialog)
  {
    return new PostProcessCallback(process, dialog);
  }
  
  public void onResult(boolean success)
  {
    ActivityPicturePostProcess.DialogHandler.handleResult(this.process, this.dialog, success);
  }
}
