/*
 * Applies one parsed settings message from the web page: the five switch fields of SwitchModel
 * overwrite the static CloudFilterConfig.CloudFilterSettings values in place, with nothing read
 * back or checked first.
 */
package com.renvozo.meitupic.modularcloudfilter.ui;

import com.renvozo.meitupic.cloudfilter.CloudFilterConfig;
import com.renvozo.meitupic.framework.web.WebParamParser;
import com.renvozo.meitupic.modularcloudfilter.model.SwitchModel;

/**
 * Receives the switch settings parsed from the web page and copies them into the static
 * CloudFilterSettings, so every later reader sees the values of the most recent message.
 */
class SwitchSettingsCallback extends WebParamParser.ParseCallback<SwitchModel> {
  final CloudFilterFragment fragment;

  SwitchSettingsCallback(CloudFilterFragment fragment, Class modelClass) {
    // modelClass tells the parser base which type to decode the page parameters into before
    // onModelParsed is called.
    super(modelClass);
    this.fragment = fragment;
  }
  
  @Override
  public void onModelParsed(SwitchModel switchModel)
  {
    // Fields are copied one by one, so a field added to SwitchModel has no effect until it is also
    // copied here.
    CloudFilterConfig.CloudFilterSettings.categoryId = switchModel.categoryId;
    CloudFilterConfig.CloudFilterSettings.isSketchSelfie = switchModel.isSketchSelfie;
    CloudFilterConfig.CloudFilterSettings.multiFace = switchModel.multiFace;
    CloudFilterConfig.CloudFilterSettings.cameraTips = switchModel.cameraTips;
    CloudFilterConfig.CloudFilterSettings.redEnvelope = switchModel.redEnvelope;
  }
}
