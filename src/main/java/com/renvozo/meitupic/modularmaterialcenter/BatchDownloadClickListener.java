/*
 * A click creates a BaseDialog whose execute2 walks the adapter's materials through a search
 * callback that collects each entity with download status 1. The collected list goes to
 * MaterialDownloadManager.releaseEntities in a single call. The callback's matches always returns
 * false, so the list builds up as a side effect rather than through matching. show2 is called
 * right after the dialog is built.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import android.view.View;

import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.download.MaterialDownloadManager;
import com.renvozo.library.uxkit.widget.BaseDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Click handler that prepares a batch download, then runs a dialog that releases every entity with
 * download status 1.
 */
public class BatchDownloadClickListener implements View.OnClickListener {

    final MaterialCenterFragment owner;

    public BatchDownloadClickListener(MaterialCenterFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // A new dialog, and with it a new search callback, is made on each click, so results never
        // carry over between clicks.
        BaseDialog dialog = new BaseDialog(owner.getActivity(), true) {
            @Override
            public void execute2() {
                // The search result is the callback's list, read through getResult.
                List<MaterialEntity> downloaded = owner.adapter
                        .search(new ScrollAwareMaterialAdapter.MaterialSearchCallback<List<MaterialEntity>>() {
                            // Stays null when nothing matches, and the null check after the search
                            // relies on that.
                            List<MaterialEntity> downloaded;

                            // reset does not clear the list. Each search uses a fresh callback, so
                            // there is nothing stale to clear.
                            @Override
                            public void reset() {
                            }

                            @Override
                            public boolean matches(MaterialEntity entity) {
                                // Only status 1 is collected; entities with any other status are
                                // skipped.
                                if (entity
                                        .getDownloadStatus() == 1) {
                                    if (downloaded == null) {
                                        downloaded = new ArrayList<>();
                                    }
                                    downloaded.add(entity);
                                }
                                // No entity counts as a match, so whether the search stops early
                                // never depends on this callback.
                                return false;
                            }

                            @Override
                            public List<MaterialEntity> getResult() {
                                return getDownloaded();
                            }

                            public List<MaterialEntity> getDownloaded() {
                                return downloaded;
                            }
                        });
                // A null result means no downloaded entity was found, so there is nothing to
                // release.
                if (downloaded != null) {
                    // All collected entities are released in one call.
                    MaterialDownloadManager.getInstance().releaseEntities(downloaded);
                }
            }
        };
        dialog.show2();
    }
}
