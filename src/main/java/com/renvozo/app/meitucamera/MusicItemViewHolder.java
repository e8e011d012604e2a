/*
 * Holds the views of one music row. The constructor only passes the row and click listener up, and
 * MusicListAdapter.onCreateViewHolder fills these fields afterward.
 */
package com.renvozo.app.meitucamera;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.renvozo.library.uxkit.util.recyclerViewUtil.adapter.ItemViewHolder;

final class MusicItemViewHolder
        extends ItemViewHolder
{
    ImageView folderIcon;
    LottieAnimationView playingAnimation;
    TextView nameView;
    TextView typeView;
    ImageView playIcon;
    RelativeLayout folderLayout;

    MusicItemViewHolder(View itemView, View.OnClickListener listener)
    {
        super(itemView, listener);
    }
}
