/*
 * Two EventBus subscribers, both delivered on the main thread, forward download changes to the web
 * page shown by MaterialWebFragment. Material status events are filtered against
 * fragment.materialStatus under a lock on that same object: only ids already present are updated,
 * and the new entity then goes to pushMaterialProgress with the fragment's web view. Category
 * completion events ignore their payload and post the fragment's categoryRunnable on its handler.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import android.support.annotation.NonNull;
import android.view.View;

import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.download.MaterialDownloadManager;
import com.renvozo.webview.core.CommonWebView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Collections;

/**
 * Passes the download events of the materials and categories that the web page asked about on to
 * the page of {@link MaterialWebFragment}.
 */
class MaterialEventListener {

    private final MaterialWebFragment fragment;

    MaterialEventListener(MaterialWebFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * An entity whose id is not already in materialStatus is dropped, so the page only hears about
     * materials it was tracking; a tracked one is replaced by the newer entity object.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMaterialEntityDownloadStatusChanged(@NonNull MaterialEntity entity) {
        synchronized (fragment.materialStatus) {
            if (fragment.materialStatus.indexOfKey(entity.getMaterialId()) < 0) {
                return;
            }
            fragment.materialStatus.put(entity.getMaterialId(), entity);
        }
        // After the fragment's view is gone getView returns null, so the map is still updated but
        // nothing is pushed.
        View root = fragment.getView();
        if (root != null) {
            fragment.pushMaterialProgress((CommonWebView) root.findViewById(R.id.common_web_view),
                    Collections.singletonList(entity));
        }
    }

    /**
     * Posting rather than running directly queues categoryRunnable behind work already waiting on
     * the fragment's handler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventPageDownloadStatusChanged(@NonNull MaterialDownloadManager.CompletedCategory cc) {
        fragment.handler.post(fragment.categoryRunnable);
    }
}
