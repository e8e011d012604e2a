/*
 * Keeps a short, persisted list of recently used stickers and builds text materials from it.
 * loadRecentStickers reads the list through RecordedWatermarkStore. It drops entries whose
 * material is neither on disk nor in the app assets, saves the list again if anything was dropped,
 * and stamps each entry's index into fromRecentPosition. addRecentSticker relies on that index: an
 * entry picked from the recent list replaces itself in place, while a new one is appended or
 * pushed in. buildRecentTextEntities matches each recent entry by material id against text
 * sub-categories and returns edited clones.
 */
package com.renvozo.meitupic.modularembellish.text;

import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meitupic.materialcenter.core.MaterialCenterDataManager;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.materialcenter.core.entities.StickerEntity;
import com.renvozo.meitupic.materialcenter.core.entities.TextEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 最近使用的贴纸管理器
 */
public class RecentStickerManager {

    private static final String TAG = RecentStickerManager.class.getSimpleName();

    /**
     * Goes through loadRecentStickers, so counting can also prune deleted materials and save the
     * list again; returns 0 when nothing is stored.
     */
    public static int getRecentCount() {
        ArrayList<StickerEntity> back = loadRecentStickers();
        if (back == null) {
            return 0;
        } else {
            return back.size();
        }
    }

    /**
     * Scans every sub-category's materials in order and clones the first whose material id equals
     * wms's. The cast throws ClassCastException if that material is not a TextEntity.
     */
    private static TextEntity findMatchingTextEntity(List<SubCategoryEntity> textSubList, StickerEntity wms) {
        if (wms == null || textSubList == null || textSubList.size() <= 0) {
            return null;
        }
        for (SubCategoryEntity textSub : textSubList) {
            // Unchecked double cast: nothing checks the element types at this point.
            List<MaterialEntity> materials = (List<MaterialEntity>) (List) textSub.getMaterials();
            for (MaterialEntity material : materials) {
                if (material.getMaterialId() == wms.getMaterialId()) {
                    return (TextEntity) material.clone();
                }
            }
        }
        return null;
    }

    /**
     * 构建最近使用的文字素材数据：
     * 1、找到对应的text素材项；
     * 2、素材项克隆，复制用户偏好字段；
     * 3、素材项重置不该复制的字段。
     */
    public static ArrayList<TextEntity> buildRecentTextEntities(List<SubCategoryEntity> textSubList) {

        // Empty input gives null, not an empty list, so callers must handle null.
        if (textSubList == null || textSubList.size() == 0) {
            return null;
        }
        ArrayList<StickerEntity> recentList = loadRecentStickers();
        if (recentList == null || recentList.size() == 0) {
            return null;
        }
        ArrayList<TextEntity> cloneTextList = new ArrayList<>();
        StickerEntity wms;
        for (int i = 0, n = recentList.size(); i < n; i++) {
            wms = recentList.get(i);
            TextEntity original = findMatchingTextEntity(textSubList, wms);
            // Recent entries whose material id appears in none of the given sub-categories are
            // left out of the result.
            if (original == null) {
                //数据错误
                continue;
            }
            // The edits below change only this copy, never the entity held in textSubList.
            TextEntity cloneText = (TextEntity) original.clone();
            //保证完整性
            cloneText.initExtraParamsIfNeed();
            //复制用户偏好字段
            cloneText.copyDefaultUserPrefFieldsFrom(wms);
            //重置不需要复制的字段
            cloneText.resetUserOptTempParams();
            cloneTextList.add(cloneText);
        }
        // Positions are assigned after skipped entries are removed. For example, with stored [A,
        // B] where A has no match, B gets 0 here although its stored index is 1.
        for (int k = 0; k < cloneTextList.size(); k++) {
            TextEntity textEntity = cloneTextList.get(k);
            textEntity.fromRecentPosition = k;
        }
        return cloneTextList;
    }

