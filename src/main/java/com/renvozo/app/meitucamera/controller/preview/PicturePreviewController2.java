/*
 * Drives the preview of a captured picture. It sizes the picture area for the chosen aspect ratio,
 * shows the image on a GL surface rendered through a CameraEffect, and applies filter, beauty
 * level and makeup to it. Renderer calls first block on surfaceLatch until the GL surface reports
 * creation. Until then, a plain ImageView shows the preview bitmap. The first setFilter call loads
 * the pre-processed original into the renderer, and later calls only change the filter.
 * stopPreview reads the rendered result back into the image procedure and blocks until it arrives.
 */
package com.renvozo.app.meitucamera.controller.preview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvozo.app.meitucamera.ActivityPicturePostProcess;
import com.renvozo.app.meitucamera.CameraResources;
import com.renvozo.app.meitucamera.controller.procedure.ImageProcedure;
import com.renvozo.app.meitucamera.effect.CameraEffect;
import com.renvozo.app.meitucamera.parcelable.PostProcessIntentExtra;
import com.renvozo.app.meitucamera.widget.PreviewLayoutAdjuster;
import com.renvozo.core.openglView.MTRenderer;
import com.renvozo.core.openglView.MTSurfaceView;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.bitmap.BitmapUtil;
import com.renvozo.library.uxkit.util.animation.AnimationHandle;
import com.renvozo.library.uxkit.util.animation.AnimationUtils2;
import com.renvozo.library.uxkit.util.codingUtil.DisplayUtil;
import com.renvozo.library.uxkit.util.ui.BaseActivityView;
import com.renvozo.library.uxkit.util.ui.OverlayHost;
import com.renvozo.library.uxkit.widget.FlingImageView;
import com.renvozo.meitupic.camera.CameraSession;
import com.renvozo.meitupic.camera.settings.BeautyConfig;
import com.renvozo.meitupic.camera.settings.CameraSettings;
import com.renvozo.meitupic.materialcenter.core.MaterialCenterDataManager;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.entities.CameraFilter;
import com.renvozo.meitupic.materialcenter.core.entities.CameraSticker;

import java.io.File;
import java.util.concurrent.CountDownLatch;

