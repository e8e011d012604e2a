/*
 * Builds the video engine's application object and sizes its on-screen container so the rendered
 * surface keeps the video's height-to-width ratio inside the available screen area.
 * createApplication fits the video ratio into the full area, and in non-center-crop mode stretches
 * it to fill when the two ratios are close. It rounds both sides up to even numbers, then passes
 * the application and an RGBA configuration to the activity and adds the returned view to the
 * content FrameLayout. applyLayoutRules then picks one layout case and sets margins and centering
 * rules on the container's params. The last video and surface sizes are kept in static fields that
 * every call overwrites.
 */
package com.renvozo.app.video.compose;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.renvozo.app.meitucamera.CameraResources;
import com.renvozo.app.meitucamera.widget.PreviewLayoutAdjuster;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.uxkit.util.codingUtil.DisplayUtil;
import com.renvozo.meitupic.camera.settings.CameraSettings;
import com.renvozo.mtmvcore.application.MTMVCoreApplication;
import com.renvozo.mtmvcore.backend.android.AndroidApplicationConfiguration;
import com.renvozo.mtmvcore.backend.android.BaseMTMVCoreActivity;

/**
 * Application设置类
 */
public class MTMVCoreApplicationUtil {

    /**
     * Static state shared by all callers and overwritten by each createApplication call; stays
     * 480x480 until the first call.
     */
    private static int videoWidth = 480;
    private static int videoHeight = 480;
    /**
     * Final surface size after even rounding; 0 until createApplication has run once.
     */
    private static int surfaceWidth = 0;
    private static int surfaceHeight = 0;
    /**
     * Largest gap between the video ratio and the screen ratio (both height over width) for which
     * non-center-crop mode stretches the surface to fill the screen.
     */
    private static float ratioTolerance = 0.1f;

    /**
     * width and height are the output video size, while fullWidth and fullHeight bound the
     * surface. The content view must be a FrameLayout whose layout params are
     * RelativeLayout.LayoutParams, or the casts below throw ClassCastException.
     */
    public static MTMVCoreApplication createApplication(BaseMTMVCoreActivity activity, int width, int height, int fullWidth, int fullHeight, boolean immersiveMode, boolean isCenterCrop) {
        MTMVCoreApplication application = new MTMVCoreApplication();
        AndroidApplicationConfiguration configuration = new AndroidApplicationConfiguration();
        // Requests 8 bits for each of the red, green, blue and alpha channels of the rendering
        // surface.
        configuration.r = 8;
        configuration.g = 8;
        configuration.b = 8;
        configuration.a = 8;
        configuration.useImmersiveMode = immersiveMode;

        videoWidth = width;
        videoHeight = height;

        // Ratios are height over width; a zero or negative result falls back to 1.0, which is
        // treated as square.
        float screenRatio = (float) fullHeight / fullWidth;
        if (screenRatio <= 0.0f) {
            screenRatio = 1.0f;
        }
        float videoRatio = (float) height / width;
        if (videoRatio <= 0.0f) {
            videoRatio = 1.0f;
        }

        int realSurfaceWidth = fullWidth;
        int realSurfaceHeight = fullHeight;

        // Fits the video inside the area. On a 1080x1920 screen (ratio 1.78), a 480x480 video
        // takes the else branch and gives 1080x1080. A 1080x2400 video (ratio 2.22) takes the
        // first branch and gives 864x1920.
        if (videoRatio > screenRatio) {
            realSurfaceHeight = fullHeight;
            realSurfaceWidth = (int) (fullHeight / videoRatio);
        } else {
            realSurfaceWidth = fullWidth;
            realSurfaceHeight = (int) (fullWidth * videoRatio);
        }

        // 视频比例接近屏幕比例时，非居中模式下铺满屏幕
        if (Math.abs(videoRatio - fullHeight / (float) fullWidth) < ratioTolerance) {
            if (!isCenterCrop) {
                if (realSurfaceWidth < fullWidth) {
                    realSurfaceWidth = fullWidth;
                    realSurfaceHeight = (int) (fullWidth * videoRatio);
                } else if (realSurfaceHeight < fullHeight) {
                    realSurfaceHeight = fullHeight;
                    realSurfaceWidth = (int) (fullHeight / videoRatio);
                }
            }
        }

        // An odd side is rounded up by one, so 1937 becomes 1938; the rounded sizes are used for
        // both the surface and the container.
        int realSurfaceWidthWithScreenRatio = realSurfaceWidth % 2 == 1 ? realSurfaceWidth + 1 : realSurfaceWidth;
        int realSurfaceHeightWidthScreenRatio = realSurfaceHeight % 2 == 1 ? realSurfaceHeight + 1 : realSurfaceHeight;

        // The output size is the encoded video size and stays independent of the on-screen surface
        // size.
        application.setOutput_width(width);
        application.setOutput_height(height);
        application.setSurfaceWidth(realSurfaceWidthWithScreenRatio);
        application.setSurfaceHeight(realSurfaceHeightWidthScreenRatio);

        View view = activity.initializeForView(application, configuration);

        FrameLayout content = (FrameLayout) activity.findViewById(CameraResources.IdIds.content);
        content.addView(view);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) content.getLayoutParams();
        params.height = realSurfaceHeightWidthScreenRatio;
        params.width = realSurfaceWidthWithScreenRatio;

        // Rules are applied to the same params object before setLayoutParams, so size and position
        // take effect together.
        applyLayoutRules(params, videoRatio, isCenterCrop);

