/*
 * Runnable that holds one fragment and calls its pending task when run, so the call can be queued
 * as a task.
 */
package com.renvozo.meitupic.modularcloudfilter.ui;

class PendingTaskRunnable
  implements Runnable
{
  final CloudFilterFragment fragment;

  PendingTaskRunnable(CloudFilterFragment fragment) {
    this.fragment = fragment;
  }
  
  @Override
  public void run()
  {
    try
    {
      // Any exception from the pending task is swallowed, so a failure is dropped without a log.
      CloudFilterFragment.runPendingTask(fragment);
      return;
    }
    catch (Exception e) {
      // errors are ignored
    }
  }
}
