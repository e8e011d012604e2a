/*
 * Turns messages from the cloud filter flow into actions on the page and the host activity, chosen
 * by msg.what. Before their own action, cases 2 to 5 and 7 run a javascript: URL in the web view
 * that sends painting type 0, while case 6 sends msg.arg1 instead and does nothing else. The other
 * actions are loading the URL in obj, showing the reselect dialog, showing a toast, and finishing
 * the activity. The dialog is kept on the fragment through its static getter and setter, so it
 * lasts from one message to the next.
 */
package com.renvozo.meitupic.modularcloudfilter.ui;

import android.app.Activity;
import android.os.Message;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.ui.toast.ToastUtil;
import com.renvozo.library.uxkit.util.handler.FragmentHandler;
import com.renvozo.meitupic.cloudfilter.CloudFilterDialog;
import com.renvozo.meitupic.modularcloudfilter.R;
import com.renvozo.meitupic.modularcloudfilter.util.CloudFilterLogger;

/**
 * Handles messages on the UI thread. Most cases first reset the page's painting state to 0.
 */
class CloudFilterMessageHandler extends FragmentHandler<CloudFilterFragment>
{
  CloudFilterMessageHandler(CloudFilterFragment cloudFilterFragment)
  {
    super(cloudFilterFragment);
  }
  
  // tells the web page about the current painting state
  private void dispatchPaintingEvent(CloudFilterFragment cloudFilterFragment, int status)
  {
    // The status is written unquoted into the script, so it must stay an integer.
    cloudFilterFragment.webView.loadUrl("javascript:MTJs.dispatchEvent('_eventListeners_',{name:'painting',data:{type:" + status + "}})");
  }
  
  @Override
  protected void onMessage(CloudFilterFragment cloudFilterFragment, Message msg)
  {
    Activity activity = cloudFilterFragment.getHostActivity();
    // Messages that arrive after the activity is gone are dropped.
    if (activity == null) {
      return;
    }
    // Any what value outside 2 to 7, such as 1, ends here with no effect, not even the painting
    // reset.
    switch (msg.what)
    {
    default: 
      return;
    case 2: 
      dispatchPaintingEvent(cloudFilterFragment, 0);
      CloudFilterLogger.log("mission complete");
      // obj must be the URL string to load.
      String url = (String)msg.obj;
      cloudFilterFragment.webView.loadUrl(url);
      return;
    case 7: 
      dispatchPaintingEvent(cloudFilterFragment, 0);
      if (CloudFilterFragment.getCloudFilterDialog(cloudFilterFragment) == null)
      {
        // The dialog is created once and reused afterwards.
        CloudFilterFragment.setCloudFilterDialog(cloudFilterFragment, new CloudFilterDialog(activity, BaseApplication.getApplication().getResources().getString(R.string.meitu_cloud_filter__dialog_text), BaseApplication.getApplication().getResources().getString(R.string.meitu_cloud_filter__reselect_pic), null));
      }
      // If the dialog is already on screen, nothing more happens, so repeated 7 messages never
      // show it twice.
      if (!CloudFilterFragment.getCloudFilterDialog(cloudFilterFragment).isShowing())
      {
        CloudFilterFragment.getCloudFilterDialog(cloudFilterFragment).show();
        return;
      }
      break;
    case 4: 
      dispatchPaintingEvent(cloudFilterFragment, 0);
      ToastUtil.showText(cloudFilterFragment.getString(R.string.meitu_cloud_filter__wrong));
      return;
    case 3: 
      dispatchPaintingEvent(cloudFilterFragment, 0);
      ToastUtil.showText(cloudFilterFragment.getString(R.string.meitu_cloud_filter__error));
      // arg1 equal to 1 also closes the activity after the error.
      if (msg.arg1 == 1) {
        activity.finish();
      }
      return;
    case 5: 
      dispatchPaintingEvent(cloudFilterFragment, 0);
      ToastUtil.showText(cloudFilterFragment.getString(R.string.feedback_error_network));
      return;
    case 6: 
      // arg1 is passed on as the painting type.
      dispatchPaintingEvent(cloudFilterFragment, msg.arg1);
    }
  }
}
