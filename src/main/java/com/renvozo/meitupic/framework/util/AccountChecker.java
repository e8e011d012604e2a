/*
 * Returns whatever CameraLauncher.loadSegmentShader reports, holding the class lock.
 */
package com.renvozo.meitupic.framework.util;

import com.renvozo.meitupic.bridge.CameraLauncher;

public class AccountChecker {
    public static synchronized boolean isLoggedIn() {
        return CameraLauncher.loadSegmentShader();
    }
}
