/*
 * Runnable that, when run, calls runPendingTask on the post-process activity captured by create.
 */
package com.renvozo.app.meitucamera;

final class PostProcessRunnable
implements Runnable
{
  private final ActivityPicturePostProcess process;
  
  private PostProcessRunnable(ActivityPicturePostProcess process)
  {
    this.process = process;
  }
  
  public static Runnable create(ActivityPicturePostProcess process)
  {
    return new PostProcessRunnable(process);
  }
  
  @Override
  public void run()
  {
    this.process.runPendingTask();
  }
}
