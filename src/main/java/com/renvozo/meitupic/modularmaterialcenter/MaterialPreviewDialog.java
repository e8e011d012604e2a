/*
 * Shows a list of materials as a horizontal, snapping pager inside a dialog, with a
 * "current/total" label and one action button whose text and enabled state follow the download
 * status of the material on screen. Both the pager's page-change callback and the scroll-idle
 * listener feed new pages into selectPosition. selectPosition re-binds the previously selected
 * item, clears the new flag of the current one and refreshes the button. showPosition and
 * showMaterial scroll to an item and show the dialog, and updateMaterial copies download fields
 * from an outside entity into the dialog's own copy. Tapping the button hands the current material
 * to an OnPreviewActionListener.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.modularmaterialcenter.widget.recycleview.PreviewSnapHelper;

import java.util.ArrayList;
import java.util.List;

public class MaterialPreviewDialog extends Dialog implements RecyclerViewPager.OnPageChangedListener {

    private TextView positionText;

    private RecyclerViewPager previewPager;

    private Button downloadButton;

    /**
     * Private copy of the caller's list, filled by setMaterials; it stays null if only null or
     * empty lists were ever passed.
     */
    private ArrayList<MaterialEntity> materials;

    private MaterialPreviewAdapter adapter;

    /**
     * Index of the material that drives the button and the position label; written by
     * selectPosition and showPosition.
     */
    private int currentPosition;

    /**
     * Position last handled by selectPosition, -1 until the first selection so that the first call
     * has no earlier item to re-bind; both page listeners compare against it to skip a page
     * already handled.
     */
    private int lastSelectedPosition = -1;

    private OnPreviewActionListener listener;

    public MaterialPreviewDialog(Activity activity, List<MaterialEntity> materials, OnPreviewActionListener onActionListener) {
        this(activity, materials, onActionListener, 0, 0);
    }

    public MaterialPreviewDialog(Activity activity, List<MaterialEntity> materials, OnPreviewActionListener onActionListener, int initIndex, int categoryId) {
        super(activity, R.style.meitu_material_center__style_material_sticker_previewdialog);
        setOwnerActivity(activity);
        // The list must be copied before the adapter is built, because the adapter is handed
        // this.materials below.
        setMaterials(materials);

        setContentView(R.layout.meitu_material_center__preview_dialog);

        setCanceledOnTouchOutside(true);

        this.listener = onActionListener;

        adapter = new MaterialPreviewAdapter(getContext());
        // The adapter gets the same list object, so entries changed by updateMaterial are what
        // later binds read.
        adapter.setMaterials(this.materials);
        previewPager = (RecyclerViewPager) findViewById(R.id.rvp_material_content);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        previewPager.setLayoutManager(layoutManager);
        previewPager.setHasFixedSize(true);
        previewPager.setLongClickable(true);
        previewPager.setAdapter(adapter);
        previewPager.setItemAnimator(new com.renvozo.view.animator.ListItemAnimator());

        PreviewSnapHelper snapHelper = new PreviewSnapHelper();
        snapHelper.attach(previewPager);

        previewPager.addOnPageChangedListener(this);

        previewPager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // When scrolling settles, the pager's current page is selected unless it was
                // already handled, so this listener and OnPageChanged never both run
                // selectPosition for the same page.
                Boolean stop = (newState == RecyclerView.SCROLL_STATE_IDLE);
                if (stop) {
                    int currentPosition = previewPager.getCurrentPosition();
                    if (currentPosition != lastSelectedPosition) {
                        selectPosition(currentPosition);
                    }
                }
            }
        });

        downloadButton = (Button) findViewById(R.id.btn_material_preview_download);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs only for a non-null entity, and the button is then redrawn
                // from that entity's status as it stands after the callback, but only while the
                // dialog is showing.
                MaterialEntity materialEntity = MaterialPreviewDialog.this.materials.get(currentPosition);
                if (null != listener && materialEntity != null) {
                    listener.onMaterialAction(materialEntity);
                }
                refreshDownloadState(materialEntity, isShowing());
            }
        });

        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button and the outside click area both dismiss only a dialog that is
                // showing.
                if(isShowing()){
                    dismiss();
                }
            }
        });
        findViewById(R.id.click_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isShowing()){
                    dismiss();
                }
            }
        });

        positionText = (TextView) findViewById(R.id.material_position);
    }

    /**
     * Re-binds the item only if its view is laid out right now; a position without a view is
     * skipped and gets bound normally when it scrolls into view.
     */
    private void refreshItemView(RecyclerView.LayoutManager layoutManager, int position){
        /*刷新可视区域内的情况*/
        View view = layoutManager.findViewByPosition(position);
        if (view != null) {
            RecyclerView.ViewHolder viewHolder = previewPager.getChildViewHolder(view);
            if (viewHolder != null) {
                adapter.bind((MaterialPreviewAdapter.MaterialViewHolder) viewHolder, position);
            }
        }
    }

    /**
     * The old position is re-bound before lastSelectedPosition is overwritten, so it still points
     * at the item being left. Example: moving from 2 to 3 re-binds item 2, sets both fields to 3,
     * clears item 3's new flag and refreshes the button. Item 3's own view is not re-bound here,
     * so its flag change shows when it is next re-bound, such as when the user leaves it.
     */
    private void selectPosition(int position) {
        if (lastSelectedPosition >= 0 && lastSelectedPosition < materials.size()) {
            refreshPosition(lastSelectedPosition);
            Debug.log("mLastSelectedPosition:" + lastSelectedPosition);
        }
        lastSelectedPosition = position;
        currentPosition = position;

        // An out-of-range index or a null entry throws here; it is caught and printed so the page
        // listener does not crash.
        try {
            MaterialEntity materialEntity = materials.get(currentPosition);
            if (materialEntity.isMaterialCenterNew()) {
                /*refresh new sign*/
                materialEntity.setMaterialCenterNew(false);
            }
            refreshDownloadState(materialEntity, isShowing());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With a LinearLayoutManager, only positions in the visible range or one step beyond either
     * edge are re-bound. Other layout managers skip this range test, and refreshItemView still
     * ignores positions without a view.
     */
    private void refreshPosition(int position){
        RecyclerView.LayoutManager layoutManager = previewPager.getLayoutManager();
        if(layoutManager instanceof LinearLayoutManager){
            try{
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager)layoutManager;
                int firstItem = linearLayoutManager.findFirstVisibleItemPosition();
                int visibleItemCount = linearLayoutManager.findLastVisibleItemPosition() - firstItem;
                // Example: first visible 4 and last visible 5 give visibleItemCount 1, so
                // positions 3 through 6 qualify.
                if(position >= (firstItem - 1) && position <= (firstItem + visibleItemCount + 1)){
                    /*刷新可视区域内的情况*/
                    refreshItemView(layoutManager, position);
                }
            }catch (Throwable e){
                Debug.logThrowable("MaterialPreviewDialog", e);
            }
        }else{
            refreshItemView(layoutManager, position);
        }
    }

    /**
     * 预览素材到指定位置，如果Dialog不在显示状态也会弹出Dialog显示
     *
     * @param position 指定的素材在素材列表中位置
     */
    public void showPosition(int position) {
        // A missing list or an out-of-range position returns without scrolling or showing the
        // dialog.
        if (materials == null || position < 0 || position >= materials.size())
            return;
        currentPosition = position;
        MaterialEntity materialEntity = materials.get(currentPosition);

        // Scrolls only if the adapter holds that position.
        if (position < adapter.getItemCount()) {
            /*显示指定的item*/
            previewPager.scrollToPosition(position);
        }

        /*绑定材质id到下载按钮*/
        downloadButton.setTag(R.id.tag_material_show_materialid, materialEntity.getMaterialId());

        // force is true because the dialog may not be showing yet, and isShowing() would otherwise
        // block the button and label update.
        refreshPosition(currentPosition);

        /*刷新底部下载按钮的状态与当前位置的显示*/
        refreshDownloadState(materialEntity, true);
        if (!isShowing()) {
            show();
        }
    }

    @Override
    public void OnPageChanged(int oldPosition, int newPosition) {
        // Skips a page that the scroll-idle listener already selected.
        if (lastSelectedPosition != newPosition) {
            selectPosition(newPosition);
        }
    }

    /**
     * 预览素材，如果Dialog不在显示状态也会弹出Dialog显示
     * 如果当前所选素材在素材列表中没有发现那么就不预览，直接返回
     *
     * @param materialEntity 需要预览的素材
     */
    public void showMaterial(MaterialEntity materialEntity) {
        // Looks up the first entry with the same material id (by id, not object identity), and
        // shows it; an id not in the list does nothing.
        if (materials == null || materialEntity == null) {
            return;
        }

        int position = -1;

        for (int i = 0; i < materials.size(); i++) {
            MaterialEntity entity = materials.get(i);
            if (entity != null && entity.getMaterialId() == materialEntity.getMaterialId()) {
                position = i;
                break;
            }
        }

        if (position != -1) {
            showPosition(position);
        }
    }

    /**
     * Does nothing unless force is true and bean has the id of the current material, so status
     * updates for other items never overwrite the button.
     */
    public void refreshDownloadState(MaterialEntity bean, boolean force) {
        if (materials == null || currentPosition < 0 || currentPosition >= materials.size()) {
            return;
        }
        if (force) {
            MaterialEntity tmp = materials.get(currentPosition);
            if (tmp != null && tmp.getMaterialId() == bean.getMaterialId()) {
                if (null != downloadButton) {
                    // Status 1 shows the downloading text and disables the button, 2 shows apply,
                    // and any other value shows download; both of the latter enable it.
                    switch (tmp.getDownloadStatus()) {
                        case 1:
                            downloadButton.setText(R.string.downloading_progress);
                            downloadButton.setEnabled(false);
                            break;
                        case 2:
                            downloadButton.setText(R.string.meitu_material_center__material_apply);
                            downloadButton.setEnabled(true);
                            break;
                        default:
                            /*默认为未下载状态*/
                            downloadButton.setText(R.string.meitu_material_center__material_download);
                            downloadButton.setEnabled(true);
                            break;
                    }
                }

                if (null != positionText) {
                    // Shows a 1-based position: currentPosition 0 in a list of 5 gives "1/5".
                    positionText.setText((currentPosition + 1) + "/" + materials.size());
                }

            }
        }
    }

    /**
     * A null or empty argument leaves the current contents as they are; otherwise an existing list
     * is cleared and refilled in place, so the adapter that shares it sees the new items.
     */
    public void setMaterials(List<MaterialEntity> materials) {
        if (materials != null && materials.size() > 0) {
            if (this.materials == null) {
                this.materials = new ArrayList<>();
            } else {
                this.materials.clear();
            }
            this.materials.addAll(materials);
        }
    }

    /**
     * 更新素材数据
     *
     * @param entity 需要同步的实体
     */
    public void updateMaterial(MaterialEntity entity) {
        // Linear search by material id; when there is no match, destEntity stays null and nothing
        // else runs.
        if (entity == null) {
            return;
        }
        MaterialEntity destEntity = null;

        int itemCount = materials.size();
        int index = 0;
        while (index < itemCount) {
            MaterialEntity item = materials.get(index);
            if (item.getMaterialId() == entity.getMaterialId()) {
                destEntity = item;
                break;
            }
            index++;
        }

        if (destEntity != null) {
            // Only status 2 re-binds the item's view in the pager; other statuses update just the
            // entry and the button.
            if(entity.getDownloadStatus() == 2) {
                refreshPosition(index);
            }
            // When a different object carries the same id, its download time, status, progress and
            // session are copied onto the list's entry, so later binds and button refreshes read
            // the new state.
            if (destEntity != entity) {
                destEntity.setDownloadedTime(entity.getDownloadedTime());
                destEntity.setDownloadStatus(entity.getDownloadStatus());
                destEntity.setDownloadProgress(entity.getDownloadProgress());
                destEntity.setDownloadSession(entity.getDownloadSession());
            }
            // Refreshes the button only while the dialog is showing and only if this entity is the
            // current one.
            refreshDownloadState(entity, isShowing());
        }
    }

    /**
     * Called with the material under the action button when it is tapped; the click handler never
     * passes null.
     */
    public interface OnPreviewActionListener {
        void onMaterialAction(@NonNull MaterialEntity material);
    }
}
