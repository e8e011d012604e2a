/*
 * Passes observer actions on to an AdActivity that it holds only weakly, so the observer does not
 * keep a finished activity alive. Only actions whose first argument is an Integer equal to the
 * StartupAdClient position id are handled. Of those, only the render-fail action reaches
 * AdActivity.onRenderFail; every other action is ignored.
 */
package com.renvozo.business.ads.core.activity;

import com.renvozo.business.ads.core.StartupAdClient;
import com.renvozo.business.ads.core.utils.CollectionUtils;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.utils.observer.ActionObserver;

import java.lang.ref.WeakReference;
import java.util.Arrays;

class ActivityObserver implements ActionObserver {
    private final WeakReference<AdActivity> activityRef;

    ActivityObserver(AdActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onAction(String action, Object[] objects) {
        if (AdActivity.isDebug()) {
            LogUtils.info("AdActivity", "AdActivity notifyAll action ====== " + action);
        }
        // Empty arguments, a non-Integer first argument or another position's id all fall through
        // silently, so broadcasts meant for other ad positions never touch this activity.
        if (!CollectionUtils.isEmptyArray(objects) && (objects[0] instanceof Integer)
                && ((Integer) objects[0]).intValue() == StartupAdClient.getInstance().getPositionId()) {
            if (AdActivity.isDebug()) {
                LogUtils.info("AdActivity", "AdActivity mAdActivityvRef.get() != null ======== " + (activityRef.get() != null));
            }
            if (activityRef.get() != null) {
                if (AdActivity.isDebug()) {
                    LogUtils.debug("AdActivity",
                            "AdActivity [nextRoundTest] action:" + action + ",objects:" + Arrays.toString(objects) + ",isColdStartup:" + AdActivity.isColdStartup(activityRef.get()));
                }
                int actionIndex = -1;
                // The hash case is confirmed with equals, so a different string with the same hash
                // leaves actionIndex at -1 and ends in the default no-op.
                switch (action.hashCode()) {
                    case 716241811:
                        if (action.equals("mtb.observer.render_fail_action")) {
                            actionIndex = 0;
                            break;
                        }
                        break;
                }
                switch (actionIndex) {
                    case 0:
                        AdActivity.onRenderFail(activityRef.get());
                        return;
                    default:
                        return;
                }
            }
        }
    }
}
