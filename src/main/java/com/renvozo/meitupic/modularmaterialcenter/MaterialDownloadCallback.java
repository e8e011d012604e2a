/*
 * Handles the result of a downloadMaterial request from the H5 page. It takes the material ids in
 * the ScriptModel and keeps those for which MaterialWebFragment already holds an entity. It hands
 * them to MaterialDownloadManager, asks the fragment to show its refresh prompt on the UI thread,
 * and then pushes those materials' progress to the page.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import android.net.Uri;

import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.download.MaterialDownloadManager;
import com.renvozo.meitupic.modularmaterialcenter.script.ScriptModel;
import com.renvozo.meitupic.modularmaterialcenter.script.ScriptModelCallback;
import com.renvozo.webview.core.CommonWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载素材的回调
 */

class MaterialDownloadCallback implements ScriptModelCallback {

    final MaterialWebFragment webFragment;
    final Uri uri;
    final CommonWebView view;

    MaterialDownloadCallback(MaterialWebFragment webFragment, Uri uri, CommonWebView view) {
        this.webFragment = webFragment;
        this.uri = uri;
        this.view = view;
    }

    @Override
    public void onModelLoaded(ScriptModel model) {
        String callback = uri.getQueryParameter("handler");
        long categoryId = model.categoryId;
        List<Long> loadingScripts = model.materialIds;
        // Requests without a positive categoryId, an id list or a handler query parameter are
        // dropped, although the handler value is not used further here.
        if (categoryId <= 0 || loadingScripts == null || callback == null) {
            return;
        }
        // Locks the same map that updateMaterials clears and refills, so ids are looked up in a
        // complete set. For example, ids [5, 0, 9] where only 5 maps to an entity download just
        // material 5, and nothing happens at all if no id matches.
        synchronized (webFragment.materialStatus) {
            List<MaterialEntity> downloadMaterialList = null;
            for (long materialId : loadingScripts) {
                if (materialId <= 0) {
                    continue;
                }
                MaterialEntity entity = webFragment.materialStatus.get(materialId);
                if (entity == null) {
                    continue;
                }
                if (downloadMaterialList == null) {
                    downloadMaterialList = new ArrayList<>();
                }
                downloadMaterialList.add(entity);
            }
            if (downloadMaterialList != null) {
                MaterialDownloadManager.getInstance().download(downloadMaterialList);
                webFragment.runOnUiThread(MaterialRefreshRunnable.create(this));
                webFragment.pushMaterialProgress(view, downloadMaterialList);
            }
        }
    }
}
