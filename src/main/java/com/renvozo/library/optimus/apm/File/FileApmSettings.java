/*
 * Keeps two static switches. Debug logging is forwarded straight to ApmLog. The test-environment
 * flag can only be turned on, never off.
 */
package com.renvozo.library.optimus.apm.File;

import com.renvozo.library.optimus.apm.log.ApmLog;

/**
 * Process-wide APM switches set by the cloud beautify config: the debug log and the test
 * environment, whose stat host is the pre-release one.
 */
public class FileApmSettings {

    private static boolean testEnv = false;

    public static void setDebug(boolean debug) {
        ApmLog.setDebug(debug);
    }

    public static void useTestEnv() {
        testEnv = true;
    }

    public static boolean isTestEnv() {
        return testEnv;
    }
}
