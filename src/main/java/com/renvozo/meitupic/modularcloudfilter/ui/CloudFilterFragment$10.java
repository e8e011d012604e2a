package com.renvozo.meitupic.modularcloudfilter.ui;

class CloudFilterFragment$10
  implements Runnable
{
  final CloudFilterFragment fragment;

  CloudFilterFragment$10(CloudFilterFragment fragment) {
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
    catch (Exception localException) {
      // errors are ignored
    }
  }
}
