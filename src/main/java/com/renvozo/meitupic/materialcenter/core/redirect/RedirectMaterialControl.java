/*
 * Tracks one redirect validation at a time. validateMaterials resets the shared state and starts a
 * MaterialValidationThread, which fills pendingMaterials and materialIds and reports states
 * through setState. Download events arrive in onEvent through EventBus. Listeners always receive
 * the new state together with the current id array. The package-level static helpers give the
 * worker thread access to the singleton's private fields.
 */
package com.renvozo.meitupic.materialcenter.core.redirect;

import android.support.v4.util.LongSparseArray;

import com.renvozo.library.util.app.AppUtils;
import com.renvozo.meitupic.materialcenter.core.MaterialCenterDataManager;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * 跳转到编辑器时校验所带的素材:查库、下载未下载的素材,并把进度(状态)告诉等待中的编辑器。
 * 单例,同一时间只跟踪一次跳转;编辑器晚于校验开始时,注册监听即收到当前状态。
 */
public class RedirectMaterialControl {
    private static final RedirectMaterialControl INSTANCE = new RedirectMaterialControl();

    private final List<MaterialEntity> pendingMaterials = new ArrayList<>();
    private long[] materialIds;
    /**
     * Zero after reset; holds the newest thread's hash until that thread accepts the run, then the
     * protocol's hash.
     */
    private int taskHash;
    /**
     * Null means no state has been reported since the last reset, so setStateListener has nothing
     * to replay.
     */
    private RedirectMaterialState state;
    private MaterialStateListener stateListener;

    public static RedirectMaterialControl getInstance() {
        return INSTANCE;
    }

    /**
     * 开始校验一次跳转所带的素材(在工作线程中),之前未完成的校验作废。
     */
    public synchronized void validateMaterials(RedirectInfo redirectInfo) {
        reset();
        // The raw ids are published at once, so a listener during PREPARE already receives them;
        // the worker later swaps in only the valid ones.
        materialIds = redirectInfo.materialIds;
        Thread task = new MaterialValidationThread(this, "RedirectMaterialControl", redirectInfo);
        // Recorded before start so the new thread's check can match it, while any older thread
        // still running now sees a different hash.
        taskHash = task.hashCode();
        task.start();
    }

    public synchronized void setStateListener(MaterialStateListener listener) {
        stateListener = listener;
        // Replaying the current state lets a listener attached after validation began, or after it
        // ended, catch up at once; passing null only detaches.
        if (listener != null && state != null) {
            listener.onStateChanged(state, materialIds);
        }
    }

    public synchronized void reset() {
        // Unregistering here keeps download events from a previous run out of onEvent.
        EventBus.getDefault().unregister(this);
        pendingMaterials.clear();
        materialIds = null;
        taskHash = 0;
        state = null;
    }

    /**
     * 下载管理器发出的素材状态:等待中的素材都下载完成时为 FINISHED,有一个失败即为 FAILED。
     */
    @Subscribe
    public void onEvent(MaterialEntity entity) {
        synchronized (this) {
            boolean pending = false;
            for (MaterialEntity material : pendingMaterials) {
                // Ids are compared instead of references, so an event carrying a different object
                // for a pending material still counts.
                pending |= material.getMaterialId() == entity.getMaterialId();
            }
            // Once the state has left DOWNLOADING, events are ignored, so a late event after
            // FINISHED or FAILED changes nothing.
            if (!pending || state != RedirectMaterialState.DOWNLOADING) {
                return;
            }
            if (entity.getDownloadStatus() == 3) {
                EventBus.getDefault().unregister(this);
                setState(this, RedirectMaterialState.FAILED);
                return;
            }
            // Completion is judged from the pending entries' own statuses, not the event's; any
            // entry not yet at status 2 keeps the wait going.
            for (MaterialEntity material : pendingMaterials) {
                if (material.getDownloadStatus() != 2) {
                    return;
                }
            }
            EventBus.getDefault().unregister(this);
            setState(this, RedirectMaterialState.FINISHED);
        }
    }

    static void setState(RedirectMaterialControl control, RedirectMaterialState state) {
        MaterialStateListener listener;
        long[] ids;
        // The lock is held only to read a consistent state, listener and id array, and the
        // callback runs after it is released.
        synchronized (control) {
            control.state = state;
            listener = control.stateListener;
            ids = control.materialIds;
        }
        if (listener != null) {
            listener.onStateChanged(state, ids);
        }
    }

    /**
     * 按子分类(没有时按分类)查出跳转所带的素材,查不到的不在结果中。
     */
    static List<MaterialEntity> queryMaterials(RedirectMaterialControl control, RedirectInfo redirectInfo) {
        List<MaterialEntity> materials = new ArrayList<>();
        if (redirectInfo.materialIds == null) {
            return materials;
        }
        LongSparseArray<MaterialEntity> entities = new LongSparseArray<>();
        // Using the ids as sparse-array keys drops duplicates and sorts them: ids {7, 3, 7} become
        // keys 3 and 7, so results come back in ascending id order.
        for (long materialId : redirectInfo.materialIds) {
            entities.put(materialId, null);
        }
        // A positive sub-category id takes precedence; otherwise the category id is used.
        MaterialCenterDataManager.fillMaterialsById(redirectInfo.subCategoryId > 0 ? redirectInfo.subCategoryId
                : redirectInfo.categoryId, entities);
        for (int i = 0; i < entities.size(); i++) {
            if (entities.valueAt(i) != null) {
                materials.add(entities.valueAt(i));
            }
        }
        return materials;
    }

    /**
     * 与过期素材的判断相同:在时间窗口和版本范围之外的素材不可用。
     */
    static boolean isMaterialValid(RedirectMaterialControl control, MaterialEntity entity) {
        int versionCode = AppUtils.getAppVersionCode();
        long now = System.currentTimeMillis() / 1000;
        // Zero bounds are ignored, and each version bound excludes its own value: with minVersion
        // 100, an app at version 100 is invalid and 101 is valid; with maxVersion 200, version 200
        // is invalid. Start and end times are compared in seconds.
        return !((entity.getMinVersion() > 0 && versionCode <= entity.getMinVersion()) || (entity.getMaxVersion() > 0 && versionCode >= entity.getMaxVersion())
                || (entity.getStartTime() > 0 && now < entity.getStartTime())
                || (entity.getEndTime() > 0 && now > entity.getEndTime()));
    }

    static int getTaskHash(RedirectMaterialControl control) {
        return control.taskHash;
    }

    static void setTaskHash(RedirectMaterialControl control, int taskHash) {
        control.taskHash = taskHash;
    }

    static List<MaterialEntity> getPendingMaterials(RedirectMaterialControl control) {
        return control.pendingMaterials;
    }

    static long[] getMaterialIds(RedirectMaterialControl control) {
        return control.materialIds;
    }

    static void setMaterialIds(RedirectMaterialControl control, long[] materialIds) {
        control.materialIds = materialIds;
    }
}