    /**
     * 往本地序列化一个最近使用记录
     */
    public static void addRecentSticker(StickerEntity watermark) {
        // A null sticker leaves the stored list untouched.
        if (watermark == null) {
            return;
        }
        ArrayList<StickerEntity> list = loadRecentStickers();
        //从最近使用素材加进来的无需改变位置，只有从素材列表处添加的才需要判断是否需要记录在近期使用列表
        if (list != null) {
            // A non-negative fromRecentPosition marks a sticker taken from the recent list. It
            // overwrites its own slot only while that index is in range; otherwise the list is
            // saved unchanged.
            if (watermark.fromRecentPosition >= 0) {
                if (list.size() > watermark.fromRecentPosition) {
                    list.set(watermark.fromRecentPosition, watermark);
                }
            } else {
                //近期使用最多只能有两个元素
                if (!list.contains(watermark)) { //最近使用列表里还没有这个素材，添加进来
                    // With exactly two entries, the push drops index 0 and appends, so [A, B] plus
                    // C becomes [B, C]. A list longer than two gets nothing added.
                    if (list.size() == 2) {
                        RecordedWatermarkStore.pushRecordedWatermark(list, watermark);
                    } else if (list.size() < 2) {
                        list.add(watermark);
                    }
                } else {
                    //最近使用列表已经包含了该素材，在原位置替换为新的数据
                    int index = list.indexOf(watermark);
                    list.set(index, watermark);
                }
            }
            // If the first two entries are allEquals, the second is removed, leaving a single
            // entry.
            if (list.size() >= 2) {
                StickerEntity recentSticker1 = list.get(0);
                StickerEntity recentSticker2 = list.get(1);
                if (recentSticker1 != null && recentSticker2 != null) {
                    if (recentSticker1.allEquals(recentSticker2)) {
                        list.remove(1);
                    }
                }
            }
        } else {
            // Nothing stored, or the stored JSON could not be read: start a new list holding only
            // this sticker.
            list = new ArrayList<>();
            list.add(watermark);
        }
        // Saved on every path that reaches here, even when nothing changed.
        saveRecentStickers(list);
    }

    /**
     * True when the asset folder has files or when the material directory path exists on disk. The
     * asset lookup runs even when the local file exists.
     */
    private static boolean hasLocalMaterial(long categoryId, long materialId) {
        String path = MaterialCenterDataManager.getMaterialDir(categoryId, materialId);
        boolean hasLocal = false;
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            hasLocal = file.exists();
        }
        if (hasAssetMaterial(categoryId, materialId)) {
            return true;
        }
        return hasLocal;
    }

    private static ArrayList<StickerEntity> loadRecentStickers() {
        ArrayList<StickerEntity> list = RecordedWatermarkStore.loadRecordedWatermarks();
        if (list != null) {
            //过滤掉被删除的素材
            boolean listChanged = false;
            // Walking backwards lets remove(i) run without shifting indices that have not been
            // visited yet.
            for (int i = list.size() - 1; i >= 0; i--) {
                StickerEntity recentWms = list.get(i);
                long materialId = recentWms.getMaterialId();
                if (!hasLocalMaterial(recentWms.getCategoryId(), materialId)) {
                    listChanged = true;
                    list.remove(i);
                }
            }
            if (listChanged) {
                // An emptied list is saved as null, which stores an empty string, so the next load
                // returns null instead of an empty list.
                if (list.size() > 0) {
                    RecordedWatermarkStore.saveRecordedWatermarks(list);
                } else {
                    RecordedWatermarkStore.saveRecordedWatermarks(null);
                }
            }
            // Indices are stamped after pruning, so they match the list that is returned and
            // saved.
            for (int i = 0; i < list.size(); i++) {
                StickerEntity wm = list.get(i);
                wm.fromRecentPosition = i;
            }
        }
        return list;
    }

    private static void saveRecentStickers(List<StickerEntity> recentList) {
        RecordedWatermarkStore.saveRecordedWatermarks(recentList);
    }

    /**
     * The material counts as present only when list() returns at least one entry for
     * MaterialCenter/<categoryId>/<materialId>. An empty folder or any exception gives false.
     */
    private static boolean hasAssetMaterial(long categoryId, long materialId) {
        // 判断asset目录下有没有对应的素材
        boolean hasAsset = false;
        try {
            String folder = "MaterialCenter/" + categoryId + "/" + materialId;
            String[] fileList = BaseApplication.getApplication().getAssets().list(folder);
            if (fileList != null && fileList.length > 0) {
                hasAsset = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            hasAsset = false;
        }
        return hasAsset;
    }
}
