package com.renvozo.library.application;

import android.app.Application;

import com.renvozo.core.MteApplication;
import com.renvozo.dns.MemberCallback;

/**
 * The app's Application: keeps the one instance that the rest of the code reaches through
 * {@link #getApplication()}, and starts the parts that nothing else starts.
 */
public class BaseApplication extends Application {

    private static BaseApplication sApplication;

    public static BaseApplication getApplication() {
        return sApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sApplication = this;
        MteApplication.getInstance().init(this);
        MemberCallback.init(this, getPackageName(), false, null, 3000);
    }
}