        content.setLayoutParams(params);

        surfaceHeight = realSurfaceHeightWidthScreenRatio;
        surfaceWidth = realSurfaceWidthWithScreenRatio;

        Debug.d("MTMVCoreApplicationUtil", "init video_w:" + width + " video_h:" + height + " surface_w:" + realSurfaceWidthWithScreenRatio + " surface_h:" + realSurfaceHeightWidthScreenRatio);

        return application;
    }

    /**
     * Sets at most one of five case flags, then positions the container from it. In center-crop
     * mode the case comes from the video ratio and the full-screen flag. Otherwise it comes from
     * the camera photo-ratio setting, the video orientation and the full-screen flag. When that
     * setting matches none of the three known ratios, no flag is set and the only change is
     * clearing the centering rule.
     */
    private static void applyLayoutRules(RelativeLayout.LayoutParams params, float videoRatio, boolean isCenterCrop) {
        boolean isLandscape = videoRatio < 1.0f; // 是否为横屏
        boolean isFullScreenFlag = DisplayUtil.isFullScreen; // 是否为全面屏

        boolean isSquare = false;
        boolean isFourThree = false;
        boolean isStandard = false;
        boolean caseDefault = false;
        boolean circumstance5 = false;

        if (isCenterCrop) { // 居中
            // The first match wins, so a video matching the screen ratio is centered even if it is
            // also square or 4:3; each test uses a 0.01 tolerance.
            if (Math.abs(videoRatio - DisplayUtil.getInstance().getScreenHeight() * 1.0f / DisplayUtil.getInstance().getScreenWidth()) < 0.01f) {
                caseDefault = true;
            } else if (Math.abs(videoRatio - 1.0f) < 0.01f) {
                isSquare = true;
            } else if (Math.abs(videoRatio - 1.3333334f) < 0.01f) {
                isFourThree = true;
            } else if (isFullScreenFlag) {
                circumstance5 = true;
            } else {
                isStandard = true;
            }
        } else { /** 原始处理*/
            // The setting is compared with exact float equality, so a value that differs from
            // these constants in any bit matches no case.
            float curRatio = CameraSettings.photoRatio.getValue(); // 3种情况

            boolean isSquarePhotoRatio = curRatio == 1.0f;
            boolean isFourThreePhotoRatio = curRatio == 1.3333334f;
            boolean isStandardPhotoRatio = curRatio == 1.7777778f;

            if (isSquarePhotoRatio) {
                isSquare = true;
            } else if (isFourThreePhotoRatio) {
                // A portrait 4:3 photo ratio keeps the 4:3 layout; a landscape video falls through
                // to the full-screen or standard layout.
                if (!isLandscape) {
                    isFourThree = true;
                } else {
                    if (isFullScreenFlag) {
                        circumstance5 = true;
                    } else {
                        isStandard = true;
                    }
                }
            } else if (isStandardPhotoRatio) {
                if (!isLandscape) {
                    caseDefault = true;
                } else {
                    if (isFullScreenFlag) {
                        circumstance5 = true;
                    } else {
                        isStandard = true;
                    }
                }
            }
        }

        // 设置相机布局，按照切换规则
        params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
        // 普通屏幕
        if (isSquare) {
            // CENTER_IN_PARENT has just been cleared, so the vertical position now comes only from
            // these margins and the horizontal position comes from CENTER_HORIZONTAL.
            params.topMargin = PreviewLayoutAdjuster.squareTopMargin;
            params.bottomMargin = PreviewLayoutAdjuster.squareBottomMargin;
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        } else if (isFourThree) {
            params.topMargin = PreviewLayoutAdjuster.fourThreeTopMargin;
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        // 暂定为长屏手机
        else if (isStandard) {
            // The preview box is screen width times 4/3, anchored at the top. On a 1080x2160
            // screen, a 16:9 video gets topMargin 0 and bottomMargin 2160-1440=720. A square video
            // gets topMargin (1440-1080)/2=180.
            if (videoRatio > 1.3333334f) {
                params.topMargin = 0;
                params.bottomMargin = (int) (DisplayUtil.getInstance().getScreenHeight() - DisplayUtil.getInstance().getScreenWidth() * 1.3333334f);
            } else {
                int previewHeight = (int) (DisplayUtil.getInstance().getScreenWidth() * 1.3333334f);
                int currentHeight = (int) (DisplayUtil.getInstance().getScreenWidth() * videoRatio);
                params.topMargin = (previewHeight - currentHeight) / 2;
            }
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        }
        // 全面屏
        else if (circumstance5) {
            // The preview box here is screen width times 14/9. With width 1080 the box is 1680, so
            // a 4:3 video (height 1440) gets topMargin 120 and a square one gets 300.
            if (videoRatio > 1.5555556f) {
                params.topMargin = 0;
                params.bottomMargin = (int) (DisplayUtil.getInstance().getScreenHeight() - DisplayUtil.getInstance().getScreenWidth() * 14.0f / 9.0f);
            } else {
                int previewHeight = (int) (DisplayUtil.getInstance().getScreenWidth() * 14.0f / 9.0f);
                int currentHeight = (int) (DisplayUtil.getInstance().getScreenWidth() * videoRatio);
                params.topMargin = (previewHeight - currentHeight) / 2;
            }
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        } else if (caseDefault) { //居中
            // Only this case restores CENTER_IN_PARENT, which was cleared above.
            params.topMargin = 0;
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
        }
    }
}
