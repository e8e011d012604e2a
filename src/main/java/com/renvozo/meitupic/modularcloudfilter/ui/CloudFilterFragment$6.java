package com.renvozo.meitupic.modularcloudfilter.ui;

class CloudFilterFragment$6 implements Runnable {
  final CloudFilterFragment fragment;

  CloudFilterFragment$6(CloudFilterFragment fragment) {
    this.fragment = fragment;
  }
  
  @Override
  public void run()
  {
    // Starts cloud processing on the fragment.
    CloudFilterFragment.startCloudProcessing(fragment);
  }
}
