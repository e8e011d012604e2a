/*
 * Applies camera filters and AR stickers to the preview and copies the choices into the shared
 * CameraSession. The renderer, AR component, preview manager and segment loader are set through
 * setters after construction. applyFilter, applySticker and the zoom helpers stop before any step
 * whose component is still null. applySticker loads a sticker's inner and background AR configs
 * and applies them through one EffectBatch. It also sets the face-lift levels and picks a preview
 * zoom from the current filter and sticker features. A wild sticker is loaded from the material
 * database on a background task at construction, and on demand in getWildSticker.
 */
package com.renvozo.app.meitucamera.controller.album;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.renvozo.app.meitucamera.CameraSettings;
import com.renvozo.app.meitucamera.controller.BaseCameraController;
import com.renvozo.app.meitucamera.controller.CameraEventListener;
import com.renvozo.app.meitucamera.event.CameraEvent;
import com.renvozo.app.meitucamera.event.ModeEvent;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.component.ar.AugmentedRealityComponent;
import com.renvozo.library.camera.component.ar.AugmentedRealityComponent.EffectBatch;
import com.renvozo.library.camera.component.ar.MakeupParams;
import com.renvozo.library.camera.component.effectrenderer.MTFilterRendererProxy;
import com.renvozo.library.camera.component.previewmanager.MTCameraPreviewManager;
import com.renvozo.library.segment.SegmentController;
import com.renvozo.library.uxkit.util.thread.TaskExecutor;
import com.renvozo.library.uxkit.util.ui.OverlayConfig;
import com.renvozo.library.uxkit.util.ui.SubViewContainer;
import com.renvozo.makeup.render.MakeupRealTimeRenderer.FaceLiftType;
import com.renvozo.meitupic.camera.CameraSession;
import com.renvozo.meitupic.materialcenter.core.MaterialCenterDataManager;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.entities.CameraFilter;
import com.renvozo.meitupic.materialcenter.core.entities.CameraSticker;
import com.renvozo.meitupic.materialcenter.module.ModuleEnum;
import com.renvozo.meitupic.materialcenter.module.ModuleManager;
import com.renvozo.realtimefilter.parse.FilterConfigParser;
import com.renvozo.realtimefilter.parse.FilterData;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

import static com.renvozo.meitupic.materialcenter.module.ModuleEnum.MODULE_SEGMENT_DETECT;

/**
 * 处理滤镜和贴纸的相关业务逻辑
 */
public class StickerFilterController extends BaseCameraController implements CameraEventListener {
    private SegmentController moduleLoader;
    private AugmentedRealityComponent arComponent;
    private MTFilterRendererProxy filterRenderer;
    private MTCameraPreviewManager previewManager;
    /**
     * True only while a non-wild sticker, other than the fixed material id, has an inner or
     * background AR config applied; resetArState clears it.
     */
    private volatile boolean arReady = false;
    private CameraFilter currentFilter = null;
    /**
     * Both levels start from the same setting divided by 100, e.g. a stored 60 gives 0.6. Each
     * setter copies its value into the other field, so the two stay equal.
     */
    private float faceLiftIntensity = com.renvozo.meitupic.camera.settings.CameraSettings.arFaceLiftIntensity.getIntValue() / 100f;
    private float wildFaceLiftIntensity = com.renvozo.meitupic.camera.settings.CameraSettings.arFaceLiftIntensity.getIntValue() / 100f;
    private CameraSticker currentSticker = null;
    private CameraSticker wildSticker = null;
    /**
     * targetZoom is the requested length of the preview's shorter side, 0 for none. appliedZoom is
     * the last value applyZoom actually applied, which refreshZoom compares against.
     */
    private int targetZoom = 0;
    private int appliedZoom = 0;

    public StickerFilterController(@NonNull Activity activityReference, SubViewContainer containerView, @NonNull
            CameraSettings cameraSettings) {
        super(activityReference, (OverlayConfig) activityReference, containerView, cameraSettings);
        loadWildStickerAsync(true);
    }

    /**
     * Stores the level for both kinds of sticker. It reaches the AR component only when a sticker
     * is active; otherwise applySticker uses it later.
     */
    public void applyFaceLiftIntensity(float faceLiftIntensity) {
        this.setFaceLiftIntensity(faceLiftIntensity);
        if (currentSticker == null || arComponent == null)
            return;
        arComponent.setFaceLift(FaceLiftType.FL_EYE_TRANS, computeEyeTrans(this.faceLiftIntensity));
        arComponent.setFaceLift(FaceLiftType.FL_FACE_TRANS, this.faceLiftIntensity);
    }

