/*
 * Derives the push connection state only from whether a client id is stored for the app.
 */
package com.renvozo.pushagent.helper;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.pushagent.getui.mtxx.UserManager;

/**
 * State of the push connection.
 */
public class PushHelper {

    /**
     * Whether the push service registered this device (it gave a client id).
     */
    public static boolean isConnected() {
        // Goes through the global application, so it can be called from any code once the
        // application exists.
        return UserManager.getCid(BaseApplication.getApplication()) != null;
    }
}
