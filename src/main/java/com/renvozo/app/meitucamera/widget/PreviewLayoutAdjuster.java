/*
 * Sizes the top and bottom mask views that frame the camera preview, and shifts the countdown text
 * and the no-face indicator, according to the photo ratio in CameraSettings. initSizes fills
 * static margins from the screen size and dimension resources, and every instance shares them. It
 * runs once when the class loads and again at the start of applyLayout and relayout, so the
 * current screen size is always used. Both passes then choose one top/bottom pair by ratio.
 * applyLayout writes the pair to the masks, the countdown margins and the indicator, while
 * relayout skips the masks and first notifies the listener.
 */
package com.renvozo.app.meitucamera.widget;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.renvozo.app.meitucamera.CameraResources;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.uxkit.util.ui.BaseActivityView;
import com.renvozo.library.uxkit.util.ui.OverlayConfig;
import com.renvozo.library.uxkit.util.codingUtil.DisplayUtil;
import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.meitupic.camera.settings.CameraSettings;

/**
 * 根据屏幕宽高和相片比例，自动调整两侧菜单条mask的大小，和顶部倒计时文字偏移大小
 */

public class PreviewLayoutAdjuster extends BaseActivityView {

    public static int screenWidth, screenHeight;
    public static float screenWidthF, previewWidth, previewHeight, screenHeightF;
    private View topMenuMask, bottomMenuMask;
    private View timingView;
    private View noFaceIndicator;

    /**
     * Mask sizes in pixels per ratio, rewritten by each initSizes call; both 16:9 values are zero,
     * so that ratio gets no masks.
     */
    public static int squareBottomMargin, fourThreeBottomMargin,  sixteenNineBottomMargin;
    public static int squareTopMargin,  fourThreeTopMargin, sixteenNineTopMargin;
    private LayoutListener layoutListener;

    public interface LayoutListener {
        void onLayoutChanged();
    }

    static {
        initSizes();
    }

    /**
     * 创建一个布局调整器，调整顶部和底部mask大小，使其适应当前屏幕，使其适应当前相片比例；
     * <p/>
     * 调整顶部倒计时拍照文字和人脸识别的位置，使其居中；
     */
    public PreviewLayoutAdjuster(@NonNull Activity activity) {
        // The activity must also implement OverlayConfig, or this cast throws ClassCastException.
        super(activity, (OverlayConfig) activity);
        // Views are looked up before the first pass, so applyLayout can size them in the
        // constructor.
        initViews();
        initSizes();
        applyLayout();
    }

    public float getAspectRatio() {
        return CameraSettings.photoRatio.getValue();
    }

    private void initViews() {
        topMenuMask = findViewById(CameraResources.IdIds.top_menu_mask);
        bottomMenuMask = findViewById(CameraResources.IdIds.bottom_menu_mask);
        timingView = findViewById(CameraResources.IdIds.tv_timing);
        noFaceIndicator = findViewById(CameraResources.IdIds.no_face_indicator);
        // Centring the indicator vertically makes the translation in updateNoFaceIndicator an
        // offset from that centred position.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) noFaceIndicator.getLayoutParams();
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        noFaceIndicator.setLayoutParams(lp);
        noFaceIndicator.requestLayout();
    }

    public static void initSizes() {
        screenWidth = DisplayUtil.getInstance().getScreenWidth();
        screenHeight = DisplayUtil.getInstance().getScreenHeight();

        screenWidthF = (float) screenWidth;
        previewWidth = screenWidthF;
        // The preview is taken as full width with 4:3 height: on a 1080 px wide screen, 1080 / 3 *
        // 4 = 1440 px.
        previewHeight = previewWidth / 3 * 4;
        screenHeightF = (float) screenHeight;

        // On large screens the 4:3 preview sits above a bar of filter-menu height and the spare
        // height goes to the top mask. Otherwise the preview is pinned to the top and the whole
        // remainder goes to the bottom mask, e.g. 1920 - 1440 = 480 px on a 1080x1920 screen.
        if (DisplayUtil.isLargeSize) {
            squareBottomMargin = BaseApplication.getApplication().getResources().getDimensionPixelSize(CameraResources.DimenIds.meitu_camera__filter_menu_height_tool_preview) + BaseApplication.getApplication().getResources().getDimensionPixelSize(CameraResources.DimenIds.meitu_camera__beauty_level_seekbar_container_height) ;
            fourThreeBottomMargin = BaseApplication.getApplication().getResources().getDimensionPixelSize(CameraResources.DimenIds.meitu_camera__filter_menu_height_tool_preview);
            fourThreeTopMargin = (int) (screenHeight - previewHeight - fourThreeBottomMargin);
        } else {
            squareBottomMargin = BaseApplication.getApplication().getResources().getDimensionPixelSize(CameraResources.DimenIds.meitu_camera__filter_menu_height_tool_preview) + BaseApplication.getApplication().getResources().getDimensionPixelSize(CameraResources.DimenIds.meitu_camera__effect_switch_height);
            fourThreeBottomMargin =  (int) (screenHeight - previewHeight);
            fourThreeTopMargin = 0;
        }
        // A square preview is width by width, so the top mask takes what is left above it: on a
        // 1080x1920 screen with a 400 px bottom margin, 1920 - 1080 - 400 = 440 px.
        squareTopMargin = (int) (screenHeight - previewWidth - squareBottomMargin);

        sixteenNineTopMargin = 0;
        sixteenNineBottomMargin = 0;
    }

