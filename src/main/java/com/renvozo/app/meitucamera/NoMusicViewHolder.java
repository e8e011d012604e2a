/*
 * Holds the no-music row; unlike MusicItemViewHolder, it finds its own icon and label in the
 * constructor, so both are ready as soon as onCreateViewHolder returns.
 */
package com.renvozo.app.meitucamera;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.app.meitucamera.CameraResources.IdIds;
import com.renvozo.library.uxkit.util.recyclerViewUtil.adapter.ItemViewHolder;

final class NoMusicViewHolder
        extends ItemViewHolder
{
    ImageView noMusicIcon;
    TextView noMusicText;

    NoMusicViewHolder(View itemView, View.OnClickListener listener)
    {
        super(itemView, listener);
        this.noMusicIcon = ((ImageView) itemView.findViewById(IdIds.iv_no_music));
        this.noMusicText = ((TextView) itemView.findViewById(IdIds.tv_no_music));
    }
}
