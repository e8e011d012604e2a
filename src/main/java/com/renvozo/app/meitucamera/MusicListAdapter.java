/*
 * Adapter for the music picker list: position 0 is a no-music row and the rest are CameraMusic
 * items. Selection state is not kept here; each bind reads the playing and applied positions from
 * FragmentMusicSelector. Binding the first row also writes the selector's music-selected flag and
 * refreshes its state. Both row types share one MusicItemClickListener, which reaches the selector
 * through this adapter.
 */
package com.renvozo.app.meitucamera;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.renvozo.app.meitucamera.CameraResources.DrawableIds;
import com.renvozo.app.meitucamera.CameraResources.IdIds;
import com.renvozo.app.meitucamera.CameraResources.LayoutIds;
import com.renvozo.app.video.music.MusicMediaPlayer;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.materialcenter.core.entities.CameraMusic;
import com.renvozo.meitupic.materialcenter.fragment.MaterialAdapter;

import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;

import java.io.File;
import java.util.List;

class MusicListAdapter extends MaterialAdapter {
    private final View.OnClickListener clickListener;
    final FragmentMusicSelector selector;

    MusicListAdapter(FragmentMusicSelector selector, SubCategoryEntity entity, int columnCount) {
        super(entity, columnCount);
        this.selector = selector;
        // the listener reaches the selector through this adapter, so it is created once the selector is set
        clickListener = new MusicItemClickListener(this);
        initItems();
    }

    /** The list loaded again (the music the material center listed): the "no music" row stays first. */
    @Override
    public void setSubCategory(SubCategoryEntity subCategory) {
        super.setSubCategory(subCategory);
        initItems();
    }

    /**
     * Puts the "no music" row first in the list.
     */
    private void initItems() {
        // Inserts into the list getItems returns; the identity check against NONE_MUSIC keeps
        // repeated calls, from the constructor and from each setSubCategory, from adding a second
        // no-music row.
        List<MaterialEntity> items = getItems();
        if (items.isEmpty() || items.get(0) != CameraMusic.NONE_MUSIC) {
            items.add(0, CameraMusic.NONE_MUSIC);
        }
    }

