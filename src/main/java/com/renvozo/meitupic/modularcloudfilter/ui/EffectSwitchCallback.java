/*
 * Handles an effect switch request parsed from the web page. It stores a copy of the requested
 * model and returns early when a switch is already running. Otherwise it marks the fragment as
 * switching and makes sure the effect group list is loaded, fetching it through CloudFilterManager
 * when it is null. Once the list exists, control passes to the fragment's onEffectsReady, while a
 * missing network or a failed load ends in the fragment's error display. The switch and cancel
 * flags, the state and the current model all live in the fragment.
 */
package com.renvozo.meitupic.modularcloudfilter.ui;

import com.renvozo.library.util.net.NetworkUtil;
import com.renvozo.meitupic.framework.web.WebParamParser;
import com.renvozo.meitupic.modularcloudfilter.callback.FilterCallback;
import com.renvozo.meitupic.modularcloudfilter.engine.CloudFilterManager;
import com.renvozo.meitupic.modularcloudfilter.model.CFModel;
import com.renvozo.meitupic.modularcloudfilter.util.CloudFilterLogger;
import com.renvozo.tips.manager.TipsManager;

class EffectSwitchCallback extends WebParamParser.ParseCallback<CFModel> {
  final CloudFilterFragment fragment;

  /**
   * modelClass goes to the parser base, which decodes the page's parameters into the CFModel given
   * to onModelParsed.
   */
  EffectSwitchCallback(CloudFilterFragment fragment, Class modelClass) {
    super(modelClass);
    this.fragment = fragment;
  }
  
  @Override
  public void onModelParsed(CFModel cfModel)
  {
    // A current tip whose extra equals this jointId is cleared. getJointId must not be null.
    if ((TipsManager.getCurrentTip() != null) && (cfModel.getJointId().equals(TipsManager.getCurrentTip().getExtra()))) {
      TipsManager.clearCurrentTip();
    }
    CloudFilterLogger.log("收到切换特效协议  " + cfModel.toString());
    // The model is stored as a copy before the switching check, so a request that arrives during a
    // switch still replaces the target.
    CloudFilterFragment.setCurrentModel(fragment, cfModel.copy());
    if (CloudFilterFragment.isSwitching(fragment)) {
      return;
    }
    CloudFilterFragment.prepareSwitch(fragment);
    if (CloudFilterManager.getInstance().getGroups() == null) {
      // With no network the switch stops before the state is set to 1, and the fragment shows its
      // network error.
      if (!NetworkUtil.isNetworkAvailable(fragment.getHostActivity())) {
        CloudFilterFragment.showNetworkError(fragment);
        return;
      }
      // Sets state 1 while the effect list loads, then state 2 once it returns.
      CloudFilterFragment.setState(fragment, 1);
      CloudFilterLogger.log("效果列表为空，请求效果列表开始");
      // Cancellation is checked before the request and again in the callback, so a cancelled
      // switch neither starts nor finishes a load.
      if (CloudFilterFragment.isCancelled(fragment)) {
        CloudFilterLogger.logWarning("已经被取消（请求列表前）");
        return;
      }
      CloudFilterManager.getInstance().loadGroups(new FilterCallback() {
        @Override
        public void onResult(boolean success) {
          if (CloudFilterFragment.isCancelled(fragment)) {
            CloudFilterLogger.logWarning("已经被取消（请求列表后）");
            return;
          }
          // State 2 is set whether or not the load succeeded.
          CloudFilterFragment.setState(fragment, 2);
          if (success) {
            CloudFilterLogger.log("请求效果列表成功");
            // On success, onEffectsReady is posted to the activity because the callback may arrive
            // on another thread. The non-empty branch below calls it directly.
            fragment.runOnActivity(new Runnable() {
              @Override
              public void run() {
                CloudFilterFragment.onEffectsReady(fragment);
              }
            });
          } else {
            CloudFilterLogger.log("请求效果列表失败");
            CloudFilterFragment.showError(fragment);
          }
        }
      });
    } else {
      CloudFilterLogger.log("效果列表不为空");
      CloudFilterFragment.onEffectsReady(fragment);
    }
  }
}
