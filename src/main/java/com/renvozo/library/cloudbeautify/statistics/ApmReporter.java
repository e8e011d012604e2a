package com.renvozo.library.cloudbeautify.statistics;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.renvozo.library.cloudbeautify.log.CloudLogger;
import com.renvozo.library.cloudbeautify.log.UrlConfig;
import com.renvozo.library.optimus.apm.a$b;
import com.renvozo.library.optimus.apm.a_2;
import com.renvozo.library.optimus.apm.c_2;

import org.json.JSONObject;

public class ApmReporter {
    private static a_2 apmClient;

    /**
     * Double-checked lazy creation of the shared client. The field is not volatile.
     */
    private static a_2 getApmClient(Application app) {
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
            // The client is built from the first application context seen and reused afterwards.
            a_2 apmClient = getApmClient((Application) context.getApplicationContext());
            // In the test environment, a flag on the client's sub-object is set on every report.
            if (UrlConfig.isTestEnv()) {
                apmClient.a().a(true);
            }
            apmClient.a("pic_cloud", data, null, null);
        }
    }

    private static a_2 createApmClient(Application context) {
        c_2 config = new c_2(
                "YOUR_APM_APP_KEY",
                "YOUR_APM_PUBLIC_KEY",
                "YOUR_APM_SECRET");
        // The meaning of these client settings is not shown here.
        config.a(1);
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            if (pi != null) {
                // Failing to read the package info only leaves the version unset.
                config.b(pi.versionCode);
            }
        } catch (Exception e) {
        }
        return new a$b(context).a(config).a();
    }

}