    public void applyWildFaceLiftIntensity(float faceLiftIntensity) {
        this.setWildFaceLiftIntensity(faceLiftIntensity);
        if (currentSticker == null || arComponent == null)
            return;
        arComponent.setFaceLift(FaceLiftType.FL_EYE_TRANS, computeEyeTrans(wildFaceLiftIntensity));
        arComponent.setFaceLift(FaceLiftType.FL_FACE_TRANS, wildFaceLiftIntensity);
    }

    /**
     * A null filter clears both session slots but leaves currentFilter and the renderer unchanged.
     * Wild filters, or filters acting as wild, go to the sticker slot; others become the selected
     * filter and clear the sticker slot.
     */
    public void applyFilter(CameraFilter filter) {
        if (filter == null) {
            CameraSession.getInstance().stickerFilter.value = null;
            CameraSession.getInstance().selectedFilter.value = null;
            return;
        }
        currentFilter = filter;
        if ((filter.isWildMaterial || filter.actAsWildMaterial)) {
            CameraSession.getInstance().stickerFilter.value = filter;
        } else {
            CameraSession.getInstance().selectedFilter.value = filter;
            CameraSession.getInstance().stickerFilter.value = null;
        }
        // Session state is already updated above, even when no renderer is attached yet.
        if (filterRenderer == null)
            return;
        // Downloaded or wild filters carry their own config. The id of the first parsed entry is
        // read, with assets/ removed from the paths passed to the parser, while updateFilter gets
        // the paths unchanged. A parse failure is printed and the filter is not applied.
        if (filter.isOnline() || filter.isWildMaterial) {
            try {
                String config = filter.getContentDir() + "filterConfig.plist";
                String dir = filter.getContentDir();

                if (!TextUtils.isEmpty(config)) {
                    config = config.replaceAll("assets/", "");
                }
                if (!TextUtils.isEmpty(dir)) {
                    dir = dir.replaceAll("assets/", "");
                }

                int id = ((FilterData) FilterConfigParser.parse(config,
                        BaseApplication.getApplication().getAssets(), dir).get(0)).getFilterId();

                filterRenderer.updateFilter(id, 0, filter.getContentDir() +
                                "filterConfig.plist",
                        filter.getContentDir());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Built-in filters are chosen by index, with their config directory fixed to
            // style/filter.
            filterRenderer.updateFilter(filter.getFilterIndex(), 0, filter.getContentDir() +
                            "filterConfig.plist",
                    "style/filter", 70);
        }
    }

    /**
     * If the background load has not finished or found nothing, this loads again synchronously on
     * the calling thread and may still return null.
     */
    @Nullable
    public CameraSticker getWildSticker() {
        if (wildSticker == null) {
            loadWildStickerAsync(false);
        }
        return wildSticker;
    }

    /**
     * Also true for a non-wild sticker carrying the fixed material id that loadWildSticker
     * queries, even though applySticker never sets arReady for it.
     */
    public boolean isArActive() {
        if (arReady || (currentSticker != null &&
                currentSticker.getMaterialId() == 200199999L && !currentSticker.isWildMaterial)) {
            return true;
        }
        return false;
    }

    public void setArComponent(AugmentedRealityComponent arComponent) {
        this.arComponent = arComponent;
    }

    public void setFilterRenderer(MTFilterRendererProxy renderer) {
        this.filterRenderer = renderer;
    }

    public void setPreviewManager(MTCameraPreviewManager previewManager) {
        this.previewManager = previewManager;
    }

    public void setFaceLiftIntensity(float faceLiftIntensity) {
        this.faceLiftIntensity = faceLiftIntensity;
        wildFaceLiftIntensity = this.faceLiftIntensity;
    }

    public void setWildFaceLiftIntensity(float wildFaceLiftIntensity) {
        this.wildFaceLiftIntensity = wildFaceLiftIntensity;
        faceLiftIntensity = this.wildFaceLiftIntensity;
    }

    public void setModuleLoader(SegmentController loader) {
        this.moduleLoader = loader;
    }

    /**
     * Returns false without changes when the same non-wild couple package is chosen again (it only
     * swaps the face effect order) or when no AR component is attached. Otherwise the sticker
     * becomes current before any loading, because loadInnerArConfig and loadBackgroundArConfig
     * read currentSticker.
     */
    public boolean applySticker(@Nullable CameraSticker sticker,
                                @Nullable StickerCallback callback,
                                boolean updateZoom) {
        CameraSticker lastSticker = this.currentSticker;

        if (lastSticker != null && sticker != null
                && lastSticker.getMaterialId() == sticker.getMaterialId()
                && lastSticker.isCouplePackage() && !lastSticker.isWildMaterial) {
            if (arComponent != null) {
                arComponent.switchFaceEffectOrder();
            }
            return false;
        }

        if (arComponent == null)
            return false;

        this.currentSticker = sticker;
        CameraSession.getInstance().selectedSticker.value = this.currentSticker;
        if (currentSticker != null) {
            // Mode 2 marks a wild sticker and 1 any other; the second argument is true for wild
            // stickers or those with adjustable face-lift.
            EventBus.getDefault().post(new ModeEvent(currentSticker.isWildMaterial ? 2 : 1,
                    currentSticker.isWildMaterial || currentSticker.isFaceLiftParamAdjustable()));
        }
        EffectBatch batch = arComponent.createEffectBatch();

        // 没有贴纸时重置AR状态
        if (currentSticker == null) {
            targetZoom = 0;
            if (updateZoom) {
                applyZoom(targetZoom);
            }

            resetArState(batch);
            return true;
        }

        // Feature 1 sets the segment model path when that module is usable; errors here are
        // printed and do not stop the sticker.
        if (moduleLoader != null && currentSticker.hasFeature(1)) {
            try {
                if (ModuleManager.getInstance().areModulesUsable(new ModuleEnum[]{MODULE_SEGMENT_DETECT})) {
                    moduleLoader.setModelPath(MODULE_SEGMENT_DETECT.getModulePath(), true, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        batch.clearAll();

        MakeupParams inner = loadInnerArConfig(currentSticker.getInnerARIndex());
        MakeupParams bg = loadBackgroundArConfig(currentSticker.getInnerARIndex());

        // A config that exists but reports itself invalid marks a background package. The callback
        // receives the sticker, AR and zoom are reset, and false is returned, though the sticker
        // stays current.
        boolean isBackgroundPackage = (inner != null && !inner.isValid()) || (bg != null && !bg.isValid());
        if (isBackgroundPackage) {
            if (callback != null)
                callback.onStickerResult(sticker);

            resetArState(batch);

            targetZoom = 0;
            if (updateZoom) {
                applyZoom(targetZoom);
            }

            return false;
        }

        // Missing configs fall back to the batch's default effect and background, and the whole
        // batch is committed once by applyWithoutTag.
        arReady = !currentSticker.isWildMaterial && currentSticker.getMaterialId() != 200199999L
                && (inner != null || bg != null);
        if (inner != null) {
            batch.addEffect(inner);
        } else {
            batch.resetToDefault();
        }
        if (bg != null) {
            batch.addBackground(bg);
        } else {
            batch.useDefaultBackground();
        }
        // Wild stickers use the wild level and others the normal one; the eye value goes through
        // computeEyeTrans.
        arComponent.setFaceLift(FaceLiftType.FL_EYE_TRANS,
                computeEyeTrans(currentSticker.isWildMaterial ? wildFaceLiftIntensity : faceLiftIntensity));
        arComponent.setFaceLift(FaceLiftType.FL_FACE_TRANS,
                currentSticker.isWildMaterial ? wildFaceLiftIntensity : faceLiftIntensity);
        // Zoom is 480 only when a filter has been chosen and the sticker has feature 1. With
        // updateZoom false, the new target waits for refreshZoom.
        targetZoom = currentFilter != null && currentSticker.hasFeature(1) ? 480 : 0;
        if (updateZoom) {
            applyZoom(targetZoom);
        }

        batch.applyWithoutTag();
        return true;
    }

    // 重新加载野生贴纸
    private void loadWildStickerAsync(boolean async) {
        // The constructor uses the async path, so construction does not wait for the query;
        // getWildSticker uses the blocking path.
        if (async) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    loadWildSticker();
                }
            });
        } else {
            loadWildSticker();
        }
    }

    private void loadWildSticker() {
        // The fixed material id is replaced with 0 and the wild flag is set, so this sticker never
        // matches the non-wild checks on that id in isArActive and applySticker.
        wildSticker = (CameraSticker) MaterialCenterDataManager.queryMaterial(Category.CAMERA_STICKER, 200199999L);
        if (wildSticker != null) {
            wildSticker.initExtraFieldsIfNeed();
            wildSticker.isWildMaterial = true;
            wildSticker.setMaterialId(0);
        }
    }

    /**
     * Scale is zoom divided by the preview's shorter side, clamped to 0.5..1. Example: a 1280x720
     * preview with zoom 480 gives 480/720 = 0.667, zoom 0 gives 1.0, and a 640x480 preview with
     * zoom 480 gives 1.0. Any missing dependency returns before appliedZoom changes, so
     * refreshZoom can try again.
     */
    private void applyZoom(int zoom) {
        if (previewManager == null) return;
        CameraSettings cameraSettings = (CameraSettings) getFragment();
        if (cameraSettings == null) return;
        MTCamera.Resolution previewSize = cameraSettings.getPreviewSize();
        if (previewSize == null || previewSize.width <= 0)
            return;
        float previewScale = 1.0f;
        if (zoom > 0) {
            previewScale = (1.0f * zoom) / Math.min(previewSize.width, previewSize.height);
        }
        previewScale = Math.min(1.0f, previewScale);
        previewManager.setPreviewScale(Math.max(0.5f, previewScale));
        appliedZoom = zoom;
    }

    /**
     * Clears arReady and commits the default effect and background in one batch.
     */
    private void resetArState(@NonNull EffectBatch batch) {
        arReady = false;
        batch.resetToDefault();
        batch.useDefaultBackground();
        batch.applyWithoutTag();
    }

    /**
     * Maps the face-lift level to an eye value that lies above the straight line between the ends:
     * 0 gives 0, 0.5 gives 0.75, 1 gives 1.
     */
    private float computeEyeTrans(float value) {
        return 2 * value - (float) Math.pow(value, 2.0);
    }

    public boolean isArReady() {
        return arReady;
    }

    public CameraSticker getCurrentSticker() {
        return currentSticker;
    }

    /**
     * Reapplies only when the last applied zoom differs from the target, e.g. after applySticker
     * ran with updateZoom false or before the preview manager was set.
     */
    public void refreshZoom() {
        if (appliedZoom != targetZoom) {
            applyZoom(targetZoom);
        }
    }

    public interface StickerCallback {
        void onStickerResult(CameraSticker sticker);
    }

    public CameraFilter getCurrentFilter() {
        return currentFilter;
    }

    /**
     * Always returns false; the result of shouldHandleEvent is ignored.
     */
    @Override
    public boolean onCameraEvent(@NonNull CameraEvent event) {
        // 这些事件无需在此处理
        shouldHandleEvent(event);
        return false;
    }

    public boolean shouldHandleEvent(@NonNull CameraEvent event) {
        return event == CameraEvent.AFTER_OPEN_CAMERA || event == CameraEvent.AFTER_CLOSE_CAMERA
                || event == CameraEvent.AFTER_START_PREVIEW || event == CameraEvent.BEFORE_STOP_PREVIEW;
    }

    /**
     * A negative index is treated as 0. Returns null when that AR directory has no
     * background.plist or any lookup throws. currentSticker must be non-null.
     */
    public MakeupParams loadBackgroundArConfig(int innerAr) {
        if (innerAr < 0)
            innerAr = 0;
        try {
            String path = currentSticker.getContentDir()
                    + currentSticker.getInnerARDirs().get(innerAr) + File.separator
                    + "background.plist";
            if (!new File(path).exists()) {
                return null;
            }
            return MakeupParams.create(path, currentSticker.getContentDir()
                    + currentSticker.getInnerARDirs().get(innerAr) + File.separator
                    + "res", null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Unlike the background loader, this does not first check that configuration.plist exists; any
     * failure is printed and yields null.
     */
    public MakeupParams loadInnerArConfig(int innerAr) {
        if (innerAr < 0)
            innerAr = 0;
        try {
            return MakeupParams.create(
                    currentSticker.getContentDir()
                            + currentSticker.getInnerARDirs().get(innerAr) + File.separator
                            + "configuration.plist",
                    currentSticker.getContentDir()
                            + currentSticker.getInnerARDirs().get(innerAr) + File.separator
                            + "res", null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
