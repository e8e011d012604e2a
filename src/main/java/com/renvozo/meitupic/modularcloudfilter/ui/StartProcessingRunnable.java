/*
 * Wraps CloudFilterFragment.startCloudProcessing for one fragment in a Runnable, so the call can
 * be handed to a handler or executor.
 */
package com.renvozo.meitupic.modularcloudfilter.ui;

class StartProcessingRunnable implements Runnable {
  final CloudFilterFragment fragment;

  StartProcessingRunnable(CloudFilterFragment fragment) {
    this.fragment = fragment;
  }
  
  @Override
  public void run()
  {
    // Starts cloud processing on the fragment.
    CloudFilterFragment.startCloudProcessing(fragment);
  }
}
