/*
 * Groups list materials by special topic and drives a popup that shows one topic's materials.
 * initData rebuilds three indexes: topic id to its materials keyed by list position, topic id to a
 * recorded position, and every position that belongs to a topic. showPopup and dismissIfOther
 * toggle the popup through selectedTopicId, and updateTopicMaterial rewrites recorded positions as
 * materials change.
 */
package com.renvozo.app.meitucamera.controller.album;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.util.LongSparseArray;
import android.util.SparseArray;
import android.view.View;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.uxkit.util.ui.BaseActivityView;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.download.MaterialDownloadManager;
import com.renvozo.app.meitucamera.widget.SpecialTopicPopup;
import com.renvozo.app.meitucamera.widget.TopicPopupListener;

import java.util.ArrayList;
import java.util.List;

public class SpecialTopicController extends BaseActivityView {
    
    private SpecialTopicPopup popup;
    
    /**
     * Reset to -100 whenever this controller dismisses the popup or declines to show it.
     */
    private int selectedTopicId = -100;
    /**
     * 某个专辑下，所有的素材
     */
    private LongSparseArray<SparseArray<MaterialEntity>> topicMaterials = new LongSparseArray<>();
    /**
     * 某个专辑下，素材的位置
     */
    private LongSparseArray<Integer> topicPositions = new LongSparseArray<>();
    
    /**
     * Every list position whose material has a non-zero topic id, in ascending order.
     */
    private List<Integer> specialPositions = new ArrayList<>();
    
    public SpecialTopicController(@NonNull Activity activity, TopicPopupListener listener) {
        super(activity);
        popup = new SpecialTopicPopup(getActivity(), listener);
    }
    
    private void clearData() {
        topicMaterials.clear();
        topicPositions.clear();
        specialPositions.clear();
    }
    
    private boolean containsPosition(int position) {
        return specialPositions.contains(position);
    }
    
    /**
     * Returns 9 only for a topic position that isn't the recorded position of any topic, and -1
     * otherwise. For example, with topic 7 at positions 2 and 5, position 5 gives 9, while 2 and 3
     * give -1.
     */
    public int getTopicStatus(int position) {
        if (containsPosition(position)) {
            for (int i = 0; i < topicPositions.size(); i++) {
                int pos = topicPositions.valueAt(i);
                if (pos == position) {
                    return -1;
                }
            }
            return 9;
        }
        return -1;
    }
    
    public void release() {
        popup.release();
        clearData();
    }
    
    /**
     * 根据素材位置来呈现对应专区的数据
     */
    public void showPopup(View view, int topicId) {
        // Inner keys are list positions, so this finds the group holding an entry at that value
        // and loads it into the popup.
        for (int i = 0; i < topicMaterials.size(); i++) {
            SparseArray<MaterialEntity> materials = topicMaterials.valueAt(i);
            int index = materials.indexOfKey(topicId);
            if (index >= 0) {
                Debug.log("AR_AD", "show#找到该素材并更新数据");
                popup.setMaterials(materials);
            }
        }
        
        // If the popup is open, it closes, and it reopens only for a different value. If it is
        // closed, it always opens, so tapping the same value twice toggles it.
        boolean show = this.selectedTopicId != topicId;
        if (popup.isShowing()) {
            popup.dismiss();
        } else {
            show = true;
        }
        
        if (show) {
            this.selectedTopicId = topicId;
            // A negative y offset of twice the anchor's height shifts the drop-down upward from
            // its default spot below the view.
            int height = -view.getHeight() * 2;
            popup.showAsDropDown(view, 0, height);
        } else {
            this.selectedTopicId = -100;
        }
    }
    
    /**
     * 下载专区的素材
     */
    public void downloadTopicMaterials(MaterialEntity material) {
        long topicId = material.getSpecialTopicId();
        if (topicId == 0) {
            return;
        }
        int index = topicMaterials.indexOfKey(topicId);
        if (index >= 0) {
            for (int i = 0; i < topicMaterials.valueAt(index).size(); i++) {
                MaterialEntity materialEntity = topicMaterials.valueAt(index).valueAt(i);
                // Only online materials whose download status isn't 2 are passed to releaseEntity.
                if (materialEntity.isOnline() && materialEntity.getDownloadStatus() != 2) {
                    MaterialDownloadManager.getInstance().releaseEntity(materialEntity);
                }
            }
        }
    }
    
    public void initData(List<MaterialEntity> materials) {
        // Null or empty input returns early and leaves the previous indexes untouched, rather than
        // clearing them.
        if (materials == null || materials.size() == 0) {
            Debug.log("AR_AD", "initData#初始化数据异常，返回");
            return;
        }
        clearData();
        
        for (int i = 0; i < materials.size(); i++) {
            MaterialEntity entity = materials.get(i);
            long topicId = entity.getSpecialTopicId();
            if (topicId != 0) {
                Debug.log("AR_AD", "有专区素材");
                int key = topicMaterials.indexOfKey(topicId);
                specialPositions.add(i);
                // Positions arrive in ascending order, which suits SparseArray.append. The first
                // position seen for a topic becomes its recorded position in topicPositions.
                if (key >= 0) {
                    SparseArray<MaterialEntity> topicSub = topicMaterials.valueAt(key);
                    topicSub.append(i, entity);
                } else {
                    SparseArray<MaterialEntity> topicSub = new SparseArray<>();
                    topicSub.append(i, entity);
                    topicMaterials.append(topicId, topicSub);
                    topicPositions.append(topicId, i);
                }
            }
        }
        
        Debug.log("AR_AD", "initData#初始化数据完成 \n\n" + topicMaterials.toString());
    }
    
    public void dismissPopup() {
        if (popup.isShowing()) {
            popup.dismiss();
        }
    }
    
    public void dismissIfOther(int position) {
        // Takes no action while the popup is closed or the position matches the selected value.
        if (position != this.selectedTopicId && popup.isShowing()) {
            popup.dismiss();
            this.selectedTopicId = -100;
        }
    }
    
    /**
     * 当素材存在专区，则跟新该专区的数据
     */
    public void updateTopicMaterial(MaterialEntity material) {
        popup.updateMaterial(material);
        
        for (int i = 0; i < topicMaterials.size(); i++) {
            SparseArray<MaterialEntity> materials = topicMaterials.valueAt(i);
            for (int j = 0; j < materials.size(); j++) {
                MaterialEntity entity = materials.valueAt(j);
                if (entity.getMaterialId() == material.getMaterialId()) {
                    int key = materials.keyAt(j);
                    // append replaces the existing value for this topic id, so the recorded
                    // position moves to where the matching material sits; that in turn changes
                    // what getTopicStatus returns.
                    topicPositions.append(material.getSpecialTopicId(), key);
                }
            }
        }
    }
    
}
