/*
 * Hosts a mosaic brush editor in which an OpenGL surface view paints mosaic strokes over the
 * current image, a slider sets the brush size, a radio group switches between paint and eraser,
 * and a fragment lists pen materials. A pen chosen in the fragment reaches applyPen through
 * onPenSelected; if the surface has not yet reported onSurfaceChanged, the pen waits in
 * pendingPen. Surface callbacks are moved onto the UI thread with postToUi, where they refresh
 * undo/redo and record which material and colour ids were drawn with. Saving reads the surface
 * bitmap, writes it into the processing pipeline on a TaskExecutor thread, then finishes through
 * handler message 107. onCreate must run initViews before initFragment, because a new fragment is
 * given promptView.
 */
package com.renvozo.meitupic.modularembellish.pen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.renvozo.analytics.EventLogger;
import com.renvozo.debugpanel.ImageProcessCache;
import com.renvozo.core.magicpen.IMtPenCallback;
import com.renvozo.core.magicpen.MagicPenJNIConfig;
import com.renvozo.image_process.BitmapUtils;
import com.renvozo.image_process.ImageProcessProcedure;
import com.renvozo.image_process.types.ImageState;
import com.renvozo.library.glide.GlideHelper;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.library.uxkit.util.thread.TaskExecutor;
import com.renvozo.library.uxkit.util.ui.OverlayHost;
import com.renvozo.library.uxkit.util.tip.AnimatedTextTip;
import com.renvozo.meitupic.bridge.ModuleLauncher;
import com.renvozo.meitupic.framework.activity.MTImageProcessActivity;
import com.renvozo.meitupic.materialcenter.core.baseentities.TopicEntity;
import com.renvozo.meitupic.materialcenter.core.entities.MosaicPen;
import com.renvozo.meitupic.materialcenter.fragment.MaterialBaseFragment;
import com.renvozo.meitupic.materialcenter.ui.callback.MaterialSelectionListener;
import com.renvozo.meitupic.modularembellish.EmbellishResources.Drawable;
import com.renvozo.meitupic.modularembellish.EmbellishResources.Id;
import com.renvozo.meitupic.modularembellish.EmbellishResources.Layout;
import com.renvozo.meitupic.modularembellish.EmbellishResources.Strings;
import com.renvozo.meitupic.modularembellish.animation.SlideAnimator;
import com.renvozo.meitupic.modularembellish.pen.util.MosaicPenUtils;
import com.renvozo.meitupic.modularembellish.pen.view.MTXXGLSurfaceView;
import com.renvozo.mtxx.AppConstants;
import com.renvozo.mtxx.config.path.AppPaths;
import com.renvozo.mtxx.analytics.AnalyticsConfig;
import com.renvozo.util.BitmapUtil;
import com.renvozo.util.WindowUtils;
import com.renvozo.view.ChooseThumbView;

import java.util.HashSet;

