/*
 * Requests a camera module's online materials in the background and, when the request ends,
 * reloads every picker it was given. A first failure is retried once. The reload waits, through
 * posted messages on each picker's view, until the picker's own load has finished. Each request
 * object carries its own failure and retry flags, so concurrent requests do not share state.
 */
package com.renvozo.app.meitucamera;

import android.view.View;

import com.renvozo.meitupic.materialcenter.core.MaterialCenterDataManager;
import com.renvozo.meitupic.materialcenter.core.MaterialManager;
import com.renvozo.meitupic.materialcenter.core.baseentities.MaterialCatalog;
import com.renvozo.meitupic.materialcenter.core.baseentities.SubModule;
import com.renvozo.meitupic.materialcenter.fragment.MaterialBaseFragment;

/**
 * Asks the material center for a camera module's materials (the camera stickers 501, the camera
 * music 503) by the data manager's background module request, and once they are stored loads the
 * module's pickers again, so that they list what is online as well as what is stored.
 */
final class OnlineMaterialsRequest implements MaterialCenterDataManager.MaterialCenterListener {
    private final SubModule module;
    /**
     * The pickers given to request, all reloaded with the same module id once the request ends.
     */
    private final MaterialBaseFragment[] pickers;
    /**
     * volatile, so a failure written in onResult is seen by onNewStatusChanged even when the two
     * calls run on different threads.
     */
    private volatile boolean failed;
    /**
     * Allows at most one retry per request object.
     */
    private boolean repeated;

    private OnlineMaterialsRequest(SubModule module, MaterialBaseFragment[] pickers) {
        this.module = module;
        this.pickers = pickers;
    }

    static void request(SubModule module, MaterialBaseFragment... pickers) {
        // A new listener object is created for every call, so each request starts with failed and
        // repeated both false.
        MaterialCenterDataManager.runInBackground(null, 8, module.getSubModuleId(), new OnlineMaterialsRequest(module, pickers));
    }

    /** Told only when the request failed. */
    @Override
    public void onResult(int code) {
        failed = true;
    }

    @Override
    public void onModuleUpdated(MaterialCatalog catalog) {
    }

    /**
     * Told true when the request starts and false when it has ended and its materials are stored.
     * The pickers' own first load asks for the same module in the background, and the data manager
     * cuts short the earlier of two such requests: one that failed is made once more.
     */
    @Override
    public void onNewStatusChanged(boolean processing) {
        if (processing) {
            // Cleared when a run starts, so the retry is judged only by its own result.
            failed = false;
        } else if (failed && !repeated) {
            // Set before the request is made again, so a second failure falls through to the
            // reload branch instead of retrying a third time.
            repeated = true;
            MaterialCenterDataManager.runInBackground(null, 8, module.getSubModuleId(), this);
        } else {
            // Reached after a success or after the single retry has ended. The pickers are
            // reloaded even if the retry failed too.
            for (MaterialBaseFragment picker : pickers) {
                reload(picker);
            }
        }
    }

    /** Loads the picker again on its own thread, once the load under way (its first one) is over. */
    private void reload(final MaterialBaseFragment picker) {
        View view = picker.getView();
        if (view != null) {
            // The check runs on the view's message queue; a picker without a view at this point is
            // never reloaded.
            view.post(() -> {
                // The view is checked again because the picker may have been destroyed before the
                // posted check ran.
                if (picker.getView() != null) {
                    MaterialManager manager = picker.getDataManager();
                    if (manager.isLoading()) {
                        // While a load is still running, the check is posted again, so it repeats
                        // on each pass of the queue until that load ends.
                        reload(picker);
                    } else {
                        manager.load(module.getSubModuleId());
                    }
                }
            });
        }
    }
}
