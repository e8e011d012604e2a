package com.renvozo.mtplayer.widget;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * 视频播放视图。
 */
public class MTVideoView extends FrameLayout {

    public MTVideoView(Context context) {
        super(context);
    }
}
