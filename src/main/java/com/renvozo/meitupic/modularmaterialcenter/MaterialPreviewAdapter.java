/*
 * Recycler adapter that shows each material's large preview image with an optional corner badge
 * chosen by material type. setMaterials only swaps the list reference, so the caller must notify
 * the adapter itself. onBindViewHolder and the public bind both go through bindItem, which loads
 * the image and then sets the badge.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.library.glide.GlideHelper;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;

import java.util.List;

public class MaterialPreviewAdapter extends RecyclerView.Adapter<MaterialPreviewAdapter.MaterialViewHolder> {
    /**
     * Null until setMaterials is called; getItemCount reports 0 while it is null.
     */
    private List<MaterialEntity> materials;
    private final Context context;

    public MaterialPreviewAdapter(Context context){
        this.context = context;
    }

    public MaterialViewHolder createHolder(ViewGroup parent, int viewType) {
        return new MaterialViewHolder(
                LayoutInflater.from(context).inflate(R.layout.meitu_material_center__preview_list_item, parent, false));
    }

    public void bindItem(MaterialViewHolder holder, int position) {
        // Tags the item view with its adapter position.
        holder.itemView.setTag(position);
        final MaterialEntity material = materials.get(position);
        // Skips the image request when this holder last showed the same material id, so rebinding
        // an unchanged item neither restarts the load nor shows the placeholder again.
        if(holder.materialId != material.getMaterialId()){
            GlideHelper.withRetriever(context)
                    .loadString(material.getLargePreviewUrl())
                    .applyPlaceholderRes(R.drawable.meitu_material_center__material_preview_item_bg_transparent_two_column)
                    .applyErrorRes(R.drawable.meitu_material_center__material_preview_item_bg_transparent_two_column)
                    .into(holder.previewImage);
        }
        setBadge(holder,material);

        // Recorded after the load so that the next bind can compare against it.
        holder.materialId = material.getMaterialId();
    }

    /**
     * Type 0 always shows the recommend badge, type 1 shows the new badge only while
     * isMaterialCenterNew is true, and type 2 shows the limit badge; any other case hides it. The
     * method is protected so a subclass can choose other badges.
     */
    protected void setBadge(MaterialViewHolder holder,MaterialEntity material) {
        boolean isHotNew = false;
        switch (material.getMaterialType()) {
            case 0:
                isHotNew = true;
                holder.newBadge.setBackgroundResource(R.drawable.material_recommend);
                break;
            case 1://新
                if (material.isMaterialCenterNew()) {
                    isHotNew = true;
                    holder.newBadge.setBackgroundResource(R.drawable.material_new);
                }
                break;
            case 2://限
                isHotNew = true;
                holder.newBadge.setBackgroundResource(R.drawable.material_limit);
                break;
            default:
                isHotNew = false;
        }
        // GONE rather than INVISIBLE, so a hidden badge takes no layout space.
        if (isHotNew) {
            holder.newBadge.setVisibility(View.VISIBLE);
        } else {
            holder.newBadge.setVisibility(View.GONE);
        }
    }

    public void setMaterials(List<MaterialEntity> materials) {
        this.materials = materials;
    }

    public void bind(MaterialViewHolder holder, int position){
        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        return materials == null ? 0 : materials.size();
    }

    @Override
    public void onBindViewHolder(MaterialViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public MaterialViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public static class MaterialViewHolder extends RecyclerView.ViewHolder {
        /**
         * Id of the material last bound to this holder, 0 for a fresh holder.
         */
        public long materialId;
        public final ImageView previewImage;
        public TextView newBadge;

        public MaterialViewHolder(View view) {
            super(view);
            previewImage = (ImageView) view.findViewById(R.id.iv_material_preview);
            newBadge = (TextView) itemView.findViewById(R.id.text_view_new);
        }
    }
}
