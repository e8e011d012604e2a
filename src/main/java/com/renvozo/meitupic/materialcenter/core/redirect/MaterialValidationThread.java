/*
 * Runs one validation pass for a redirect on its own thread, changing the control's state through
 * the control's static helpers. It queries the redirect's materials and keeps the ids of those
 * inside their version and time window as the control's material ids. It queues the online ones
 * whose download status is not 2 in the control's pending list. A run whose hash differs from the
 * control's task hash stops without touching the pending list or ids, which is how a newer
 * validateMaterials call supersedes an older thread.
 */
package com.renvozo.meitupic.materialcenter.core.redirect;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.net.NetworkUtil;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.download.MaterialDownloadManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Worker thread that checks a redirect's materials and reports the state. It sends PREPARE first,
 * then NONE if the query finds nothing, FAILED without a network, DOWNLOADING while downloads run,
 * or FINISHED when nothing needs downloading.
 */
class MaterialValidationThread extends Thread {
    /**
     * The redirect being validated; its protocol's hash becomes the control's task hash once this
     * run is accepted.
     */
    final RedirectInfo redirectInfo;
    final RedirectMaterialControl control;

    MaterialValidationThread(RedirectMaterialControl control, String name, RedirectInfo redirectInfo) {
        super(name);
        this.control = control;
        this.redirectInfo = redirectInfo;
    }

    @Override
    public void run() {
        RedirectMaterialControl.setState(this.control, RedirectMaterialState.PREPARE);

        // The result is ordered by material id rather than by the redirect's id order, and it
        // leaves out ids the lookup could not fill.
        List<MaterialEntity> materials = RedirectMaterialControl.queryMaterials(this.control, this.redirectInfo);
        if ((materials != null) && (materials.size() > 0)) {
            synchronized (this) {
                // A stale task exits here when its hash no longer matches the control's task hash,
                // and the state stays at PREPARE.
                if (hashCode() != RedirectMaterialControl.getTaskHash(this.control)) {
                    return;
                }
                // From here on, the task hash holds the protocol's hash instead of this thread's
                // hash.
                RedirectMaterialControl.setTaskHash(this.control, this.redirectInfo.protocol.hashCode());

                // Clearing first keeps entries from an earlier run out of this download batch.
                RedirectMaterialControl.getPendingMaterials(this.control).clear();

                ArrayList<Long> validIds = new ArrayList();
                for (MaterialEntity entity : materials) {
                    if (RedirectMaterialControl.isMaterialValid(this.control, entity)) {
                        validIds.add(Long.valueOf(entity.getMaterialId()));
                        // Every valid material is selectable, but only online ones whose download
                        // status is not 2 are queued for download.
                        if ((entity.isOnline()) && (entity.getDownloadStatus() != 2)) {
                            RedirectMaterialControl.getPendingMaterials(this.control).add(entity);
                        }
                    }
                }
                // When no material is valid, the control's previous id array is left unchanged.
                if (validIds.size() > 0) {
                    // A fresh array sized to the valid count replaces the redirect's raw ids; for
                    // example, three queried materials with one outside its version range leave a
                    // two-element array in query order.
                    RedirectMaterialControl.setMaterialIds(this.control, new long[validIds.size()]);
                    for (int i = 0; i < validIds.size(); i++) {
                        RedirectMaterialControl.getMaterialIds(this.control)[i] = validIds.get(i).longValue();
                    }
                }
                Debug.log("MaterialCenter", "\u6b64\u6b21\u8df3\u8f6c\u5e26\u7d20\u6750\uff0c\u9a8c\u8bc1\u540e\uff0c\u53ef\u4ee5\u5e26\u5165\u7684\u7d20\u6750\u6709" + validIds.size() + "\u4e2a");
                if (RedirectMaterialControl.getPendingMaterials(this.control).size() > 0) {
                    Debug.log("MaterialCenter", "\u6b64\u6b21\u8df3\u8f6c\u5e26\u7d20\u6750\uff0c\u6709" + RedirectMaterialControl.getPendingMaterials(this.control).size() + "\u4e2a\u7d20\u6750\u9700\u8981\u4e0b\u8f7d");

                    // Without a network nothing is downloaded, and the pending list keeps its
                    // entries.
                    if (!NetworkUtil.isNetworkAvailable(BaseApplication.getApplication())) {
                        RedirectMaterialControl.setState(this.control, RedirectMaterialState.FAILED);
                        return;
                    }
                    RedirectMaterialControl.setState(this.control, RedirectMaterialState.DOWNLOADING);
                    // EventBus rejects a second registration of the same subscriber, and
                    // registering before the download starts means no completion event is missed.
                    if (!EventBus.getDefault().isRegistered(this.control)) {
                        EventBus.getDefault().register(this.control);
                    }
                    // The whole pending list goes to the download manager in one call, and the
                    // control's onEvent later matches download events against these same entries.
                    MaterialDownloadManager.getInstance().download(RedirectMaterialControl.getPendingMaterials(this.control));
                } else {
                    Debug.log("MaterialCenter", "\u6b64\u6b21\u8df3\u8f6c\u5e26\u7d20\u6750\uff0c\u6ca1\u6709\u7d20\u6750\u9700\u8981\u4e0b\u8f7d");
                    RedirectMaterialControl.setState(this.control, RedirectMaterialState.FINISHED);
                }
                // Returning here skips the NONE report below, which only the empty-query path
                // reaches.
                return;
            }
        }
        // Reached when the query returned null or an empty list.
        Debug.log("MaterialCenter", "\u6b64\u6b21\u8df3\u8f6c\u5e26\u7d20\u6750\uff0c\u6570\u636e\u5e93\u4e2d\u672a\u83b7\u53d6\u5230\u6570\u636e");
        RedirectMaterialControl.setState(this.control, RedirectMaterialState.NONE);
    }
}
