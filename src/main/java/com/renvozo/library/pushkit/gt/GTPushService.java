/*
 * A Service with no binding interface: onBind returns null, so clients can start it but cannot
 * bind to it.
 */
package com.renvozo.library.pushkit.gt;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The app's service that the Getui SDK runs its connection in; it is handed to the SDK at
 * PushChannel1.turnOnPush.
 */
public class GTPushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
