/*
 * Adapts the Tencent SDK's IUiListener: onComplete logs the response and passes JSON object
 * responses to handleJsonResponse, which does nothing here and is meant for subclasses to
 * override, while cancel and error are ignored.
 */
package com.renvozo.libmtsns.Tencent.listener;

import com.renvozo.libmtsns.framwork.util.SNSLog;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class TencentUiListener implements IUiListener {

	@Override
	public void onCancel() {

	}

	@Override
	public void onComplete(Object response) {
		SNSLog.debug("Tencent:response" + (response != null ? response.toString() : null));
		if(response instanceof JSONObject) handleJsonResponse((JSONObject) response);
	}

	@Override
	public void onError(UiError error) {

	}
	
	public void handleJsonResponse(JSONObject jb) {
		
	}

}
