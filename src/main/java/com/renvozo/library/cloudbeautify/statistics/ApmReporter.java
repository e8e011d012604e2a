/*
 * Sends statistic JSON to the APM service as an upload of type "pic_cloud" that carries no file.
 * report lazily builds one client for the whole process from the application context. Before
 * uploading, it logs the payload when CloudLogger is enabled and turns on APM debug logging in the
 * test environment. The client is created only once, so the version code and debug flag read at
 * that first call stay fixed for later calls.
 */
package com.renvozo.library.cloudbeautify.statistics;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.renvozo.library.cloudbeautify.log.CloudLogger;
import com.renvozo.library.cloudbeautify.log.UrlConfig;
import com.renvozo.library.optimus.apm.ApmCallbacks;
import com.renvozo.library.optimus.apm.ApmConfig;
import com.renvozo.library.optimus.apm.File.FileApmSettings;
import com.renvozo.library.optimus.apm.UploadRequest;
import com.renvozo.library.optimus.apm.log.ApmLog;

import org.json.JSONObject;

public class ApmReporter {
    private static ApmCallbacks apmClient;

    /**
     * Double-checked lazy creation. The outer check skips the lock once the client exists, and the
     * inner check stops two racing threads from both building one.
     */
    private static ApmCallbacks getApmClient(Application app) {
        if (apmClient == null) {
            synchronized (ApmReporter.class) {
                if (apmClient == null) {
                    apmClient = createApmClient(app);
                }
            }
        }
        return apmClient;
    }

    // 实际保存到 apm 的方法
    public static void report(Context context, JSONObject data) {
        if (data != null && context != null) {
            if (CloudLogger.isEnabled()) {
                CloudLogger.logDebug("statistic: " + data);
            }
            // The application context is used so the shared client never holds the caller's
            // Activity or Service.
            ApmCallbacks apmClient = getApmClient((Application) context.getApplicationContext());
            if (UrlConfig.isTestEnv()) {
                ApmLog.setDebug(true);
            }
            apmClient.upload(new UploadRequest.Builder("pic_cloud").setData(data.toString().getBytes()).setUploadWithoutFile(true).build(), null);
        }
    }

    private static ApmCallbacks createApmClient(Application context) {
        ApmConfig config = new ApmConfig(
                "YOUR_APM_APP_KEY",
                "YOUR_APM_PUBLIC_KEY",
                "YOUR_APM_SECRET");
        config.setAppVersion(1);
        // A failed package lookup is swallowed, so the client is still built, just without a
        // version code.
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            if (pi != null) {
                config.setVersionCode(pi.versionCode);
            }
        } catch (Exception e) {
        }
        return new ApmCallbacks.Builder(context).setConfig(config).setDebug(FileApmSettings.isTestEnv()).build();
    }

}
