/*
 * Runs a web command by posting a TextValueEvent that carries the command's "callbackEvent" name
 * on the default EventBus.
 */
package com.renvozo.library.account.webauth.parse;

import android.text.TextUtils;

import com.renvozo.library.account.event.TextValueEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class EventProcessor extends SchemeProcessor {

	private void postEvent(String eventName) {
		EventBus.getDefault().post(new TextValueEvent(eventName));
	}

	@Override
	public boolean process(JSONObject commandParams) {
		// Returns false and posts nothing when the params are null or callbackEvent is missing or
		// empty.
		if (null != commandParams) {
			String callbackEvent = commandParams.optString("callbackEvent");
			if (!TextUtils.isEmpty(callbackEvent)) {
				postEvent(callbackEvent);
				return true;
			}
		}
		return false;
	}
}
