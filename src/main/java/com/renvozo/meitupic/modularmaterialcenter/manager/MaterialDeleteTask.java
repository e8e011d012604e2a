/*
 * AsyncTask run with one list of selected materials. onPreExecute clears the stored copy, and
 * doInBackground copies the list and deletes it through the data manager with a logging listener.
 * onPostExecute runs on the main thread, reports the copy to the fragment on success and always
 * calls onFinished.
 */
package com.renvozo.meitupic.modularmaterialcenter.manager;

import android.os.AsyncTask;

import com.renvozo.meitupic.materialcenter.core.MaterialCenterDataManager;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Deletes the selected materials (rows and files) off the main thread, then takes them out of the
 * manager page and tells the page it finished.
 */
class MaterialDeleteTask extends AsyncTask<List<MaterialEntity>, Void, Boolean> {
    private final MaterialManageFragment fragment;
    private List<MaterialEntity> deleted;

    MaterialDeleteTask(MaterialManageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onPreExecute() {
        deleted = null;
    }

    @SafeVarargs
    @Override
    protected final Boolean doInBackground(List<MaterialEntity>... selections) {
        // Only the first argument is read; copying it keeps later changes to the caller's list out
        // of the list reported afterwards.
        deleted = new ArrayList<>(selections[0]);
        return MaterialCenterDataManager.deleteMaterials(deleted, true, new MaterialDeleteEventLogger(this));
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (success) {
            fragment.onMaterialsDeleted(deleted);
        }
        fragment.onFinished();
    }
}
