package com.renvozo.mtmvcore.backend.android;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.renvozo.mtmvcore.application.MTMVCoreApplication;

/**
 * Stand-in for the MV engine's activity base (GL surface, absent). The engine's view is a plain
 * View; the application is disposed when the activity is destroyed.
 */
public class BaseMTMVCoreActivity extends FragmentActivity {
    protected View graphics;
    private MTMVCoreApplication application;

    public View initializeForView(MTMVCoreApplication application, AndroidApplicationConfiguration config) {
        this.application = application;
        graphics = new View(this);
        return graphics;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (application != null) {
            application.dispose();
        }
    }
}