    private void updatePlayState(MusicItemViewHolder holder, MusicMediaPlayer.MediaPlayState state) {
        // A null holder is ignored.
        if (holder != null) {
            switch (state) {
                case PLAY:
                    holder.playingAnimation.setVisibility(View.VISIBLE);
                    holder.playingAnimation.setAnimation("lottie" + File.separator + "cover_play.json");
                    // PLAY shows and starts the cover animation, every other state stops and hides it.
                    holder.playingAnimation.playAnimation();
                    break;
                default:
                    // Hidden with GONE here, though onBindViewHolder sets INVISIBLE right after,
                    // so the row keeps the animation's space.
                    holder.playingAnimation.cancelAnimation();
                    holder.playingAnimation.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // onCreateViewHolder tests only for 0, so the value 3 for every later row just selects the
        // music layout.
        return position == 0 ? 0 : 3;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            NoMusicViewHolder viewHolder = (NoMusicViewHolder) holder;
            // The no-music row is highlighted for exactly three pairs of playing and applied
            // positions: (0, -1), (0, 0) and (-1, 0); for example, playing 2 with applied 0 falls
            // to the else branch and marks music as selected.
            if ((FragmentMusicSelector.getPlayingPosition(selector) == 0 && FragmentMusicSelector.getAppliedPosition(selector) == -1)
                    || (FragmentMusicSelector.getPlayingPosition(selector) == 0 && FragmentMusicSelector.getAppliedPosition(selector) == 0)
                    || (FragmentMusicSelector.getPlayingPosition(selector) == -1 && FragmentMusicSelector.getAppliedPosition(selector) == 0)) {
                viewHolder.noMusicText.setTextColor(FragmentMusicSelector.getSelectedTextColor(selector));
                viewHolder.noMusicIcon.setImageResource(DrawableIds.meitu_camera__music_on);
                // Binding this row also sets the selector's flag and refreshes it, so the flag
                // follows whatever the no-music row last showed.
                FragmentMusicSelector.setMusicSelected(selector, false);
                FragmentMusicSelector.refreshMusicState(selector);
            } else {
                viewHolder.noMusicText.setTextColor(FragmentMusicSelector.getNormalTextColor(selector));
                viewHolder.noMusicIcon.setImageResource(DrawableIds.meitu_camera__music_off);
                FragmentMusicSelector.setMusicSelected(selector, true);
                FragmentMusicSelector.refreshMusicState(selector);
            }
        } else {
            MusicItemViewHolder viewHolder = (MusicItemViewHolder) holder;
            // Row position minus getHeaderCount gives the item index; with no headers, position 1
            // reads items.get(1), the first entry after NONE_MUSIC.
            CameraMusic material = (CameraMusic) getItems().get(position - getHeaderCount());

            // The playing state is set first and the applied state second, so a row that is both
            // playing and applied ends with the animation stopped, the play icon shown and the
            // selected colors.
            if (position == FragmentMusicSelector.getPlayingPosition(selector)) {
                updatePlayState(viewHolder, MusicMediaPlayer.MediaPlayState.PLAY);
                viewHolder.nameView.setTextColor(FragmentMusicSelector.getSelectedTextColor(selector));
                viewHolder.typeView.setTextColor(FragmentMusicSelector.getSelectedTextColor(selector));
                viewHolder.playingAnimation.setVisibility(View.VISIBLE);
                viewHolder.playIcon.setVisibility(View.INVISIBLE);
            } else {
                updatePlayState(viewHolder, MusicMediaPlayer.MediaPlayState.NONE);
                viewHolder.nameView.setTextColor(FragmentMusicSelector.getNormalTextColor(selector));
                viewHolder.typeView.setTextColor(FragmentMusicSelector.getNormalTextColor(selector));
                viewHolder.playingAnimation.setVisibility(View.INVISIBLE);
                viewHolder.playIcon.setVisibility(View.VISIBLE);
            }


            // Overrides the playing look above when this row holds the applied music.
            if (position == FragmentMusicSelector.getAppliedPosition(selector)) {
                updatePlayState(viewHolder, MusicMediaPlayer.MediaPlayState.NONE);
                viewHolder.nameView.setTextColor(FragmentMusicSelector.getSelectedTextColor(selector));
                viewHolder.typeView.setTextColor(FragmentMusicSelector.getSelectedTextColor(selector));
                viewHolder.playingAnimation.setVisibility(View.INVISIBLE);
                viewHolder.playIcon.setVisibility(View.VISIBLE);
            }
            viewHolder.nameView.setText(material.getMaterialName());
            viewHolder.typeView.setText(material.getMusicType());
            // Cover and texts are set for every row, whatever its state.
            FragmentMusicSelector.displayMusicCover(selector, viewHolder.folderIcon, material, true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            // The no-music holder looks up its own views; music rows are wired below.
            return new NoMusicViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.meitu_video__recyclerview_item_no_music, parent, false), clickListener);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.meitu_video__recyclerview_item_music, parent, false);
            MusicItemViewHolder holder = new MusicItemViewHolder(v, clickListener);
            holder.folderIcon = (ImageView) v.findViewById(IdIds.iv_folder);
            holder.playingAnimation = (LottieAnimationView) v.findViewById(IdIds.iv_playing);
            holder.nameView = (TextView) v.findViewById(IdIds.tv_name);
            holder.typeView = (TextView) v.findViewById(IdIds.tv_type);
            holder.playIcon = (ImageView) v.findViewById(IdIds.iv_play);
            holder.folderLayout = (RelativeLayout) v.findViewById(IdIds.rl_folder);
            // The folder area gets the same listener as the whole row, so taps on either reach
            // MusicItemClickListener.
            holder.folderLayout.setOnClickListener(clickListener);
            return holder;
        }
    }
}