@SuppressWarnings({ "WeakerAccess", "ConstantConditions" })
public class IMGMosaicActivity extends MTImageProcessActivity
		implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener,
		IMtPenCallback,
		OverlayHost,
		MaterialSelectionListener,
		MosaicPenFragment.MosaicPenListener {

	// The same tag is used to find a fragment restored after recreation and to add a new one, so
	// only one list fragment is attached.
	private static final String fragmentTag = MosaicPenFragment.class.getSimpleName();

	// Static, so the first-use hint appears once per process rather than once per activity
	// instance.
	private static boolean hasShownHint = false;

	// Maps slider events onto the GL pen and keeps size and position separately for paint and
	// eraser, so switching modes restores each mode's own size.
	private final class ThumbSizeListener implements ChooseThumbView.OnCheckedPositionListener {
		@Override
		public void onDragEnd() {
			glSurfaceView.hideCursor();
		}

		@Override
		public void onValueChanged(float size) {
			glSurfaceView.showCursor();
			glSurfaceView.setPenSize(size);
		}

		@Override
		public void onPositionChecked(int position) {
			glSurfaceView.showCursor();
			// The cursor size is position / 4, so positions 0..4 give 0, 0.25, 0.5, 0.75 and 1.0.
			glSurfaceView.setPenSize(position / 4.0f);
			boolean isPaint = modeGroup.getCheckedRadioButtonId() == Id.rbtn_paint;
			// The native scale is 0.34 × (position + 1); for example, position 2 gives 1.02. Any
			// position outside 0..4 keeps the 0.34 default.
			float penScale = 0.34f;
			switch (position) {
				case 0:
					penScale = 0.34f;
					break;
				case 1:
					penScale = 0.68f;
					break;
				case 2:
					penScale = 1.02f;
					break;
				case 3:
					penScale = 1.36f;
					break;
				case 4:
					penScale = 1.7f;
					break;
			}

			// The value is stored under whichever mode is checked at this moment, and
			// switchToPaint or onStickerSwitch restores it later.
			if (isPaint) {
				paintScale = penScale;
				paintPosition = position;
			} else {
				eraserScale = penScale;
				eraserPosition = position;
			}
			glSurfaceView.setMtPenSize(penScale);
		}
	}

	// These defaults match the slider positions: paint 0.68 is position 1 and eraser 1.36 is
	// position 3.
	private float paintScale = 0.68f;

	private float eraserScale = 1.36f;

	//画笔位置
	private int paintPosition = 1;

	//橡皮擦位置
	private int eraserPosition = 3;

	// The mode that initViews checks. onCategorySelected and onCheckedChanged keep it current.
	private int checkedModeId = Id.rbtn_paint;

	// The pen last passed to applyPen. It is null after switching to the eraser, and
	// onCancelDrawing uses it to tell material strokes from eraser strokes.
	MosaicPen currentPen = null;

	// Makes the apply analytics event fire only once per pen selection. onPenSelected resets it.
	boolean statSent = false;

	// Ids drawn with during this session, reported by confirmSave. colorIds is filled only for
	// material 10070130.
	HashSet<String> materialIds;
	HashSet<String> colorIds;

	MosaicPenFragment materialFragment;
	private AnimatedTextTip promptView;

	SlideAnimator panelAnimator;
	MTXXGLSurfaceView glSurfaceView;

	// Bound to this activity. It is also returned by getUiHandler and turns message 107 into
	// finish().
	final Handler handler = new ActivityHandler(this);
	// Holds a pen chosen before surfaceReady was set. It is volatile because onSurfaceChanged
	// reads it directly while a posted UI runnable applies it and clears it.
	volatile MosaicPen pendingPen;
	private volatile boolean surfaceReady;
	ImageView coverView;
	// True when the cached thumbnail became the cover, so setProcessedBitmap does not overwrite
	// it.
	private boolean hasCoverImage = false;
	private RadioGroup modeGroup;
	private View undoButton;

	private View redoButton;
	private ChooseThumbView sizeChooser;
	ImageView iconView;

	private void undo() {
		// The callback runs after the native undo and refreshes the enabled state of the undo/redo
		// buttons on the UI thread.
		glSurfaceView.undo(() -> postToUi(() -> onOpenMaterialCenter()));
	}

	private void applyPen(MosaicPen pen) {
		currentPen = pen;
		// A null pen in paint mode is skipped, so the surface keeps its previous brush. A null pen
		// in eraser mode, as sent by onStickerSwitch, is passed on to MosaicPenUtils with both
		// stored scales.
		if (!(pen == null && checkedModeId == Id.rbtn_paint)) {
			MosaicPenUtils.applyMosaicPen(pen,
					glSurfaceView,
					eraserScale,
					paintScale);
		}
	}

	private void loadThumbnail(MosaicPen pen) {
		Activity activity = getSafeActivity();
		if (activity == null) {
			return;
		}
		// 36dp converted to pixels (108 px at density 3). The thumbnail is decoded at this square
		// size.
		int dimension = (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						36,
						getResources().getDisplayMetrics());
		if (pen.isOnline()) {
			GlideHelper
					.with(activity)
					.load(pen.getSmallThumbnailPath())
                        .apply(new com.bumptech.glide.request.RequestOptions().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).placeholder(Drawable.bg_nothing).error(Drawable.bg_nothing)
					.override(dimension, dimension))
					.into(iconView);
		} else {
			GlideHelper.with(activity)
					.load("file:///android_asset/" + pen.getSmallThumbnailPath())
                        .apply(new com.bumptech.glide.request.RequestOptions().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).placeholder(Drawable.bg_nothing).error(Drawable.bg_nothing)
					.override(dimension, dimension))
					.into(iconView);
		}
	}

	@Override
	public ImageProcessProcedure createProcedure() {
		return new ImageProcessProcedure("美化-马赛克",
				AppConstants.EMBELLISH_MODULE,
				130,
				0,
				false);
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initViews() {
		// Progress stays visible until setProcessedBitmap calls setLoadingVisible(false).
		setLoadingVisible(true);
		promptView = new AnimatedTextTip<>(this, Id.state_prompt);
		// The first touch on the cover hides both the overlay and the cover image. Returning false
		// leaves the touch unconsumed by this listener.
		findViewById(Id.view_cover)
				.setOnTouchListener((view, event) -> {
					if (coverView.getVisibility() == View.VISIBLE) {
						coverView.setVisibility(View.GONE);
					}
					view.setVisibility(View.GONE);
					return false;
				});
		coverView = (ImageView) findViewById(Id.img_cover_view);
		// The cached thumbnail stands in for the image until the GL surface has drawn it.
		if (BitmapUtil.isValid(ImageProcessCache.thumbnail)) {
			coverView.setImageBitmap(ImageProcessCache.thumbnail);
			hasCoverImage = true;
		}

		glSurfaceView = (MTXXGLSurfaceView) findViewById(Id.gl_surface_view);
		glSurfaceView.setCursorEnabled(true);
		glSurfaceView.setBackgroundColor(247, 247, 247, 255);
		glSurfaceView.setCallback(this);
		sizeChooser = (ChooseThumbView) findViewById(Id.paint_widget);
		sizeChooser.setOnCheckedPositionListener(new ThumbSizeListener());
		// The slider starts at position 1, which matches the default paintPosition.
		sizeChooser.setmPosition(1);

		iconView = (ImageView) findViewById(Id.imgv_mosaic_icon);
		iconView.setOnClickListener(this);

		panelAnimator = new SlideAnimator();
		View listPanelWrapper = findViewById(Id.fl_fragment_mosaic_list);
		listPanelWrapper.setVisibility(View.INVISIBLE);
		panelAnimator.setTargetViews(
				new View[]{listPanelWrapper});
		panelAnimator.setTranslateViews(new View[]{
				sizeChooser,
				iconView,
				findViewById(Id.ll_buttons_container2)
		});
		// The offset needs laid-out views, so it is computed in a post. It is divider top − icon
		// bottom − 5dp, floored at 0; for example, 600 − 520 − 15 = 65 px. The translated views
		// are then placed to match the current shown state.
		iconView.post(() -> {
			// 面板偏移为分隔线与图标之间的距离
			panelAnimator.setOffset(Math.max(findViewById(Id.divider).getTop()
					- iconView.getBottom() - DensityUtils.dip2px(5.0F), 0));
			panelAnimator.reset();
			if (panelAnimator.isShown()) {
				for (View view : panelAnimator.getTranslateViews()) {
					view.setTranslationY(panelAnimator.getOffset());
				}
			} else {
				for (View view : panelAnimator.getTranslateViews()) {
					view.setTranslationY(0.0F);
				}
			}
		});

		findViewById(Id.v_bc)
				.addOnLayoutChangeListener(
						(view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
							// The offset is recomputed only when the bottom really moves after a
							// first layout. An oldBottom of 0 marks the initial pass.
							if (view.getHeight() != 0 && oldBottom != 0 && bottom != oldBottom) {
								iconView.post(() -> panelAnimator.setOffset(Math.max(
										findViewById(Id.divider).getTop()
												- iconView.getBottom() - DensityUtils.dip2px(5.0F), 0)));
							}
						});
		modeGroup = (RadioGroup) findViewById(Id.rg_layout);
		modeGroup.setOnCheckedChangeListener(this);
		modeGroup.check(checkedModeId);

		undoButton = findViewById(Id.btn_undo);
		undoButton.setOnClickListener(this);
		// Both buttons stay disabled until onOpenMaterialCenter reads the surface's history after
		// a stroke, undo or redo.
		undoButton.setEnabled(false);

		redoButton = findViewById(Id.btn_redo);
		redoButton.setOnClickListener(this);
		redoButton.setEnabled(false);

		findViewById(Id.btn_ok).setOnClickListener(this);
		findViewById(Id.btn_cancel).setOnClickListener(this);
	}

	private void initNdk() {
		// Initialises the native pen engine with the data directory plus a trailing slash.
		// onCreate runs it before the layout holding the GL surface is inflated.
		MagicPenJNIConfig
				.instance()
				.ndkInit(this, AppPaths.getDataDir() + "/");
	}

	private void initMaterialSets() {
		materialIds = new HashSet<>();
		materialIds.clear();
		colorIds = new HashSet<>();
		colorIds.clear();
	}

	private void initFragment() {
		FragmentManager fm = getSupportFragmentManager();
		// A fragment restored by the FragmentManager is reused as is. Only a newly created one
		// gets promptView and is added with commitAllowingStateLoss, which does not throw if state
		// was already saved.
		materialFragment = (MosaicPenFragment) fm.findFragmentByTag(fragmentTag);
		if (materialFragment == null) {
			materialFragment = (MosaicPenFragment) MosaicPenFragment.newInstance();
			//noinspection unchecked
			materialFragment.viewModel.messageView = promptView;
			fm.beginTransaction()
					.replace(Id.fl_fragment_mosaic_list,
							materialFragment,
							fragmentTag)
					.commitAllowingStateLoss();

		}
	}

	public boolean isAutoCloseActivity() {
		return true;
	}

	private void confirmSave() {
		ModuleLauncher.reportAppsFlyerEvent(this, "mh_mosaicyes");
		if (isFromThirdBeautyPlus()) {
			EventLogger.onEvent(AnalyticsConfig.MOSAIC_CONFIRM_THIRD);
		} else {
			EventLogger.onEvent(AnalyticsConfig.MOSAIC_CONFIRM);
		}
		if (materialIds != null && !materialIds.isEmpty()) {
			for (String mid : materialIds) {
				if (!TextUtils.isEmpty(mid)) {
					if (isFromThirdBeautyPlus()) {
						EventLogger.logEvent(AnalyticsConfig.MOSAIC_MATERIAL_SAVE_THIRD, "马赛克", mid);
					} else {
						EventLogger.logEvent(AnalyticsConfig.MOSAIC_MATERIAL_SAVE, "马赛克", mid);
					}
					// For material 10070130, every colour id recorded by onCancelDrawing is logged
					// as well.
					if (mid.equals(String.valueOf(10070130L))) {
						for (String colorId : colorIds) {
							if (isFromThirdBeautyPlus()) {
								EventLogger.logEvent(AnalyticsConfig.MOSAIC_MATERIAL_SAVE_THIRD, "颜色", colorId);
							} else {
								EventLogger.logEvent(AnalyticsConfig.MOSAIC_MATERIAL_SAVE, "颜色", colorId);
							}
						}
					}
				}
			}
		}
		//如果没有操作过，直接返回
		if (!glSurfaceView.getIsOperated()) {
			finish();
			return;
		}
		// The selection is read on the UI thread before the async work, so the background task
		// uses this snapshot.
		MosaicPen selectedPen = (MosaicPen) materialFragment.getPresenter()
				.getSelectedMaterial();
		// The surface hands back its bitmap, progress is shown on the UI thread, and the pipeline
		// write runs on TaskExecutor. The finally block hides progress and sends message 107 after
		// 10 ms whether or not the write threw, so the activity finishes either way.
		glSurfaceView.save2NativeBitmap(bitmap -> {
			postToUi(() -> showProgress(true));
			TaskExecutor.getInstance().execute(() -> {
				try {
					if (procedure != null) {
						// The pipeline is moved to PROCESSED and the bitmap replaces its image.
						// The selected pen's topic scheme is attached as extra data before the
						// result intent is built.
						procedure.mProcessPipeline.pipeline_to_state__fast(ImageState.PROCESSED)
								.pipeline_replace(bitmap, null);
						if (selectedPen != null) {
							Bundle bundle = new Bundle(1);
							bundle.putParcelable("image_process_extra__material",
									new TopicEntity().processTopicScheme(selectedPen.getTopicScheme()));
							procedure.appendExtraData(bundle);
						}
						buildResultIntent();
					}
				} catch (Exception ex) {
					Debug.e("IMGMosaicActivity", ex);
				} finally {
					postToUi(() -> {
						showProgress(false);
						handler.sendEmptyMessageDelayed(107, 10L);
					});
				}
			});
		});
	}


	final void showFirstHint() {

		if (!hasShownHint) {
			hasShownHint = true;
			showTip(getString(Strings.meitu_mosaic__user_hint), 0);
		}
	}

	// Only refreshes the undo/redo buttons from the surface's history. It is called after undo,
	// redo and each ended stroke.
	final void onOpenMaterialCenter() {
		undoButton.setEnabled(glSurfaceView.isCanUndo());
		redoButton.setEnabled(glSurfaceView.isCanRedo());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (promptView != null) {
			promptView.destroy();
		}
		// Clears the static cached thumbnail so a later instance does not show it as its cover.
		ImageProcessCache.thumbnail = null;
	}

	@Override
	public boolean shouldConfirmExit() {
		// Asks for confirmation only when the surface exists and has been drawn on.
		return !(glSurfaceView == null || !glSurfaceView.getIsOperated());
	}

	@Override
	protected void onBeforeBack() {
		super.onBeforeBack();
		if (isFromThirdBeautyPlus()) {
			EventLogger.onEvent(AnalyticsConfig.MOSAIC_CANCEL_THIRD);
		} else {
			EventLogger.onEvent(AnalyticsConfig.MOSAIC_CANCEL);
		}
	}


	// Eraser mode hides the list panel, restores the eraser size and applies a null pen, which
	// also sets currentPen to null.
	private void onStickerSwitch() {
		if (panelAnimator.isShown()) {
			panelAnimator.hide();
		}
		sizeChooser.setmPosition(eraserPosition);
		glSurfaceView.setPenSize(eraserPosition / 4.0f);
		applyPen(null);
	}

	// Paint mode restores the paint size and re-applies the pen currently selected in the
	// fragment.
	private void switchToPaint() {
		sizeChooser.setmPosition(paintPosition);
		glSurfaceView.setPenSize(paintPosition / 4.0f);
		applyPen((MosaicPen) materialFragment.getPresenter()
				.getSelectedMaterial());
	}

	@Override
	public void onCancelScrawlOperate() {
		Debug.d("IMGMosaicActivity", "onCancelScrawlOperate");
		postToUi(() -> glSurfaceView.hideCursor());
	}

	// Refreshes undo/redo and records the current pen's material id, or the eraser label when
	// there is no pen. For material 10070130 it also records the fragment's colour, and it sends
	// the apply event once per selection.
	@Override
	public void onCancelDrawing() {
		Debug.d("IMGMosaicActivity", "onCancelDrawing");
		postToUi(() -> {
			onOpenMaterialCenter();
			if (currentPen != null) {
				String materialId = currentPen.getMaterialId() + "";
				if (!materialIds.contains(materialId)) {
					materialIds.add(materialId);
				}
				if (currentPen.getMaterialId() == 10070130L && materialFragment != null) {
					String colorId = materialFragment.getColorHex();
					if (!TextUtils.isEmpty(colorId) && !colorIds.contains(colorId)) {
						colorIds.add(colorId);
					}
				}
				if (!statSent) {
					EventLogger.logEvent(AnalyticsConfig.MOSAIC_MATERIAL_APPLY, "素材ID", materialId);
					statSent = true;
				}
			} else if (!materialIds.contains("橡皮擦")) {
				materialIds.add("橡皮擦");
			}
			glSurfaceView.hideCursor();
		});
	}

	@Override
	public void onTouchBegan() {
		Debug.d("IMGMosaicActivity", "onTouchBegan");
		panelAnimator.hide();
		glSurfaceView.showCursor();
	}


	@Override
	public void onCategorySelected(long functionCode) {
		Debug.d("IMGMosaicActivity", "### Function code: " + functionCode);
		final int modeId = resolveModeId(functionCode);
		if (modeId != -1) {
			checkedModeId = modeId;
			if (modeGroup != null) {
				modeGroup.check(modeId);
			}
		}
	}

	// Both 0 and 103 map to paint. Any other code returns -1, and onCategorySelected then leaves
	// the mode unchanged.
	private int resolveModeId(long functionCode) {
		if (functionCode == 0L) {
			return Id.rbtn_paint;
		} else if (functionCode == 103L) {
			return Id.rbtn_paint;
		}
		return -1;
	}

	@Override
	public void setLoadingVisible(boolean isFirstTime) {
		runOnUiThread(() -> showProgress(isFirstTime));
	}

	@Override
	public void showLoading(boolean show, @Nullable String message) {
		showProgressWithMessage(show, message);
	}

	@Override
	public void showLoadingDelayed(long delayInMs) {
		showProgressAfterDelay(delayInMs);
	}

	@Override
	public void hideOverlay(long delayInMs) {
		// Hides progress after the given delay through the activity handler.
		handler.postDelayed(() -> showProgress(false), delayInMs);
	}

	public void selectFunctionAsync(long functionCode) {
		runOnUiThread(() -> onCategorySelected(functionCode));
	}

	public void notifyMaterialId(long delayId) {
		synchronized (this) {
		}
	}

	@Override
	protected void setProcessedBitmap(Bitmap bitmap) {
		super.setProcessedBitmap(bitmap);
		// Falls back to the processed image as cover only when no cached thumbnail was set. The
		// surface then receives the image, the fragment adapters refresh, and loading is hidden.
		if (!hasCoverImage && procedure != null && BitmapUtils.isValid(
				procedure.getProcessedImage())) {
			coverView.setImageBitmap(procedure.getProcessedImage().getImage());
		}
		glSurfaceView.setBackgroundImage(procedure);
		materialFragment.getPresenter().notifyAdaptersChanged();
		setLoadingVisible(false);
	}

	public void onImageSaved(boolean altered, @Nullable String path) {
	}

	@Override
	public Handler getUiHandler() {
		return handler;
	}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == Id.btn_ok) {
			// A 400 ms guard against double taps. The button is disabled while confirmSave starts
			// its work.
			if (isFastClick(400L)) {
				return;
			}
			if (v.isEnabled()) {
				v.setEnabled(false);
				confirmSave();
				v.setEnabled(true);
			}
		} else if (id == Id.btn_cancel) {
			// When tryShowExitDialog returns false, no dialog is shown and the activity exits
			// directly.
			if (!tryShowExitDialog()) {
				onExitConfirmed();
			}
		} else if (id == Id.imgv_mosaic_icon) {
			if (isFastClick(400L)) {
				return;
			}
			panelAnimator.toggle();
		} else if (id == Id.btn_undo) {
			undo();
		} else if (id == Id.btn_redo) {
			redo();
		}
	}

	private void redo() {
		glSurfaceView.redo(() -> postToUi(() -> onOpenMaterialCenter()));
	}

	@Override
	public void onPenSelected(MosaicPen MosaicPen) {
		Debug.d("IMGMosaicActivity", "onApplyMosaic");
		// Choosing a pen forces paint mode. Checking the button fires onCheckedChanged, which
		// re-applies the selection.
		if (modeGroup.getCheckedRadioButtonId() != Id.rbtn_paint) {
			RadioButton viewById = (RadioButton) modeGroup.findViewById(Id.rbtn_paint);
			viewById.setChecked(true);
		}
		loadThumbnail(MosaicPen);
		statSent = false;
		// Until onSurfaceChanged has set surfaceReady, the pen is held in pendingPen.
		if (surfaceReady) {
			applyPen(MosaicPen);
		} else {
			pendingPen = MosaicPen;
		}
	}


	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Paint mode pauses the fragment and the eraser resumes it, through setPaused(true) and
		// setPaused(false).
		checkedModeId = checkedId;
		if (checkedId == Id.rbtn_paint) {
			switchToPaint();
			materialFragment.setPaused(true);
			// 彩色马赛克需要同步当前颜色
			if (currentPen != null &&
					currentPen.getMaterialId() == 10070130L &&
					materialFragment != null) {
				materialFragment.notifyColorChanged();
			}
		} else if (checkedId == Id.rbtn_eraser) {
			onStickerSwitch();
			materialFragment.setPaused(false);
		}
	}

	@Override
	public void onSelectionCleared() {
		if (panelAnimator != null) {
			panelAnimator.toggle();
		}
	}

	@Override
	public void onColorChanged(int argb) {
		glSurfaceView.setMtPenColor(Color.red(argb),
				Color.green(argb),
				Color.blue(argb),
				Color.alpha(argb));
		// White brings back the selected pen's thumbnail as the icon; any other colour is shown as
		// a solid swatch.
		if (argb == Color.WHITE) {
			if (materialFragment != null) {
				MosaicPen selected = (MosaicPen) materialFragment.getPresenter()
						.getSelectedMaterial();
				if (selected != null) {
					loadThumbnail(selected);
				}
			}
		} else {
			iconView.setImageDrawable(new ColorDrawable(argb));
		}
	}

	@Override
	public void onSurfaceCreated() {
		Debug.d("IMGMosaicActivity", "onSurfaceCreated");
		postToUi(() -> showFirstHint());
	}

	@Override
	public void onSurfaceChanged() {
		Debug.d("IMGMosaicActivity", "onSurfaceChanged");
		// A pen chosen before the surface was ready is applied on the UI thread and then cleared.
		surfaceReady = true;
		if (pendingPen != null) {
			postToUi(() -> {
				applyPen(pendingPen);
				pendingPen = null;
			});
		}
	}

	@Override
	public void onExitConfirmed() {
		if (isFastClick(400L)) {
			return;
		}
		// After the fast-click guard, logs the cancel event and finishes.
		onBeforeBack();
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initNdk();
		setContentView(Layout.meitu_mosaic__activity_mosaic);
		WindowUtils.hideSystemUi(getWindow().getDecorView());
		initViews();
		initMaterialSets();
		initFragment();
	}

	@Override
	protected void onResume() {
		super.onResume();
		glSurfaceView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A finishing activity releases its GL resources; otherwise the surface only calls
		// renderPen.
		if (isFinishing()) {
			if (glSurfaceView != null) {
				glSurfaceView.releaseGL();
			}
		} else {
			if (glSurfaceView != null) {
				glSurfaceView.renderPen();
			}
		}
	}

	private static class ActivityHandler
			extends com.renvozo.library.uxkit.util.handler.ActivityHandler<IMGMosaicActivity> {
		public ActivityHandler(IMGMosaicActivity activity) {
			super(activity);
		}

		@Override
		protected void onMessage(IMGMosaicActivity activity, Message msg) {
			// 107 is the finish message from confirmSave. MESSAGE_WHAT shows the online-missing
			// text when arg1 > 0 and the built-in-missing text otherwise.
			if (msg.what == 107) {
				activity.finish();
			} else if (msg.what == MaterialBaseFragment.MESSAGE_WHAT) {
				if (activity.promptView != null) {
					activity.promptView.showText(msg.arg1 > 0 ?
							Strings
									.material_online_missed :
							Strings.material_inline_missed);
				}
			}
		}
	}
}