public class PicturePreviewController2<ActivityAsCentralController extends Activity & OverlayHost> extends
    PictureControllerBase {

  /**
   * Both codes are allocated through BaseActivityView so they differ from other message codes.
   * MSG_PREVIEW_READY is posted after a filter is applied. MSG_FILTER_READY is posted when the
   * original image is missing.
   */
  public static final int MSG_PREVIEW_READY = BaseActivityView.allocateUniqueMessageWhat();
  public static final int MSG_FILTER_READY = BaseActivityView.allocateUniqueMessageWhat();
  private View layoutRoot;
  private View layoutPicture;
  private View placeHolderAbovePicture;
  ImageView photoPreviewView;
  private MTSurfaceView photoPreviewGlView;
  private CameraEffect processor;
  /**
   * Starts as the session's selected filter. setFilter compares the incoming filter's material id
   * against it to decide whether to play the filter-name animation.
   */
  private CameraFilter currentFilter = CameraSession.getInstance().selectedFilter.value;
  private boolean isFilterApplied = false;
  /**
   * Ensures that only the first valid bitmap passed to setPreviewBitmap is shown.
   */
  private boolean isPreviewBitmapShown = false;
  private boolean isProcessing = false;
  /**
   * Set by setRecording and reported by isTakingPicture.
   */
  private boolean isPreviewActive = false;
  private Bitmap originalBitmap = null;
  private Bitmap processedBitmap = null;
  /**
   * These three fields are a snapshot of beauty level, filter index and filter alpha taken by
   * startPreview. The value -1 means no snapshot yet, so canTakePicture reports a change until
   * startPreview has run with a filter.
   */
  private int lastFilterType = -1;
  private int lastFilterIndex = -1;
  private float lastFilterAlpha = -1;

  TextView filterNameView;
  /**
   * Taken from the intent extra's state, or 2 when the extra is missing. The value 1 selects the
   * layout driven by aspectRatio. A host that is not ActivityPicturePostProcess leaves it at 0.
   */
  private int ratioMode;
  private float aspectRatio;
  private boolean isPostProcessed = false;
  /**
   * Marks that setFilter has already fed the captured picture to the renderer. It is set before
   * the load, so a failed load is not retried.
   */
  private boolean isFilterApplied2 = false;
  /**
   * Replaced by a fresh latch on each stopPreview call.
   */
  CountDownLatch preprocessLatch = new CountDownLatch(1);
  /**
   * Counted down once when the GL surface is created and never reset. After that, every
   * awaitSurface call returns at once.
   */
  CountDownLatch surfaceLatch = new CountDownLatch(1);
  final AnimationHandle fadeInCallback = new AnimationHandle();
  final AnimationHandle fadeOutCallback = new AnimationHandle();


  /**
   * Ratio, zoom and wide-screen mode are read only from an ActivityPicturePostProcess host.
   * initViews must run after them because layoutPreview reads these fields.
   */
  public PicturePreviewController2(@NonNull ActivityAsCentralController centralController) {
    super(centralController);
    if (centralController instanceof ActivityPicturePostProcess) {
      PostProcessIntentExtra mExtra =
          ((ActivityPicturePostProcess) centralController).getIntentExtra();
      ratioMode = (mExtra != null) ? mExtra.state : 2;
      aspectRatio =
          mExtra != null ? mExtra.zoom : CameraSession.getInstance().aspectRatio.value;
      isPostProcessed = ((ActivityPicturePostProcess) centralController).isWideScreenMode();
    }

    initViews(isPostProcessed);
  }

  private void applyFilter(final CameraFilter filter, final boolean isFilterChanged) {
    // Assigned before the activity check, so getFilter reflects the new filter even when no
    // activity is available for UI work.
    currentFilter = filter;
    Activity activity = getSecureContextForUI();
    if (activity == null) {
      return;
    }
    activity.runOnUiThread(new Runnable() {             //UI Thread
      @Override
      public void run() {
        filterNameView.setText(filter.getMaterialName());
        // An album picture in the session suppresses the filter-name animation.
        boolean isReturnFromPip =  CameraSession.getInstance().albumImage.value != null;
        // The fade-in starts after 300 ms and the fade-out after 1300 ms. The label therefore
        // shows for about a second.
        if (isFilterChanged && !isReturnFromPip) {
          AnimationUtils2.startAnimation(filterNameView
              , CameraResources.AnimationRes.meitu_camera__anim_fade_in_short2x_time, 2, null, fadeInCallback,
              getUiHandler(), 300);
          AnimationUtils2.startAnimation(filterNameView
              , CameraResources.AnimationRes.meitu_camera__anim_fade_out_short_time, 1, null, fadeOutCallback,
              getUiHandler(), 300 + 1000);
        }
      }
    });
    // The loading indicator is hidden and the ready message posted off the UI thread, without
    // waiting for the label update above.
    OverlayHost host = getCentralController();
    if (host != null) {
      getCentralController().setLoadingVisible(false);
    }

    Handler handler = getUiHandler();
    if (handler != null) {
      getUiHandler().obtainMessage(MSG_PREVIEW_READY).sendToTarget();
    }
  }

  private void showBitmap(Bitmap bitmap) {
    photoPreviewGlView.setBitmap(bitmap, null);
  }

  /**
   * Builds the CameraEffect on the GL view, loads the makeup configuration when needed, and wires
   * the surface callbacks. It then finds the remaining views and lays out the picture area.
   */
  private void initViews(boolean isPostProcess) {
    layoutRoot = findViewById(CameraResources.IdIds.layout_root);
    layoutPicture = findViewById(CameraResources.IdIds.layout_picture);
    placeHolderAbovePicture = findViewById(CameraResources.IdIds.place_holder_above_picture);
    photoPreviewGlView = (MTSurfaceView) findViewById(CameraResources.IdIds.photo_preview_view_with_filter_gl);
    processor =
        new CameraEffect(photoPreviewGlView, true, true, false, false, true, true);

    processor.setFilterCallback(ApplyCallback.create(this));

    // The sticker with id 200199999 supplies the makeup configuration directory. The same id marks
    // the face plugin as on when it is the selected sticker.
    CameraSticker cameraSticker = (CameraSticker) MaterialCenterDataManager.queryMaterial(
        Category.CAMERA_STICKER, 200199999L);
    // When the sticker material cannot be found, the rest of view setup still runs, but no makeup
    // configuration is loaded.

    boolean isAROn;
    boolean isFacePluginOn;
    float beautyIntensity;

    isAROn = CameraSettings.isRatioLocked();
    isFacePluginOn = false;

    if (CameraSession.getInstance().selectedSticker.value != null) {
      if (CameraSession.getInstance().selectedSticker.value.getMaterialId() == 200199999) {
        isFacePluginOn = true;
      }
    }
    boolean isArfaceOn = CameraSession.getInstance().selectedSticker.value != null;
    // Intensity choice: with the ratio lock on, 0.2 if any sticker is selected, otherwise the
    // face-lift setting divided by 100. With the lock off, the face-lift setting applies only when
    // the face plugin is on, otherwise 0.2. Example: a face-lift setting of 60 gives 0.6.
    if (isAROn) {
      if (isArfaceOn) {
        beautyIntensity = 0.2f;
      } else {
        beautyIntensity = CameraSettings.arFaceLiftIntensity.getIntValue() / 100f;
      }
    } else {
      if (isFacePluginOn) {
        beautyIntensity = CameraSettings.arFaceLiftIntensity.getIntValue() / 100f;
      } else {
        beautyIntensity = 0.2f;
      }
    }
    boolean usingLocalArData;
    usingLocalArData = isAROn || CameraSettings.beautyShape.getBooleanValue() || isFacePluginOn;
    // The configuration path is the sticker's content dir + ar/configuration.plist. It is loaded
    // only when the sticker exists and the ratio lock, shape beautifying or face plugin is on.
    if (usingLocalArData && cameraSticker != null) {
      processor.setMakeupConfig(cameraSticker.getContentDir() + File.separator
          + "ar" + File.separator + "configuration.plist"
          , beautyIntensity);
    }

    photoPreviewGlView.setRenderComplete(new MTRenderer.RenderComplete() {
      @Override
      public void onDrawFrame() {
        Debug.log("PicturePreviewController", "render onDrawFrame");
      }

      @Override
      public void onSurfaceCreated() {
        Debug.log("PicturePreviewController", "render surface created");
        // Releases every thread waiting in awaitSurface.
        surfaceLatch.countDown();
        // A delay of 0 posts to the view's message queue. The static preview is then hidden on the
        // UI thread, and its bitmap reference is dropped once the GL surface can draw.
        photoPreviewView.postDelayed(new Runnable() {
          @Override
          public void run() {
            photoPreviewView.setVisibility(View.GONE);
            photoPreviewView.setImageBitmap(null);
          }
        }, 0);
      }

      @Override
      public void onSurfaceDestroyed() {
        Debug.log("PicturePreviewController", "render surface destroyed");
      }
    });
    // Only the filtered views are used, so the unfiltered preview is hidden.
    findViewById(CameraResources.IdIds.photo_preview_view_no_filter).setVisibility(View.GONE);
    photoPreviewView = (ImageView) findViewById(CameraResources.IdIds.photo_preview_view_with_filter);
    FlingImageView interactionView = (FlingImageView) findViewById(CameraResources.IdIds.photo_interaction_view);
    if (interactionView != null) {
      // Gestures are forwarded only when the host activity implements the fling listener.
      if ((getCentralController() instanceof FlingImageView.FlingGestureListener)) {
        interactionView.setExternalGestureListener((FlingImageView.FlingGestureListener) getCentralController());
      }
    }
    filterNameView = (TextView) findViewById(CameraResources.IdIds.tv_show_filter_name);
    layoutPreview(isPostProcess);
  }

  /**
   * Picks one of five layouts. With ratioMode 1, an aspectRatio within 0.01 of 1 or 4/3 selects
   * square or 4:3. Any other ratio selects the big-screen layout on large-screen devices and the
   * adjusted one elsewhere. In other modes the photoRatio setting is compared exactly, and in
   * post-process mode 4:3 and 16:9 switch to the big-screen or adjusted layout.
   */
  private void layoutPreview(boolean isPostProcess) {

    boolean isBigScreenRatio;
    boolean isFourThreeRatio;
    boolean isSixteenNineRatio;
    boolean isSquareRatio;
    boolean isNeedAdjust;
    boolean isLargeScreen = DisplayUtil.isLargeScreenDevice;
    if (ratioMode == 1) {
      if (Math.abs(aspectRatio - 1.0f) < 0.01f) {
        isSquareRatio = true;
        isFourThreeRatio =
            isBigScreenRatio = isSixteenNineRatio = isNeedAdjust = false;
      } else if (Math.abs(aspectRatio - 1.3333334f) < 0.01f) {
        isFourThreeRatio = true;
        isSquareRatio =
            isBigScreenRatio = isSixteenNineRatio = isNeedAdjust = false;
      } else {
        if (isLargeScreen) {
          isBigScreenRatio = true;
          isSixteenNineRatio =
              isSquareRatio = isFourThreeRatio = isNeedAdjust = false;
        } else {
          isNeedAdjust = true;
          isFourThreeRatio =
              isBigScreenRatio = isSixteenNineRatio = isSquareRatio = false;
        }
      }
    } else {
      final float ratioTemp = CameraSettings.photoRatio.getFloatValue();
      boolean isFourThree = ratioTemp == 1.3333334f;
      boolean isSixteenNine = ratioTemp == 1.7777778f;
      // With isPostProcess set, 4:3 and 16:9 use the adjusted layouts instead
      boolean isAdjusted = (isFourThree || isSixteenNine) && isPostProcess;
      isSquareRatio = ratioTemp == 1.0f;
      isFourThreeRatio = isFourThree && !isPostProcess;
      isSixteenNineRatio = isSixteenNine && !isPostProcess;
      isBigScreenRatio = isAdjusted && isLargeScreen;
      isNeedAdjust = isAdjusted && !isLargeScreen;
    }

    RelativeLayout.LayoutParams layoutParamPicture =
        (RelativeLayout.LayoutParams) layoutPicture.getLayoutParams();

    // A value of 0 removes earlier CENTER_IN_PARENT and BELOW rules, so repeated layouts don't
    // stack rules.
    layoutParamPicture.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
    layoutParamPicture.addRule(RelativeLayout.BELOW, 0);
    layoutParamPicture.width = DisplayUtil.getInstance().getScreenWidth();
    RelativeLayout.LayoutParams holderAbove =
        (RelativeLayout.LayoutParams) placeHolderAbovePicture.getLayoutParams();
    // Each branch below sets its own top spacing, starting from 0. The 16:9 branch adds no BELOW
    // rule, so the placeholder has no effect there.
    holderAbove.height = 0;

    if (isSixteenNineRatio) {
      layoutRoot.setBackgroundDrawable(null);
    } else {
      layoutRoot.setBackgroundColor(0xFFFFFFFF);
    }

    // The adjusted layout sits in a 4:3 frame of screen width. Taller images are cut to the frame
    // height, and shorter ones are centred by the placeholder. Example: width 1080 and aspectRatio
    // 1.2 give height 1296 in a 1440 frame, so the placeholder is 72.
    if (isNeedAdjust) {
      if (aspectRatio > 1.3333334f) {
        layoutParamPicture.height = (int) (1.3333334f * DisplayUtil.getInstance().getScreenWidth());
        holderAbove.height = 0;
        layoutParamPicture.addRule(RelativeLayout.BELOW, placeHolderAbovePicture.getId());
      } else {
        layoutParamPicture.height = (int) (DisplayUtil.getInstance().getScreenWidth() * aspectRatio);
        holderAbove.height =
            ((int) (1.3333334f * DisplayUtil.getInstance().getScreenWidth()) - layoutParamPicture.height)/2;
        layoutParamPicture.addRule(RelativeLayout.BELOW, placeHolderAbovePicture.getId());
      }
    } else if (isBigScreenRatio) {
      // The big-screen frame is 14:9 of the screen width, and 1.5555556 is 14/9. Taller images are
      // cut to the frame, and shorter ones are centred the same way as above.
      if (aspectRatio > 1.5555556f) {
        layoutParamPicture.height = (int) (DisplayUtil.getInstance().getScreenWidth() * 14.0f / 9.0f);
        holderAbove.height = 0;
        layoutParamPicture.addRule(RelativeLayout.BELOW, placeHolderAbovePicture.getId());
      } else {
        layoutParamPicture.height = (int) (DisplayUtil.getInstance().getScreenWidth() * aspectRatio);
        holderAbove.height =
            ((int) (DisplayUtil.getInstance().getScreenWidth() * 14.0f / 9.0f) - layoutParamPicture.height)/2;
        layoutParamPicture.addRule(RelativeLayout.BELOW, placeHolderAbovePicture.getId());
      }
    } else if (isFourThreeRatio) {
      layoutParamPicture.height = (int) (DisplayUtil.getInstance().getScreenWidth() * 1.3333334f);
      holderAbove.height = PreviewLayoutAdjuster.fourThreeTopMargin;
      layoutParamPicture.addRule(RelativeLayout.BELOW, placeHolderAbovePicture.getId());
    } else if (isSquareRatio) {
      layoutParamPicture.height = DisplayUtil.getInstance().getScreenWidth();
      holderAbove.height = PreviewLayoutAdjuster.squareTopMargin;
      layoutParamPicture.addRule(RelativeLayout.BELOW, placeHolderAbovePicture.getId());
    } else if (isSixteenNineRatio) {
      // The value -1 is MATCH_PARENT, so 16:9 fills the parent. When no flag is set, the height
      // keeps its previous value.
      layoutParamPicture.height = -1;
    }

    placeHolderAbovePicture.setLayoutParams(holderAbove);
    layoutPicture.setLayoutParams(layoutParamPicture);
    // Asks the parent for a new layout pass so the changed parameters take effect.
    layoutPicture.getParent().requestLayout();
  }

  private boolean isFullRatio() {
    boolean fullRatio;
    // Full ratio means ratioMode 1. setRecording uses it to show the overlay even when a sticker
    // is selected.
    if (ratioMode == 1) {
      fullRatio = true;
    } else {
      fullRatio = false;
    }
    return fullRatio;
  }

  private void awaitSurface() {
    try {
      // An interrupt is printed and swallowed, and the caller continues even if the surface was
      // never created.
      surfaceLatch.await();
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

  private void hideFilterName() {
    securelyRunOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (filterNameView != null) {
          filterNameView.clearAnimation();
          filterNameView.setVisibility(View.INVISIBLE);
        }
      }
    });
  }

  private void notifyPreviewReady() {
    OverlayHost host = getCentralController();
    if (host != null) {
      host.setLoadingVisible(false);
    }
    Handler handler = getUiHandler();
    if (handler != null) {
      handler.obtainMessage(MSG_FILTER_READY).sendToTarget();
    }
  }

  /**
   * The argument is passed to the renderer as filter strength, and a new frame is rendered once
   * the surface exists.
   */
  @Override
  public void setFilterIndex(int filterIndex) {
    awaitSurface();
    processor.setFilterStrength(filterIndex);
    processor.render();
  }

  @Override
  public void setPreviewBitmap(Bitmap previewBitmap) {
    // The bitmap goes to both the ImageView and the GL view. The ImageView covers the gap until
    // the surface is created.
    if ((photoPreviewGlView != null && !isPreviewBitmapShown) && BitmapUtil
        .isBitmapValid(previewBitmap)) {
      isPreviewBitmapShown = true;
      photoPreviewView.setImageBitmap(previewBitmap);
      showBitmap(previewBitmap);
    }
  }

  @Override
  public void setFilter(CameraFilter mCameraFilter) {
    // Blocks until the GL surface exists, so the renderer can accept frames.
    awaitSurface();

    // First call feeds the captured picture into the renderer
    if (!isFilterApplied2) {
      isFilterApplied2 = true;
      // Also passes the session's face data and orientation, plus the EXIF ISO value when EXIF
      // data is present and null otherwise.
      processor.updateFrame(ImageProcedure.getOriginalProcedure().getBitmap("tag_image_original__pre_processed"),
          CameraSession.getInstance().faceData.value, CameraSession.getInstance().orientation.value,
          CameraSession.getInstance().exifData.value != null
              ? CameraSession.getInstance().exifData.value.get("ISO") : null);
      NativeBitmap originalImage = ImageProcedure.getOriginalProcedure().getBitmap("tag_image_original");
      // Without the original image, the loading state is ended and MSG_FILTER_READY is posted. The
      // filter itself is not applied.
      if (originalImage == null) {
        notifyPreviewReady();
        return;
      }
      processor.setOverlay(originalImage.getImage(), true);
      processor.applyMakeup();
    }

    Activity activity = getSecureContextForUI();
    OverlayHost host = getCentralController();
    if (activity == null || host == null || mCameraFilter == null) {
      return;
    }

    hideFilterName();
    Debug.log("PicturePreviewController", "apply");

    int currentIndex = mCameraFilter.getCurrentInnerFilterIndex(false);
    // The content dir is concatenated directly with filterConfig.plist, so it must end with a
    // separator for the path to point inside it.
    processor.setFilter(mCameraFilter.getFilterIndex(), currentIndex
        , mCameraFilter.getContentDir() + "filterConfig.plist"
        , mCameraFilter.getContentDir()
        , mCameraFilter.getFilterAlpha(), BeautyConfig.Level.fromIndex(CameraSettings.beautyLevel.getIntValue()), false, false);
    processor.renderFrame(false);
    CameraSession.getInstance().selectedFilter.value = mCameraFilter;
    // Computed before applyFilter overwrites currentFilter. A null current filter counts as a
    // change, so the name animation plays.
    boolean isFilterChanged = currentFilter == null || currentFilter.getMaterialId() != mCameraFilter.getMaterialId();
    applyFilter(mCameraFilter, isFilterChanged);
  }

  @Override
  public void setRecording(boolean isRecording) {

    // Starting shows the overlay only in full-ratio mode or when no sticker is selected. Stopping
    // always hides it.
    if (isRecording) {
      if (isFullRatio() || CameraSession.getInstance().selectedSticker.value == null) {
        processor.showOverlay();
      }
    } else {
      processor.hideOverlay();
    }
    isPreviewActive = isRecording;
  }

  @Override
  public boolean isTakingPicture() {
    return isPreviewActive;
  }

  @Override
  public void setPendingFilter(CameraFilter mCameraFilter) {
    // Re-applies the beauty level from settings and renders again, after waiting for the surface.
    awaitSurface();
    processor.setBeautyLevel(BeautyConfig.Level.fromIndex(CameraSettings.beautyLevel.getIntValue()));
    processor.render();
  }

  @Override
  public void setTextEnabled(boolean enabled) {
    // Passing true releases the GL view's resources. Passing false does nothing.
    if (enabled && photoPreviewGlView != null) {
      photoPreviewGlView.releaseGL();
    }
  }

  @Override
  public boolean isBusy() {
    boolean isFullRatio;
    boolean isNeedBlur;
    boolean isNeedBlur169 = false;
    // Returns true only when ratioMode is not 1, the photoRatio setting equals 16:9 exactly, and
    // the wide-screen post-process mode is off.
    if (ratioMode == 1) {
      isFullRatio = true;
    } else {
      final float ratioTemp = CameraSettings.photoRatio.getFloatValue();
      isNeedBlur169 = ratioTemp == 1.7777778f
          || ratioTemp == 1.7777778f;
      isFullRatio = false;
    }

    isNeedBlur = isNeedBlur169 && !isPostProcessed;
    return !isFullRatio && isNeedBlur;
  }

  @Override
  public CameraFilter getFilter() {
    return currentFilter;
  }

  @Override
  public boolean isCapturing() {
    return isFilterApplied;
  }

  @Override
  public void startPreview() {
    CameraFilter filter = getFilter();
    // With no current filter, the previous snapshot is kept.
    if (filter != null) {
      lastFilterIndex = filter.getFilterIndex();
      lastFilterAlpha = filter.getFilterAlpha();
      lastFilterType = CameraSettings.beautyLevel.getIntValue();
    }
  }

  @Override
  public boolean canTakePicture() {
    CameraFilter filter = getFilter();
    if (filter != null) {
      int beautyLevel = CameraSettings.beautyLevel.getIntValue();
      // Floats are compared exactly, so any alpha change counts. A detected change also marks the
      // session picture as not saved, and the method returns true.
      boolean changeFilter = (lastFilterType != beautyLevel ||
          filter.getFilterAlpha() != lastFilterAlpha ||
          filter.getFilterIndex() != lastFilterIndex);
      if (changeFilter) {
        CameraSession.getInstance().pictureSaved.value = false;
      }
      return changeFilter;
    } else {
      return false;
    }
  }

  @Override
  public void stopPreview() {
    // Blocks until the renderer delivers its result; each call uses a fresh latch, so every call
    // waits for its own result.
    final CountDownLatch latch = new CountDownLatch(1);
    preprocessLatch = latch;
    // The result is stored under the same pre-processed tag that setFilter's first call loads. The
    // callback counts down its own local latch, not the field, so a later call cannot release an
    // earlier waiter.
    photoPreviewGlView.getResultBitmap(new MTRenderer.SaveComplete() {
      @Override
      public void complete(NativeBitmap nativeBitmap) {
        ImageProcedure.getOriginalProcedure().createFromNative("tag_image_original__pre_processed", nativeBitmap);
        latch.countDown();
      }
    });
    try {
      // If interrupted, the method returns before the result has been stored.
      latch.await();
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

  @Override
  public float getZoomLevel() {
    return aspectRatio;
  }

}
