/*
 * Static entry points that start work on a material for a MaterialBaseFragment. downloadMaterial
 * always, and applyMaterial for materials that are not online, call onNetworkLoadResult(true) and
 * hand a MaterialToggleTask or MaterialUpdateTask to the shared TaskExecutor; those tasks queue
 * row notifications back through the fragment and end with onNetworkLoadResult(false). Both entry
 * points also post a MESSAGE_WHAT message to the activity's UI handler when the activity is an
 * OverlayHost, with arg1 set to 1 for online materials and 0 otherwise. onMaterialSelected keeps
 * MaterialRecordCache.records free of duplicate ids, and prepareMaterial wraps initExtraFields so
 * that any failure comes back as false.
 */
package com.renvozo.meitupic.materialcenter.fragment;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.renvozo.library.uxkit.util.ui.OverlayHost;
import com.renvozo.library.uxkit.util.thread.TaskExecutor;
import com.renvozo.meitupic.materialcenter.core.MaterialCenterDataManager;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;

public class MaterialOperations {
    public static void downloadMaterial(MaterialAdapter adapter, int position, MaterialEntity entity, @NonNull MaterialBaseFragment fragment) {
        // Paired with the onNetworkLoadResult(false) that MaterialToggleTask calls at the end of
        // its run.
        fragment.onNetworkLoadResult(true);
        // The reset or unzip happens inside MaterialToggleTask, handed to the shared TaskExecutor
        // instead of being done in this method.
        TaskExecutor.getInstance().execute(MaterialToggleTask.create(entity, fragment, adapter, position));
        final FragmentActivity activity = fragment.getActivity();
        // Only an OverlayHost activity is told; a null activity fails the instanceof test and the
        // message is skipped.
        if (activity instanceof OverlayHost) {
            final Handler uiHandler = ((OverlayHost) activity).getUiHandler();
            if (uiHandler != null) {
                Message message = uiHandler.obtainMessage(MaterialBaseFragment.MESSAGE_WHAT);
                message.arg1 = entity.isOnline() ? 1 : 0;
                message.sendToTarget();
            }
        }
    }

    public static void applyMaterial(MaterialEntity entity, @NonNull MaterialBaseFragment fragment) {
        if (entity != null) {
            final long id = entity.getMaterialId();
            // Index of the material in the adapter's current items, or -1 when there is no
            // adapter; a value of -1 also suppresses the row notification below.
            int itemPosition = (fragment.viewModel.materialAdapter != null) ?
                    MaterialAdapter.findPositionById(fragment.viewModel.materialAdapter.getItems(), entity.getMaterialId(), false) : -1;
            // Online materials are reset inline here; all others are unzipped later inside
            // MaterialUpdateTask.
            if (entity.isOnline()) {
                // reset the download state and save it
                entity.setDownloadProgress(0);
                entity.setDownloadStatus(0);
                // A fresh entity carrying only the id, the subcategory id and the literal values
                // 0, -1, -1 is saved, not the passed-in entity itself.
                MaterialCenterDataManager.saveDownloadStatus(new MaterialEntity[]{new MaterialEntity(id, entity.getSubCategoryId(),
                        0, -1, -1)});
                // Example: with no adapter, itemPosition is -1, so no HolderNotifyRunnable is
                // queued, though the reset is still saved.
                if (itemPosition >= 0 && fragment.viewModel.materialAdapter != null) {
                    fragment.execute(HolderNotifyRunnable.create(fragment, itemPosition));
                }
            } else {
                // Only this branch calls onNetworkLoadResult(true); MaterialUpdateTask calls it
                // with false when it finishes.
                fragment.onNetworkLoadResult(true);
                // itemPosition is passed through unchanged, and the task checks again that it is
                // at least 0 and that the adapter exists before notifying.
                TaskExecutor.getInstance().execute(MaterialUpdateTask.create(entity, itemPosition, fragment));
            }
            // Same overlay message as in downloadMaterial, sent after either branch.
            final FragmentActivity activity = fragment.getActivity();
            if (activity instanceof OverlayHost) {
                final Handler uiHandler = ((OverlayHost) activity).getUiHandler();
                if (uiHandler != null) {
                    final Message message = uiHandler.obtainMessage(MaterialBaseFragment.MESSAGE_WHAT);
                    message.arg1 = entity.isOnline() ? 1 : 0;
                    message.sendToTarget();
                }
            }
        }
    }

    /**
     * Records the material chosen in an editor in {@link MaterialRecordCache#records}.
     */
    public static void onMaterialSelected(MaterialEntity entity) {
        // Holding the list's lock makes the contains check and the add a single step, so two
        // callers here cannot both add the same id.
        synchronized (MaterialRecordCache.records) {
            if (!MaterialRecordCache.records.contains(entity.getMaterialId())) {
                MaterialRecordCache.records.add(entity.getMaterialId());
            }
        }
    }

    public static boolean prepareMaterial(MaterialEntity entity) {
        // A null entity returns false without calling initExtraFields.
        if (entity != null) {
            boolean result;
            // Any Throwable, Errors included, is printed and reported as false instead of reaching
            // the caller.
            try {
                result = initExtraFields(entity);
            } catch (Throwable ignore) {
                ignore.printStackTrace();
                return false;
            }
            if (result) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns whatever initExtraFieldsIfNeed reports, or false for null; unlike prepareMaterial,
     * it lets exceptions propagate.
     */
    public static boolean initExtraFields(MaterialEntity entity) {
        if (entity != null) {
            if (entity.initExtraFieldsIfNeed()) {
                return true;
            }
        }
        return false;
    }
}
