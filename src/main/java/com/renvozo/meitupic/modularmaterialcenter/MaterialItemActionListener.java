/*
 * Handles clicks on material list items for MaterialCenterFragment, reading the clicked
 * MaterialEntity from the view tag keyed by IdRes.tag_material_show_material. The handlers share
 * the owner's lazily created preview dialog and update controller, and they read the owner's
 * current category, preview host and preview mode. Version support decides between the update
 * dialog and opening or applying the entity; loadImage passes the owner's image loading through
 * with a category-dependent flag.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import android.view.View;
import android.widget.ImageView;

import com.renvozo.analytics.EventLogger;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meitupic.bridge.ModuleLauncher;
import com.renvozo.meitupic.materialcenter.update.MaterialUpdateController;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.mtxx.analytics.AnalyticsConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Item actions for the material list: clicking previews the item, a long press opens it, and a
 * child click applies it, each after a version check where one applies.
 */
class MaterialItemActionListener implements ScrollAwareMaterialAdapter.ItemActionListener {
    /**
     * Fragment whose adapter, dialogs, category and settings these handlers read, and whose
     * previewDialog and updateController they create and store.
     */
    final MaterialCenterFragment owner;

    MaterialItemActionListener(MaterialCenterFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(View v) {
        // Previewing needs a host; without one the click is ignored.
        if (owner.previewHost == null) {
            return;
        }
        // The preview dialog is built once, from the sticker and magic pen entities in the adapter
        // at that moment; entities added later are not in its list.
        if (owner.previewDialog == null) {
            final List<MaterialEntity> stickerList = new ArrayList<>();
            owner.adapter.search(new ScrollAwareMaterialAdapter.MaterialSearchCallback<Void>() {
                @Override
                public void reset() {
                    //do nothing
                }

                @Override
                public boolean matches(MaterialEntity entity) {
                    // For example, a list holding one sticker, one magic pen and one filter entity
                    // yields a two-entry preview list.
                    if (entity.getCategoryId() == Category.STICKER.getCategoryId() ||
                            entity.getCategoryId() == Category.MAGIC_PEN
                                    .getCategoryId()) {
                        stickerList.add(entity);
                    }
                    return false;
                }

                @Override
                public Void getResult() {
                    return null;
                }
            });
            // The dialog is given the owner as its last argument and stored on the owner, so later
            // clicks reuse it until something clears the field.
            owner.previewDialog = new MaterialPreviewDialog(owner.getActivity(), stickerList,
                    owner);
            owner.previewDialog
                    .setOnDismissListener(PreviewDismissListener.create(this));
        }
        // A missing tag or a failed cast is caught and logged rather than crashing the click
        // handler.
        try {
            MaterialEntity entity = (MaterialEntity) v
                    .getTag(MaterialCenterResources.IdRes.tag_material_show_material);
            if (entity == null) {//ignore
                return;
            }
            // Any entity tagged on the clicked view is shown, whether or not it was in the list
            // the dialog was built with.
            owner.previewDialog.showMaterial(entity);
        } catch (Throwable throwable) {
            Debug.printException(throwable);
        }
    }

    @Override
    public void loadImage(String url, ImageView target) {
        // The last flag is true for every category except sticker, magic pen, special topic and
        // the non-existent category. This dereferences currentCategory without a null check, so a
        // category must be set before images load.
        owner.loadImage(url, target,
                true,
                true,
                owner.currentCategory.getCategoryId() != Category.STICKER.getCategoryId()
                        && owner.currentCategory.getCategoryId() != Category.MAGIC_PEN.getCategoryId() &&
                        owner.currentCategory.getCategoryId() != Category.SPECIAL_TOPIC.getCategoryId() &&
                        owner.currentCategory.getCategoryId() != Category.NON_EXIST.getCategoryId());
    }

    @Override
    public void onItemLongClick(View v) {
        try {
            MaterialEntity entity = (MaterialEntity) v
                    .getTag(MaterialCenterResources.IdRes.tag_material_show_material);
            if (entity == null) {//ignore
                return;
            }
            // Unsupported material shows the update dialog instead; the controller is created
            // lazily and reused.
            if (!MaterialUpdateController.isVersionSupported(entity)) {//show version update dialog
                // The controller is shared with onChildClick, so whichever handler runs first
                // creates it.
                if (owner.updateController == null) {
                    owner.updateController = new MaterialUpdateController(owner.getActivity());
                }
                owner.updateController.showDialog();
            } else {
                owner.openEntity(entity);
            }
        } catch (Throwable throwable) {
            Debug.printException(throwable);
        }
    }

    @Override
    public void onChildClick(View v) {
        // Unlike the click handlers above, this lookup is not wrapped in a try block.
        MaterialEntity entity = (MaterialEntity) v
                .getTag(MaterialCenterResources.IdRes.tag_material_show_material);
        if (entity == null) {
            return;
        }
        if (!MaterialUpdateController.isVersionSupported(entity)) {
            if (owner.updateController == null) {
                owner.updateController = new MaterialUpdateController(owner.getActivity());
            }
            owner.updateController.showDialog();
        } else {
            // The use button is hidden only when previewMode is 1.
            boolean btnUseVisible = owner.previewMode != 1;

            // Unlike loadImage, this checks currentCategory for null, so a missing category only
            // skips the analytics event.
            if (owner.currentCategory != null && owner.currentCategory.getCategoryId() == Category.FILTER.getCategoryId()){
                EventLogger.onEvent(AnalyticsConfig.FILTER_MATERIAL_APPLY);
            }

            // The clicked entity and the use-button flag go to ModuleLauncher, with the owner
            // passed alongside the activity.
            ModuleLauncher.applyMaterial(owner.getActivity(), owner, entity, false, btnUseVisible);
        }
    }
}
