/*
 * Wraps an Activity, a platform Fragment or a support-library Fragment so callers can find views,
 * get the Activity or get a Context without checking which kind they hold. The constructor fixes
 * the kind once, and each accessor branches on it with instanceof checks.
 */
package com.renvozo.library.camera;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;

public class CameraContainer {

    private Object container;

    public CameraContainer(Object container) {
        // A null argument fails every instanceof test as well, so null is rejected with the same
        // exception.
        if (!(container instanceof Activity)
                && !(container instanceof android.app.Fragment)
                && !(container instanceof android.support.v4.app.Fragment)) {
            throw new IllegalArgumentException("Only [android.app.Activity], [android.app.Fragment] or [android.support.v4.app.Fragment] can be set as camera container.");
        }
        this.container = container;
    }

    public View findView(int viewId) {
        if (container instanceof Activity) {
            return ((Activity) container).findViewById(viewId);
        }

        // A fragment looks up views inside its own root view, so the result is null while the
        // fragment has no view, for example before its view is created or after it is destroyed.
        View view = null;

        if (container instanceof android.app.Fragment) {
            view = ((android.app.Fragment) container).getView();
        } else if (container instanceof android.support.v4.app.Fragment) {
            view = ((android.support.v4.app.Fragment) container).getView();
        }

        if (view != null) {
            View subView = view.findViewById(viewId);
            return subView;
        }

        return null;
    }

    boolean isActivityContainer() {
        return container instanceof Activity;
    }

    @Nullable
    public Activity getActivity() {
        if (container instanceof Activity) {
            return (Activity) container;
        } else if (container instanceof android.app.Fragment) {
            // A fragment returns null here while it is not attached to an Activity.
            return ((android.app.Fragment) container).getActivity();
        } else if (container instanceof android.support.v4.app.Fragment) {
            return ((android.support.v4.app.Fragment) container).getActivity();
        }

        throw new IllegalArgumentException(
                "Only [android.app.Activity], [android.app.Fragment] or "
                        + "[android.support.v4.app.Fragment] can be set as camera container.");
    }

    @Nullable
    public Context getContext() {
        if (container instanceof Activity) {
            return (Activity) container;
        } else if (container instanceof android.app.Fragment) {
            // The platform Fragment branch uses its Activity as the Context, while the support
            // Fragment asks for its Context. Either can be null while the fragment is detached.
            return ((android.app.Fragment) container).getActivity();
        } else if (container instanceof android.support.v4.app.Fragment) {
            return ((android.support.v4.app.Fragment) container).getContext();
        }

        throw new IllegalArgumentException(
                "Only [android.app.Activity], [android.app.Fragment] or "
                        + "[android.support.v4.app.Fragment] can be set as camera container.");
    }
}
