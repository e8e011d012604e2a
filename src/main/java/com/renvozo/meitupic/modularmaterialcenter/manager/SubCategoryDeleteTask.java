/*
 * Package delete that must be started through runOnExecutor, which stores the package before
 * executing so that onPostExecute can report it. The background step copies the package's
 * materials and deletes them through the data manager with a logging listener, and on success the
 * fragment is told the package is gone.
 */
package com.renvozo.meitupic.modularmaterialcenter.manager;

import android.os.AsyncTask;

import com.renvozo.meitupic.materialcenter.core.MaterialCenterDataManager;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;

import java.util.ArrayList;
import java.util.concurrent.Executor;

/**
 * Deletes every material of one package off the main thread, then takes the package out of the
 * manager page.
 */
class SubCategoryDeleteTask extends AsyncTask<SubCategoryEntity, Void, Boolean> {
    private final SubCategoryManageFragment fragment;
    private SubCategoryEntity subCategory;

    SubCategoryDeleteTask(SubCategoryManageFragment fragment) {
        this.fragment = fragment;
    }

    public void runOnExecutor(Executor executor, SubCategoryEntity subCategory) {
        // Stored on the calling thread before execution; starting the task with execute directly
        // would leave this field null for onPostExecute.
        this.subCategory = subCategory;
        executeOnExecutor(executor, subCategory);
    }

    @Override
    protected Boolean doInBackground(SubCategoryEntity... subCategories) {
        return MaterialCenterDataManager.deleteMaterials(new ArrayList<MaterialEntity>(subCategories[0].getMaterials()), true,
                new SubCategoryDeleteEventLogger(this));
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (success) {
            fragment.onPackageDeleted(subCategory);
        }
    }
}
