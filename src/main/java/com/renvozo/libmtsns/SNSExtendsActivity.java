/*
 * Base activity that binds to one SNS platform and turns that platform's listener callbacks into
 * abstract hooks. onCreate fetches the platform from SnsManager for the class that
 * getPlatformClass returns, then attaches the listener. onActivityResult forwards results to the
 * platform, and onDestroy cancels with action 65536. Action 65537 drives the login hooks, while
 * every other action is routed by error code to handleResult, handleError or onLoginRequired.
 */
package com.renvozo.libmtsns;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.renvozo.libmtsns.framwork.SnsManager;
import com.renvozo.libmtsns.framwork.model.ErrorInfo;
import com.renvozo.libmtsns.framwork.platform.Platform;
import com.renvozo.libmtsns.framwork.platform.PlatformListener;

public abstract class SNSExtendsActivity extends FragmentActivity {

    private Platform snsPlatform;

    private PlatformListener listener = new PlatformListener() {
        @Override
        public void onActionProgress(Platform platform, final int action, final int progress) {
            updateProgress(action, progress);
        }

        @Override
        public void onCancel(Platform platform, int action) {
            // A cancel of any other action is ignored.
            if (action == 65537) {
                onLoginCancelled();
            }
        }

        @Override
        public void onStatus(Platform platform, int action, ErrorInfo info, Object... res) {
            switch (action) {
                case 65537:
                    // For action 65537, -1003 means login is required, 0 means success, and any
                    // other code goes to handleFailure.
                    switch (info.getErrorCode()) {
                        case -1003:
                            onLoginRequired();
                            break;
                        case 0:
                            onLoginSuccess();
                            break;
                        default:
                            handleFailure(info);
                            break;
                    }
                    break;
                default:
                    // For other actions, -1002 asks for login and -1001 is skipped, which is the
                    // code showShareDialog sends before showing a dialog. A code of 0 passes the
                    // result values on, and anything else becomes an error.
                    switch (info.getErrorCode()) {
                        case -1002:
                            onLoginRequired();
                            break;
                        case -1001:
                            break;
                        case 0:
                            handleResult(action, res);
                            break;
                        default:
                            handleError(action, info);
                            break;
                    }
                    break;
            }
        }
    };

    private void initPlatform() {
        Class klass = getPlatformClass();
        // A subclass that returns null fails in onCreate with a RuntimeException, so every
        // subclass must name a platform.
        if (klass != null) {
            snsPlatform = SnsManager.getPlatform(this, klass);
            snsPlatform.setListener(listener);
        } else {
            throw new RuntimeException("Use SNSExtendsActivity must choose a SNS Platfrom");
        }
    }

    protected abstract void updateProgress(final int action, final int progress);

    protected abstract void handleError(int action, ErrorInfo info);

    protected abstract void handleResult(int action, Object... params);

    protected abstract void handleFailure(ErrorInfo info);

    protected abstract void onLoginRequired();

    protected abstract void onLoginSuccess();

    protected abstract void onLoginCancelled();

    protected abstract Class<?> getPlatformClass();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Relies on onCreate having set snsPlatform.
        snsPlatform.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPlatform();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The platform is fetched in onCreate, so this call also depends on onCreate having
        // completed.
        snsPlatform.cancel(65536);
    }
}