    public void setLayoutListener(LayoutListener listener) {
        this.layoutListener = listener;
    }

    /**
     * 按当前比例更新倒计时文字的边距和无人脸提示的位置，不改变mask高度
     */
    public void relayout() {
        initSizes();
        // The ratio is compared by exact float equality with the three supported values; any other
        // value leaves both margins at zero.
        float aspectRatio = getAspectRatio();
        // The listener is called after the static sizes are refreshed and before the new margins
        // are applied.
        if (layoutListener != null) {
            layoutListener.onLayoutChanged();
        }
        float topMargin = 0;
        float bottomMargin = 0;

        if (aspectRatio == 1.0F) { // 1:1
            topMargin = squareTopMargin;
            bottomMargin = squareBottomMargin;
        } else if (aspectRatio == 1.7777778F) { // 16:9
            topMargin = sixteenNineTopMargin;
            bottomMargin = sixteenNineBottomMargin;
        } else if (aspectRatio == 1.3333334F) { // 4:3
            topMargin = fourThreeTopMargin;
            bottomMargin = fourThreeBottomMargin;
        }
        setTimingMargins(topMargin, bottomMargin);
        updateNoFaceIndicator(topMargin, bottomMargin);
    }


    /**
     * 设置顶部和底部菜单的mask高度，最终目的是根据不同的比例调整预览的宽高 <br/>
     * 还要设置倒计时相应的位置；
     */
    public void applyLayout() {
        initSizes();
        float aspectRatio = getAspectRatio();
        float maskTopHeight = 0;
        float maskBottomHeight = 0;
        if (aspectRatio == 1.0F) { // 1:1
            maskTopHeight = squareTopMargin;
            maskBottomHeight = squareBottomMargin;
        } else if (aspectRatio == 1.7777778F) { // 16:9
            maskTopHeight = sixteenNineTopMargin;
            maskBottomHeight = sixteenNineBottomMargin;
        } else if (aspectRatio == 1.3333334F) { // 4:3
            maskTopHeight = fourThreeTopMargin;
            maskBottomHeight = fourThreeBottomMargin;
        }

        // The mask heights are reused as countdown margins, so the text stays within the uncovered
        // preview.
        setMaskHeights(maskTopHeight, maskBottomHeight);
        setTimingMargins(maskTopHeight, maskBottomHeight);
        updateNoFaceIndicator(maskTopHeight, maskBottomHeight);
    }

    private void setMaskHeights(float topHeight, float bottomHeight) {
        if (topMenuMask != null) {
            ViewGroup.LayoutParams topMenuLayoutParams = topMenuMask.getLayoutParams();
            topMenuLayoutParams.height = (int) topHeight;
            topMenuMask.requestLayout();
        }
        if (bottomMenuMask != null) {
            ViewGroup.LayoutParams bottomMenuLayoutParams = bottomMenuMask.getLayoutParams();
            bottomMenuLayoutParams.height = (int) bottomHeight;
            bottomMenuMask.requestLayout();
        }
    }

    private void setTimingMargins(float topMargin, float bottomMargin) {
        if (timingView != null) {
            RelativeLayout.LayoutParams timingViewParams = (RelativeLayout.LayoutParams) timingView.getLayoutParams();
            timingViewParams.topMargin = (int) topMargin;
            timingViewParams.bottomMargin = (int) bottomMargin;
            timingView.requestLayout();
        }
    }

    public void updateNoFaceIndicator(float maskTopHeight, float maskBottomHeight) {
        if (noFaceIndicator != null) {
            // Shifting by half the difference centres the indicator between the masks: top 0 and
            // bottom 480 gives -240 px, i.e. upward. For 16:9 it moves a further 45 dp up.
            noFaceIndicator.setTranslationY((maskTopHeight - maskBottomHeight) / 2 - (getAspectRatio() == 1.7777778F ? DensityUtils.dip2fpx(45.0F) : 0));
        }
    }

    @Override
    public void destroy() {
        super.destroy();
    }
}
