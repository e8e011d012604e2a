/*
 * Runs each request through fixed checks before handing it to the subclass's doAction. It needs a
 * live activity and an ActivityParams request, then passes isValid, then canStart. Failures are
 * reported under the request's result code to its listener. Login here is a no-op that reports
 * ready at once.
 */
package com.renvozo.libmtsns.framwork.platform;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.renvozo.libmtsns.framwork.model.ErrorInfo;

/**
 * A platform that works by starting its own app. A request it cannot start, because the app is
 * missing or too old, ends with -1006 and the "not installed" message.
 */
public abstract class ActivityPlatform extends Platform {

    /**
     * String resource for the toast and the -1006 message when canStart fails.
     */
    private final int uninstalledTipsRes;

    public ActivityPlatform(Activity activity, int uninstalledTipsRes) {
        super(activity);
        this.uninstalledTipsRes = uninstalledTipsRes;
    }

    public static abstract class ActivityParams<T, R> extends PlatformParams {
        public ActivityParams() {
            // Such requests never wait for login in launch.
            requireValidation = false;
        }

        /**
         * Subclasses override this to reject bad input; false ends the request with -1004.
         */
        protected boolean isValid() {
            return true;
        }
    }

    /**
     * Subclasses override this to check the target app; the base rejects only a null context.
     */
    protected boolean canStart(Context context) {
        return context != null;
    }

    protected abstract void doAction(@NonNull ActivityParams params);

    @Override
    protected void doExecute(@NonNull PlatformParams params) {
        // Parameter types other than ActivityParams are dropped silently.
        if (!isContextValid() || !(params instanceof ActivityParams)) {
            return;
        }
        ActivityParams request = (ActivityParams) params;
        if (!request.isValid()) {
            notifyStatus(request.getResultCode(), ErrorInfo.create(getActivity(), -1004), request.listener);
            return;
        }
        if (!canStart(getActivity())) {
            String tips = getActivity().getString(uninstalledTipsRes);
            Toast.makeText(getActivity(), tips, Toast.LENGTH_SHORT).show();
            notifyStatus(request.getResultCode(), new ErrorInfo(-1006, tips), request.listener);
            return;
        }
        doAction(request);
    }

    @Override
    protected ErrorInfo getError(int code) {
        return null;
    }

    @Override
    protected void onCallback(Callback callback) {
        // Ready at once, so a pending request runs immediately; login() passes null, so nothing
        // happens.
        if (callback != null) {
            callback.onReady();
        }
    }
}
