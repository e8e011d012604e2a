/*
 * Base of every platform. It holds the bound activity and a default listener, and routes launch
 * through an optional login step to the subclass's doExecute. Statuses go to the request's own
 * listener, or else to the default one. The activity must be present and not finishing, or launch
 * does nothing. Subclasses supply doExecute and the login in onCallback, and decide through
 * isValidated whether requests wait for that login.
 */
package com.renvozo.libmtsns.framwork.platform;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.renvozo.libmtsns.framwork.SnsManager;
import com.renvozo.libmtsns.framwork.model.ErrorInfo;

/**
 * One social platform bound to the activity it works in. Callers set a listener and launch
 * PlatformParams; results come back as status codes (see ErrorInfo) under each request's result
 * code, login under 65537 and logout under 65538.
 */
public abstract class Platform {

    /**
     * Replaced through setActivity when SnsManager hands the platform to another activity.
     */
    private Activity activity;
    /**
     * Fallback for requests without their own listener, and the only target of notifyDefaultStatus
     * and cancel notices.
     */
    private PlatformListener listener;

    public Platform(Activity activity) {
        // Any subclass override of setActivity runs here, before the subclass's own field
        // initializers.
        setActivity(activity);
    }

    /**
     * Parameters of one request. A request that requires validation first runs the platform's
     * login and is executed once it is ready.
     */
    public static abstract class PlatformParams {
        public PlatformListener listener;
        public String text;
        public String imagePath;
        public boolean showLoading;
        /**
         * When true, launch runs the login first unless the platform reports itself validated.
         */
        public boolean requireValidation = true;
        public boolean async = true;

        protected abstract int getResultCode();
    }

    /**
     * An action without request data, such as authorization, reported under getCode().
     */
    public static class ActionCode {
        public boolean showLoading = true;

        public int getCode() {
            // The same 65537 that login statuses use.
            return 65537;
        }
    }

    /**
     * Told when the platform is ready to go on with a pending request.
     */
    public interface Callback {
        void onReady();
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public boolean isContextValid() {
        return activity != null && !activity.isFinishing();
    }

    public Activity getValidActivity() {
        return isContextValid() ? activity : null;
    }

    public PlatformConfig getPlatformConfig() {
        return SnsManager.findPlatformConfig(activity, getClass());
    }

    public void setListener(PlatformListener listener) {
        this.listener = listener;
    }

    public void launch(@NonNull final PlatformParams params) {
        if (!isContextValid()) {
            return;
        }
        // With the default isValidated, which returns isAuthorized and so false, every request
        // requiring validation goes through onCallback. It runs only if the platform calls
        // onReady.
        if (params.requireValidation && !isValidated()) {
            onCallback(new Callback() {
                @Override
                public void onReady() {
                    doExecute(params);
                }
            });
            return;
        }
        doExecute(params);
    }

    public void doExecute(ActionCode action) {
        // The base executeWithCallback is empty, so this does nothing unless a subclass overrides
        // it.
        executeWithCallback(action, null);
    }

    protected abstract void doExecute(@NonNull PlatformParams params);

    protected void executeWithCallback(ActionCode action, Callback callback) {
    }

    protected abstract ErrorInfo getError(int code);

    /**
     * Runs the platform's login and tells the callback, when given, once it succeeded.
     */
    protected abstract void onCallback(Callback callback);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public int[] getSupportedCodes() {
        // Empty by default, so SnsManager routes no activity results here.
        return new int[0];
    }

    public void handleIntent(Intent intent) {
    }

    public boolean isAuthorized() {
        return false;
    }

    public boolean isValidated() {
        return isAuthorized();
    }

    public void login() {
        // A login with no pending request to resume.
        onCallback(null);
    }

    public void logout() {
        onStop();
    }

    public void onStop() {
    }

    public void onFailure2(int requestCode) {
    }

    public void cancel(int requestCode) {
        onFailure2(requestCode);
    }

    protected void notifyStatus(int action, ErrorInfo info, PlatformListener requestListener, Object... extra) {
        // The request's listener wins over the platform listener; with neither set, the status is
        // dropped.
        PlatformListener target = requestListener != null ? requestListener : listener;
        if (target != null) {
            target.onStatus(this, action, info, extra);
        }
    }

    protected void notifyDefaultStatus(int action, ErrorInfo info, Object... extra) {
        notifyStatus(action, info, null, extra);
    }

    protected void notifyCancelDefault(int action) {
        // Only the platform listener receives cancel notices.
        if (listener != null) {
            listener.onCancel(this, action);
        }
    }

    protected void notifyProgress(int action, int progress, PlatformListener requestListener) {
        PlatformListener target = requestListener != null ? requestListener : listener;
        if (target != null) {
            target.onActionProgress(this, action, progress);
        }
    }
}
