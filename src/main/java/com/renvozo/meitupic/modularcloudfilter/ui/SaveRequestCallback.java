/*
 * Receives save requests from the web page: the parser base decodes the parameters into a
 * SaveModel using the class given at construction, and the fragment does all the saving work.
 */
package com.renvozo.meitupic.modularcloudfilter.ui;

import com.renvozo.meitupic.framework.web.WebParamParser;
import com.renvozo.meitupic.modularcloudfilter.model.SaveModel;

class SaveRequestCallback extends WebParamParser.ParseCallback<SaveModel> {
  final CloudFilterFragment fragment;

  SaveRequestCallback(CloudFilterFragment fragment, Class modelClass) {
    super(modelClass);
    this.fragment = fragment;
  }
  
  @Override
  public void onModelParsed(SaveModel saveModel)
  {
    // Passes the parsed save request straight to handleSave.
    fragment.handleSave(saveModel);
  }
}
