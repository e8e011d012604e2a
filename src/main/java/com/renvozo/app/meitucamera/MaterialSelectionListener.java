package com.renvozo.app.meitucamera;

import com.renvozo.app.meitucamera.widget.PermissionDialog;
import java.util.List;

/**
 * Adapts the dialog's item-click callback to a static handler on CameraSettings, carrying the
 * panel and the item list the dialog was built from.
 */
final class MaterialSelectionListener implements PermissionDialog.Builder.ItemClickListener {
    private final CameraSettings owner;
    private final List items;

    private MaterialSelectionListener(CameraSettings owner, List items) {
        this.owner = owner;
        this.items = items;
    }

    /**
     * The factory returns the interface type, so callers depend only on ItemClickListener and not
     * on this class.
     */
    public static PermissionDialog.Builder.ItemClickListener create(CameraSettings owner, List items) {
        return new MaterialSelectionListener(owner, items);
    }

    @Override
    public void onItemClick(int i) {
        CameraSettings.handleItemClick(owner, items, i);
    }
}
