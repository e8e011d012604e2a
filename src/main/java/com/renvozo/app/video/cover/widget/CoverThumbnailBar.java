/*
 * Fills a horizontal strip with a fixed number of equal-width thumbnail items, and each item loads
 * its frame bitmap in the background from a FrameProvider. Loading waits for the first size pass,
 * which sets the item width. A request made before then is remembered and replayed from
 * onSizeChanged. The provider must be set before the view is sized, because onSizeChanged reads
 * the frame count from it.
 */
package com.renvozo.app.video.cover.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.renvozo.app.meitucamera.R;
import com.renvozo.app.video.editor.ViewFadeUtil;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.uxkit.util.thread.TaskExecutor;

import java.lang.ref.WeakReference;

/**
 * 视频封面缩略图帧条显示
 */

class CoverThumbnailBar extends LinearLayout {

    /**
     * 帧条每一帧宽
     */
    private float frameWidth;
    /**
     * 帧条宽
     */
    private int viewWidth;
    /**
     * 帧条高
     */
    private int viewHeight;

    /**
     * 挂起帧
     */
    private boolean pendingFrames = false;
    /**
     * 缩略图提供者接口
     */
    private FrameProvider provider;

    public CoverThumbnailBar(Context context) {
        super(context);
    }

    /**
     * Each call appends frameNum new items, with thumbnail times spread evenly from 0 to videoLen
     * inclusive.
     */
    private void addFrames() {
        int frameNum = provider.getBottomFrameNum();
        int videoLen = provider.getVideoLen();
        for (int i=0; i<frameNum; i++) {
            //加载缩略图View
            RelativeLayout thumnb = (RelativeLayout) LayoutInflater.from(getContext())
                    .inflate(R.layout.meitu_video__widget_video_cover_item, null);
            ImageView imageView = (ImageView) thumnb.findViewById(R.id.img_video_cover_item);
            // Each item is frameWidth wide and as tall as the strip.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)frameWidth, viewHeight);
            //异步加载缩略图
            ThumbnailLoader thumbnailLoader = new ThumbnailLoader(this, imageView);
            // The last item gets exactly videoLen; for example, videoLen 7000 with 8 frames gives
            // 0, 1000, ..., 6000, 7000. With a single frame, i is 0 and equals frameNum - 1, so
            // the division by zero is never reached.
            int progress = i == frameNum - 1 ? videoLen : videoLen * i/(frameNum - 1);
            thumbnailLoader.executeOnExecutor(TaskExecutor.getExecutor(), progress);
            addView(thumnb, params);
        }
    }

    public void requestFrames() {
        // frameWidth stays 0 until the first size pass, so an early request is parked in
        // pendingFrames.
        if (frameWidth <= 0) {
            pendingFrames = true;
        } else {
            addFrames();
        }
    }

    public void setProvider(FrameProvider provider) {
        this.provider = provider;
        onProviderSet();
    }

    protected interface FrameProvider {
        /** 底部缩略图帧条帧数 */
        int getBottomFrameNum();

        /**
         * 提供指定帧缩略图
         */
        Bitmap getFrame(int frame);

        /**
         * 获取视频长度
         */
        int getVideoLen();

    }

    private void onProviderSet() {

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        viewHeight = h;

        int frameNum = provider.getBottomFrameNum();
        // The division is done in integers before the float store. For example, 1080 wide with 8
        // frames gives 135, and up to frameNum - 1 remainder pixels at the right are left without
        // an item.
        frameWidth = viewWidth / frameNum;
        if (pendingFrames) {
            pendingFrames = false;
            requestFrames();
        }
    }


    /**
     * Holds the bar and the image only through weak references, so a task still running does not
     * keep them alive. If either one is gone, the result is dropped.
     */
    private static class ThumbnailLoader extends AsyncTask<Integer, Void, BitmapDrawable> {

        private final WeakReference<ImageView> imageRef;
        private final WeakReference<CoverThumbnailBar> barRef;
        private boolean fadeIn = true;

        public ThumbnailLoader(CoverThumbnailBar bar, ImageView imageView) {
            super();
            barRef = new WeakReference<CoverThumbnailBar>(bar);
            imageRef = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected BitmapDrawable doInBackground(Integer... params) {
            return loadFrame(params);
        }

        private void applyDrawable(ImageView imageView, BitmapDrawable drawable) {
            if (fadeIn) {
                // Fades the drawable in over 200 ms; fadeIn is never changed after construction,
                // so this branch is the one taken.
                ViewFadeUtil.fadeInDrawable(imageView, drawable, 200);
            } else {
                imageView.setImageDrawable(drawable);
            }
        }

        protected BitmapDrawable loadFrame(Integer... params) {
            BitmapDrawable drawable = null;
            if (barRef != null) {
                CoverThumbnailBar bar = barRef.get();
                if (bar != null) {
                    // Runs on the executor passed to executeOnExecutor, so the provider's getFrame
                    // is called off the main thread.
                    Bitmap bitmap = bar.provider.getFrame(params[0]);
                    if (bitmap != null) {
                        drawable = new BitmapDrawable(BaseApplication.getApplication().getResources(), bitmap);
                    }
                }

            }
            return drawable;
        }

        @Override
        protected void onPostExecute(BitmapDrawable drawable) {
            // Runs on the main thread. A null bitmap yields no drawable and leaves the item's
            // image unchanged.
            deliverFrame(drawable);
        }

        protected void deliverFrame(BitmapDrawable drawable) {
            if (barRef != null && imageRef != null) {
                CoverThumbnailBar bar = barRef.get();
                ImageView imageView = imageRef.get();
                if (bar != null && drawable != null && imageView != null) {
                    applyDrawable(imageView, drawable);
                }
            }
        }


    }
}
