/*
 * EventBus subscriber for the material manager activity. It receives events only while registered
 * with a bus, and handles each posted MaterialEntity on the main thread. It looks up the fragment
 * currently in the manager's container and, when that is a CategoryPageController, passes the
 * entity to containsMaterial.
 */
package com.renvozo.meitupic.modularmaterialcenter.manager;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.modularmaterialcenter.MaterialCenterResources;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Download events while the material manager is open: a material that finished downloading is
 * offered to the page on screen, which lists it when it belongs there.
 */
public class EventReceiver {
    private final ActivityMaterialManager activity;

    public EventReceiver(ActivityMaterialManager activity) {
        this.activity = activity;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMaterialEntityDownloadStatusChanged(@NonNull MaterialEntity materialEntity) {
        Fragment page = activity.getSupportFragmentManager().findFragmentById(MaterialCenterResources.IdRes2.fl_material_manager);
        // Any other fragment, or an empty container that gives null, leaves the event unhandled.
        if (page instanceof CategoryPageController) {
            ((CategoryPageController) page).containsMaterial(materialEntity);
        }
    }
}
