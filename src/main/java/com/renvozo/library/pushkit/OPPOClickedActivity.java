/*
 * Receives the launch from an OPPO notification tap. When the "payload" string extra is non-empty,
 * it passes the payload to PushKit as a click on channel 8, the same value as
 * PushChannel8.CHANNEL_ID, then finishes without showing anything.
 */
package com.renvozo.library.pushkit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.renvozo.pushkit.PushKit;

public class OPPOClickedActivity extends Activity {

    /**
     * Missing extras or an empty payload end silently, with nothing logged.
     */
    private void handleIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            final String payload = bundle.getString("payload");
            if (!TextUtils.isEmpty(payload)) {
                PushKit.getLogger().debug("Manu click handleIntent--> OPPO payload=" + payload);
                PushKit.handleNotificationClick(getApplicationContext(), payload, 8, true, true);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushKit.getLogger().debug("OPPOClickedActivity onCreate then finish.");
        Intent intent = getIntent();
        handleIntent(intent);
        finish();
    }
}
