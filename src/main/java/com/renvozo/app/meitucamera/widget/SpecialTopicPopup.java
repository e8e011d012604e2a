package com.renvozo.app.meitucamera.widget;

import android.app.Activity;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;

/**
 * The popup over the sticker list that shows one special topic's materials; a tapped one is
 * reported to the listener by its list position, and the popup closes.
 */
public class SpecialTopicPopup extends PopupWindow {

    private final Activity activity;
    private final TopicPopupListener listener;
    private final LinearLayout content;
    private SparseArray<MaterialEntity> materials = new SparseArray<>();

    public SpecialTopicPopup(Activity activity, TopicPopupListener listener) {
        super(new LinearLayout(activity), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        this.listener = listener;
        this.content = (LinearLayout) getContentView();
    }

    /** The topic's materials, keyed by their list positions. */
    public void setMaterials(SparseArray<MaterialEntity> materials) {
        this.materials = materials;
        content.removeAllViews();
        for (int i = 0; i < materials.size(); i++) {
            final int position = materials.keyAt(i);
            TextView item = new TextView(activity);
            item.setText(materials.valueAt(i).getMaterialName());
            item.setOnClickListener(v -> {
                dismiss();
                if (listener != null) {
                    listener.onSelected(position);
                }
            });
            content.addView(item);
        }
    }

    /** A material of the shown topic changed (downloaded): its entry is replaced. */
    public void updateMaterial(MaterialEntity material) {
        for (int i = 0; i < materials.size(); i++) {
            if (materials.valueAt(i).getMaterialId() == material.getMaterialId()) {
                materials.setValueAt(i, material);
                setMaterials(materials);
                return;
            }
        }
    }

    public void release() {
        if (isShowing()) {
            dismiss();
        }
        materials = new SparseArray<>();
        content.removeAllViews();
    }
}
