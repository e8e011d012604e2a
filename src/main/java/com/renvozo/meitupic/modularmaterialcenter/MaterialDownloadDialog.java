/*
 * Starts material downloads from a dialog and then updates the owning fragment. execute2 logs a
 * filter package event when the filter category is current, then either collects eligible entities
 * from the owner's adapter or takes the list given at construction. It hands the batch to the
 * shared MaterialDownloadManager and posts a follow-up runnable through the owner. Finally it sets
 * the owner's loading and download flags, records the request key in the fragment's shared request
 * map, and sends MSG_UPDATE_DOWNLOAD_UI on the owner's handler. All state it changes belongs to
 * the owner fragment.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import android.content.Context;
import android.os.Message;

import com.renvozo.analytics.EventLogger;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.uxkit.widget.BaseDialog;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.download.MaterialDownloadManager;
import com.renvozo.mtxx.analytics.AnalyticsConfig;
import com.mt.common.util.VersionUtil;

import java.util.LinkedList;
import java.util.List;

/**
 * Dialog that starts downloads: every downloadable entity in the adapter when entities is null, or
 * only the given list otherwise.
 */
class MaterialDownloadDialog extends BaseDialog {
    /**
     * Fragment whose adapter, current category, request key, flags and handler execute2 reads and
     * writes.
     */
    final MaterialCenterFragment owner;

    /**
     * Raw list passed straight to MaterialDownloadManager; null selects the path that scans the
     * adapter instead.
     */
    final List entities;

    MaterialDownloadDialog(MaterialCenterFragment owner, Context context,
                             boolean isSupportKeyListener, List entities) {
        super(context, isSupportKeyListener);
        this.owner = owner;
        this.entities = entities;
    }

    /**
     * Both branches end with the same owner updates, so the UI refresh message is sent whether
     * entities were collected or given.
     */
    @Override
    public void execute2() {
        // A null current category skips the event; the package id is logged as a string.
        if (owner.currentCategory != null && owner.currentCategory.getCategoryId() == Category.FILTER.getCategoryId()) {
            EventLogger.logEvent(AnalyticsConfig.FILTER_PACKAGE_DOWNLOAD, "特效分类特效包下载", String.valueOf(owner.getPackageId()));
        }
        if (entities == null) {
            final List<MaterialEntity> toDownload = new LinkedList<MaterialEntity>();
            owner.adapter.search(new ScrollAwareMaterialAdapter.MaterialSearchCallback<Void>() {
                boolean hasMatch = false;

                @Override
                public void reset() {
                }

                @Override
                public boolean matches(MaterialEntity entity) {
                    // Only download statuses 0, 3 and -1 are collected; any other status is
                    // skipped.
                    if (entity.getDownloadStatus() == 0
                            || entity.getDownloadStatus() == 3
                            || entity.getDownloadStatus() == -1) {
                        // The running app's version code is read again for every entity that
                        // passes the status check.
                        int min = entity.getMinVersion(), max = entity.getMaxVersion();
                        int version = VersionUtil.getVersionCode(BaseApplication.getApplication());
                        // A version strictly between min and max qualifies, and the bounds count
                        // only when min, max and the version are all equal. For example, with min
                        // 5 and max 10, versions 6 to 9 qualify, while 5 and 10 do not.
                        if ((version < max && version > min) || (version == min && version == max)) {
                            if (!hasMatch) {
                                hasMatch = true;
                            }
                            toDownload.add(entity);
                        }
                    }
                    return false;
                }

                @Override
                public Void getResult() {
                    return null;
                }
            });
            // The confirm dialog appears only when something was collected, but startDownloads
            // below is called even with an empty list.
            if (toDownload.size() > 0) {
                owner.showDownloadConfirmDialog();
            }
            MaterialDownloadManager.getInstance().download(toDownload);
            // The collect path posts a StartDownloadRunnable through postDownloadTask, while the
            // given-list path below posts a ResumeDownloadRunnable through postRefreshTask.
            owner.postDownloadTask(StartDownloadRunnable.create(this));
        } else {
            MaterialDownloadManager.getInstance().download(entities);
            owner.postRefreshTask(ResumeDownloadRunnable.create(this));
        }
        // These state updates run after either branch, and the handler message is sent last so the
        // download UI refresh sees them.
        owner.setLoadingState(true);
        // With no request key the shared map is left unchanged; otherwise the key is marked true.
        if (owner.requestKey != null) {
            MaterialCenterFragment.getRequestMap().put(owner.requestKey, true);
        }
        owner.setMaterialsLoaded(true);
        owner.setDownloadInProgress(false);
        owner.setPendingUpdate(false);
        Message message = new Message();
        message.what = DownloadUiHandler.MSG_UPDATE_DOWNLOAD_UI;
        owner.getHandler().sendMessage(message);
    }
}
