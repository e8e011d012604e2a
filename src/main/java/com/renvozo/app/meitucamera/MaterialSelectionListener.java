package com.renvozo.app.meitucamera;

import com.renvozo.app.meitucamera.widget.PermissionDialog;
import java.util.List;

/**
 * Adapts the dialog's item-click callback to a static handler on CameraSettingsPanel, carrying the
 * panel and the item list the dialog was built from.
 */
final class MaterialSelectionListener implements PermissionDialog.Builder.ItemClickListener {
    private final CameraSettingsPanel owner;
    private final List items;

    private MaterialSelectionListener(CameraSettingsPanel owner, List items) {
        this.owner = owner;
        this.items = items;
    }

    /**
     * The factory returns the interface type, so callers depend only on ItemClickListener and not
     * on this class.
     */
    public static PermissionDialog.Builder.ItemClickListener create(CameraSettingsPanel owner, List items) {
        return new MaterialSelectionListener(owner, items);
    }

    @Override
    public void onItemClick(int i) {
        CameraSettingsPanel.handleItemClick(owner, items, i);
    }
}
