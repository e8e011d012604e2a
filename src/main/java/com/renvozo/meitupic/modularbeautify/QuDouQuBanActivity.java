/*
 * Removes spots and acne from a photo, either automatically for a detected face through the image
 * pipeline or manually from a mask the user paints on MagnifierView. Two mode radios switch
 * between an auto panel with a one-key switch and a manual panel with a brush-size chooser. When
 * there are several faces, a MaskFaceView overlay lets the user pick which face the switch
 * controls, and each face's on/off state is kept in a map and replayed on every auto run. Each
 * pipeline step runs inside a BaseDialog's execute2, whose non-null dialog field acts as the busy
 * flag, and reports back by sending WHAT_CHANGEBITMAP to UiHandler, which reloads the view and the
 * undo buttons. Views are bound before listeners are installed, and the starting mode is picked by
 * a message posted to the handler from onCreate.
 */
package com.renvozo.meitupic.modularbeautify;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.SwitchCompat;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvozo.analytics.EventLogger;
import com.renvozo.app.metadata.BuiltinParamsCache;
import com.renvozo.app.metadata.PipelineKey;
import com.renvozo.core.parse.MteDict;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.debugpanel.ImageProcessCache;
import com.renvozo.image_process.BitmapCache;
import com.renvozo.image_process.BitmapUtils;
import com.renvozo.image_process.ImageProcessPipeline;
import com.renvozo.image_process.ImageProcessProcedure;
import com.renvozo.image_process.types.ImageState;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.bitmap.BitmapUtil;
import com.renvozo.library.util.ui.toast.ToastUtil;
import com.renvozo.library.uxkit.util.handler.ActivityHandler;
import com.renvozo.library.uxkit.widget.BaseDialog;
import com.renvozo.meitupic.framework.activity.MTImageProcessActivity;
import com.renvozo.meitupic.framework.common.HelpLauncher;
import com.renvozo.mtxx.AppConstants;
import com.renvozo.mtxx.analytics.AnalyticsConfig;
import com.renvozo.view.ChooseThumbView;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** 祛斑祛痘 */
public class QuDouQuBanActivity extends MTImageProcessActivity implements View.OnClickListener, MagnifierView.QuDouListener,
		MaskFaceView.FaceSelectListener {
	private TextView nameText;
	private ChooseThumbView penSizeChooser;
	private View undoButton;
	private View contrastButton;
	/**
	 * Shows currentBitmap, takes brush input and reports each painted mask through onMaskUpdated;
	 * it is nulled in onDestroy.
	 */
	MagnifierView magnifierView;

	/**
	 * Built-in parameter set loaded in onCreate; the auto procedure reads its "自动" sub-dictionary
	 * and does nothing while this is null.
	 */
	private MteDict mteDict;
	/**
	 * Non-null only while a background task runs; isBusy reads it as the busy flag, and every task
	 * clears it in its finally block.
	 */
	private BaseDialog processingDialog;
	/**
	 * Image currently shown and edited; replaced after each pipeline step or undo, and recycled in
	 * onDestroy.
	 */
	private Bitmap currentBitmap;
	/**
	 * Set when the cached thumbnail was used at start, so setProcessedBitmap then keeps that image
	 * instead of the pipeline's.
	 */
	private boolean hasPresetImage;
	private boolean hasCustomPreview = false;
	/**
	 * True between a request to show the original and its release; a late Glide result is dropped
	 * once this turns false.
	 */
	private boolean previewRequested = false;
	private boolean isConfirming = false;
	/**
	 * Set by tryFinish so repeated cancel or back presses finish only once; cleared again in
	 * onResume.
	 */
	private boolean isExiting = false;

	private MaskFaceView faceMaskView;
	private RelativeLayout seniorMaskLayout;
	private ImageView chooseFaceButton;
	/**
	 * The first switch into auto mode runs face detection; later switches only update the
	 * choose-face button.
	 */
	private boolean firstAutoRun = true;

	// 拦截操作面板上的触摸事件
	private View.OnTouchListener touchListener = (v, event) -> true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// afterCreate has to bind the views before onOpenMaterialCenter and onStickerSwitch use
		// them, and initMode comes last so the posted radio check reaches an installed listener.
		super.onCreate(savedInstanceState);
		mteDict = BuiltinParamsCache.getParams("美容-祛斑祛痘");
		setContentView(R.layout.meitu_acne__activity_beauty_qudou);

		com.renvozo.util.SystemUiUtil.setupDecorView(getWindow().getDecorView());

		afterCreate();
		onOpenMaterialCenter();
		onStickerSwitch();
		initMode();
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the exit flag so isBusy stops blocking new tasks once the screen is back in the
        // foreground.
        isExiting = false;
    }

    private RadioGroup modeRadioGroup;

	SwitchCompat oneKeySwitch;

	private ViewGroup manualLayout;
	private ViewGroup autoLayout;

	/**
	 * Every task starter and tryFinish check this, so taps that arrive while work, confirmation or
	 * exit is under way are ignored.
	 */
	private boolean isBusy() {
		return isFinishing() || processingDialog != null || isConfirming || isExiting;
	}

	private void tryFinish() {
		if (!isBusy()) {
			isExiting = true;
			finish();
		}
	}

	private boolean autoModeStarted;
	private int selectedFaceIndex = 0;
	private int faceCount = 0;
	/**
	 * Maps a face index to whether auto removal is on for that face; reapplyFaceStates replays the
	 * true entries.
	 */
	private HashMap<Integer, Boolean> faceSpotStates;

	/**
	 * A single reused instance: setIndex re-aims it at another face and returns itself for
	 * chaining, so runs that share it must not overlap.
	 */
	private class SpotRemoveProcedure implements ImageProcessProcedure.PipelineCallback {
		int index = 0;

		SpotRemoveProcedure setIndex(int i) {
			this.index = i;
			return this;
		}

		@Override
		public void onPipelineReady(ImageProcessPipeline pipeLine) {
			if (pipeLine == null || mteDict == null) {
				return;
			}

			pipeLine.pipeline_autoRemoveSpots(mteDict.dictForKey("自动"), index);
		}
	}

	/**
	 * The -1 sizes act as an "unset" marker; the callback skips the pipeline call until setSource
	 * has supplied real values and a valid bitmap.
	 */
	private class ManualSpotProcedure implements ImageProcessProcedure.PipelineCallback {
		Bitmap sourceBitmap = null;
		int spotWidth = -1;
		int spotHeight = -1;

		ManualSpotProcedure setSource(final Bitmap source, int spotWidth, int spotHeight) {
			this.sourceBitmap = source;
			this.spotWidth = spotWidth;
			this.spotHeight = spotHeight;
			return this;
		}

		@Override
		public void onPipelineReady(ImageProcessPipeline pipeLine) {
			if (pipeLine == null || !BitmapUtil.isBitmapValid(sourceBitmap) || spotWidth == -1 || spotHeight == -1) {
				return;
			}

			pipeLine.pipeline_manualRemoveSpots(sourceBitmap, spotWidth, spotHeight);
		}
	}

	private SpotRemoveProcedure autoSpotProcedure = new SpotRemoveProcedure();
	private ManualSpotProcedure manualSpotProcedure = new ManualSpotProcedure();

	private long lastFailToastTime = 0;
	/**
	 * Minimum gap between two "auto failed" toasts: a toast at 0 ms and a retry at 2000 ms shows
	 * nothing, while a retry at 4000 ms shows it again.
	 */
	public long autoFailThresholdMs = 3500;

	private boolean hasDetectedFace() {
		return FaceInfoManager.getInstance().getFaceCount() >= 1;
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id == R.id.btn_ok) {
            applyAndFinish();
        } else if (id == R.id.btn_cancel) {
            tryFinish();
            EventLogger.onEvent(AnalyticsConfig.BEAUTY_ACNE_CANCEL);
        } else if (id == R.id.btn_help) {
            showHelp();
        } else if (id == R.id.btn_undo) {
            undo();
        } else if (id == R.id.btn_choose_face) {
            // 多人脸时显示人脸选择蒙层
            EventLogger.logEvent(AnalyticsConfig.CHOOSE_FACE_CLICK, "分类", "祛斑祛痘");
            autoDetectFaces();
        } else if (v.getId() == R.id.btn_close) {
            seniorMaskLayout.setVisibility(View.GONE);
            chooseFaceButton.setVisibility(View.VISIBLE);
            FaceInfoManager.getInstance().setFaceIndex(0);
            if (!autoModeStarted) {
                switchToAuto();
            }
        }
    }

	/**
	 * Returns early when there is no face data. When there is no valid bitmap and more than one
	 * face, it restores the button and unchecks the switch on a later pass of the handler. When
	 * there is a valid bitmap, it sizes the face data to the bitmap and caches landmarks. Only
	 * when there are several faces does it reset the view and open the selection overlay.
	 */
	private void autoDetectFaces() {
		chooseFaceButton.setVisibility(View.GONE);
		FaceData faceData = FaceInfoManager.getInstance().getFaceData();
		if (faceData == null) {
			return;
		} else if (!BitmapUtil.isBitmapValid(currentBitmap) && faceData.getFaceCount() > 1) {
			chooseFaceButton.setVisibility(View.VISIBLE);
			uiHandler.post(() -> oneKeySwitch.setChecked(false));
			return;
		}
		Bitmap bitmap = currentBitmap;
		if (BitmapUtil.isBitmapValid(bitmap)) {
			final int width = BitmapUtil.isBitmapValid(bitmap) ? bitmap.getWidth() : 1;
			final int height = BitmapUtil.isBitmapValid(bitmap) ? bitmap.getHeight() : 1;
			faceCount = faceData.getFaceCount();
			FaceInfoManager.getInstance().setFaceDataWithSize(faceData, width, height);
			FaceInfoManager.getInstance().cacheAllLandmarks();
			if (faceCount > 1) {
				magnifierView.setIsMultiFace(true);
				magnifierView.setmIsFirstEnter(false);
				magnifierView.resetDisplay(false, true, 0);
				magnifierView.invalidate();
				// Keys are face indices, so MaskFaceView hands the same index back through
				// onFaceSelected; a face whose rect is null gets no entry.
				SparseArray map = new SparseArray();
				int i = 0;
				RectF rectF;
				while (i < faceCount) {
					rectF = FaceInfoManager.getInstance().getFaceRect(i);
					if (rectF != null) {
						map.put(i, magnifierView.mapRectToView(rectF));
					}
					i++;
				}
				faceMaskView.setFaceMap(map);
				seniorMaskLayout.setVisibility(View.VISIBLE);
				faceMaskView.invalidate();
			}
		}
	}

	/**
	 * Zooms the view to the stored rect of the chosen face.
	 */
	private void showFaceRegion(int selectFaceIndex) {
		RectF mRect = FaceInfoManager.getInstance().getFaceRect(selectFaceIndex);
		magnifierView.zoomToFace(mRect);
		magnifierView.invalidate();
	}

    /**
     * WHAT_CHANGEPEN reloads the bitmap with the true flag; WHAT_CHANGEBITMAP reloads it with
     * false and refreshes the undo and contrast buttons; WHAT_ONKEY_SELECT checks radio_two, which
     * starts manual mode.
     */
    private static final class UiHandler extends ActivityHandler<QuDouQuBanActivity> {
        //msg type
        private static final int WHAT_CHANGEPEN = 0;
        private static final int WHAT_CHANGEBITMAP = 1;
        private static final int WHAT_ONKEY_SELECT = 2;

        public UiHandler(QuDouQuBanActivity activity) {
            super(activity);
        }

        @Override
        protected void onMessage(QuDouQuBanActivity activity, Message msg) {
            switch (msg.what) {
                case WHAT_CHANGEPEN:
                    activity.magnifierView.loadBitmap(activity.currentBitmap, true);
                    activity.magnifierView.invalidate();
                    break;
                case WHAT_CHANGEBITMAP:
                    activity.magnifierView.loadBitmap(activity.currentBitmap, false);
                    activity.magnifierView.invalidate();
                    activity.updateUndoButtons();
                    break;
                case WHAT_ONKEY_SELECT:
                    activity.modeRadioGroup.check(R.id.radio_two);
                    break;
                default:
                    break;
            }
        }
    }

    private Handler uiHandler = new UiHandler(this);

	private void afterCreate() {
		nameText = (TextView) findViewById(R.id.txt_name);
		magnifierView = (MagnifierView) findViewById(R.id.imageview_qudou);
		penSizeChooser = (ChooseThumbView) findViewById(R.id.sb_penSize);
		undoButton = findViewById(R.id.btn_undo);

		// 人脸选择蒙层
		faceMaskView = (MaskFaceView) findViewById(R.id.v3_beauty_makeup_face_mask_view);
		faceMaskView.setSelectFaceListener(this);
		seniorMaskLayout = (RelativeLayout) findViewById(R.id.v3_beauty_senior_mask_rl);
		chooseFaceButton = (ImageView) findViewById(R.id.btn_choose_face);
		chooseFaceButton.setOnClickListener(this);

		findViewById(R.id.btn_close).setOnClickListener(this);

		ViewStub vs = (ViewStub) findViewById(R.id.layout_bottom_operation_two_tab);
		// The radio group, switch and both panels are looked up only after this stub is inflated.
		vs.inflate();

		modeRadioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		oneKeySwitch = (SwitchCompat) findViewById(R.id.tglbtn_yijianqudou);
		manualLayout = (ViewGroup) findViewById(R.id.layout_manual);
		autoLayout = (ViewGroup) findViewById(R.id.layout_auto);

		contrastButton = findViewById(R.id.pic_contrast);
	}

	@Override
	protected void setProcessedBitmap(Bitmap processedBitmap) {
		super.setProcessedBitmap(processedBitmap);
		// Without a cached thumbnail, the pipeline's processed image becomes the working bitmap.
		// The display region is recomputed in a post, after the view has taken the new image.
		if (!hasPresetImage && procedure != null && BitmapUtils.isValid(procedure.getProcessedImage())) {
			currentBitmap = procedure.getProcessedImage().getImage();
			magnifierView.loadBitmap(currentBitmap, true);
			// 按新图重新计算显示区域
			magnifierView.post(() -> {
				magnifierView.onSizeChanged(magnifierView.getWidth(), magnifierView.getHeight(), 0, 0);
				magnifierView.invalidate();
			});
        }
        procedure.mProcessPipeline.setPiplineTag();
    }

	private OperateMode operateMode;
	private boolean hintShown = false;

	/** 初始化数据和图片显示 */
	private void onOpenMaterialCenter() {
		// 初始化variable
		faceSpotStates = new HashMap<>();
		//内存缓存存在时使用缓存图
		if (com.renvozo.util.BitmapUtil.isBitmapValid(ImageProcessCache.thumbnail)) {
			currentBitmap = ImageProcessCache.thumbnail;
			hasPresetImage = true;
		}
		if (BitmapUtil.isBitmapValid(currentBitmap)) {
			magnifierView.loadBitmap(currentBitmap, true);
		}
		nameText.setText(getResources().getString(R.string.meitu_acne__main_qudou_size));

		// Position 0 gives a 12 px brush (12 + 0 × 12), and the chooser is moved to match.
		this.applyPenSize(0);
		this.penSizeChooser.setmPosition(0);
		updateUndoButtons();
	}

	/** 设置各控件的监听 */
	private void onStickerSwitch() {
		undoButton.setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_help).setOnClickListener(this);

		penSizeChooser.setOnCheckedPositionListener(new BrushSizeListener());

		magnifierView.setOnQuDouListener(this);
		magnifierView.setLongPressCallback(new MagnifierListener.MagnifierCallback() {
			@Override
			public void onLongPress4() {
				// Holding on the image shows the original only in auto mode; in manual mode long
				// presses are left to painting.
				if (operateMode == OperateMode.AUTO) {
					if (contrastButton != null) {
						contrastButton.setPressed(true);
					}
					loadPreview(true);
				}
			}

			@Override
			public void onTouchEnd() {
				// Restores the image only if the original is being shown or requested, so a touch end
				// without a long press does not reload the bitmap.
				if (operateMode == OperateMode.AUTO && (hasCustomPreview || previewRequested)) {
					if (contrastButton != null) {
						contrastButton.setPressed(false);
					}
					loadPreview(false);
				}
			}
		});
		contrastButton.setOnTouchListener(new PressTouchListener());
		if (modeRadioGroup != null) {
			modeRadioGroup.setOnCheckedChangeListener(modeChangeListener);
		}

		oneKeySwitch.setOnCheckedChangeListener(checkChangeListener);
		// Both panels swallow every touch so it cannot reach the views beneath them.
		autoLayout.setOnTouchListener(touchListener);
		manualLayout.setOnTouchListener(touchListener);
	}

	// 手动祛痘或撤销引起的取消勾选不重新处理
	CompoundButton.OnCheckedChangeListener checkChangeListener = (buttonView, isChecked) -> {
		// ignoreCheckChange is one-shot and is cleared after every callback. Checking the switch
		// runs auto removal, and unchecking it runs undo.
		if (!this.manualResultPending && !this.ignoreCheckChange) {
			runRemoveSpotsTask(isChecked);
		}
		this.ignoreCheckChange = false;
	};

    private RadioGroup.OnCheckedChangeListener modeChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            RadioButton button = (RadioButton) group.findViewById(checkedId);
            // The group also reports the button that lost its check; only the newly checked one is
            // handled.
            if (button != null && !button.isChecked()) {
                return;
            }
            if (checkedId == R.id.radio_one) {
                // Auto mode needs at least one detected face; otherwise it shows a throttled toast
                // and bounces back to manual.
                if (!hasDetectedFace()) {
                    // 没有人脸。不切换到自动
                    long now = System.currentTimeMillis();
                    if (now - lastFailToastTime > autoFailThresholdMs) {
                        ToastUtil.show(BaseApplication.getApplication(), getString(R.string.meitu_beauty__auto_fail));
                        lastFailToastTime = now;
                    }
                    group.check(R.id.radio_two);
                    chooseFaceButton.setVisibility(View.GONE);
                    return;
                }


                //第一次自动，触发人脸检测
                if (firstAutoRun) {
                    autoDetectFaces();
                    firstAutoRun = false;
                } else {
                    FaceData mFaceData = FaceInfoManager.getInstance().getFaceData();
                    if (mFaceData == null) {
                        chooseFaceButton.setVisibility(View.GONE);
                        return;
                    }
                    faceCount = mFaceData.getFaceCount();
                    if (faceCount > 1) {
                        chooseFaceButton.setVisibility(View.VISIBLE);
                    } else {
                        chooseFaceButton.setVisibility(View.GONE);
                    }
                }

                operateMode = OperateMode.AUTO;

                magnifierView.setOperateEnable(false);
                manualLayout.setVisibility(View.GONE);
                autoLayout.setVisibility(View.VISIBLE);

                // When a manual result is pending, the uncheck below runs while the flag is still
                // true, so the switch listener skips reprocessing; the flag is cleared only
                // afterwards.
                if (!autoModeStarted && seniorMaskLayout.getVisibility() == View.GONE) {
                    switchToAuto();
                } else {
                    oneKeySwitch.setEnabled(true);
                    if (manualResultPending) {
                        oneKeySwitch.setChecked(false);
                        manualResultPending = false;
                    }
                }
            } else if (checkedId == R.id.radio_two) {
                chooseFaceButton.setVisibility(View.GONE);
                switchToManual();
            }
        }
    };

    private void initMode() {
		if (modeRadioGroup != null) {
            // Posting defers the radio check until the handler runs after onCreate returns, when
            // all listeners are in place.
            Message message = uiHandler.obtainMessage(UiHandler.WHAT_ONKEY_SELECT);
            uiHandler.sendMessage(message);
		} else {
			switchToManual();
		}
	}

    private void switchToManual() {
		// The manual-mode hint toast is shown at most once per screen.
		if (!hintShown) {
			this.toastOnUIThread(getString(R.string.meitu_acne__can_be_qu_dou_ban), 0);
			hintShown = true;
		}
		operateMode = OperateMode.MANUAL;

		magnifierView.setOperateEnable(true);
		autoLayout.setVisibility(View.GONE);
		manualLayout.setVisibility(View.VISIBLE);
	}

    @Override
    public void onFaceSelected(int faceId, MaskFaceView.FaceType type) {
		if (!autoModeStarted) {
			selectedFaceIndex = faceId;
			autoModeStarted = true;
			oneKeySwitch.setChecked(true);
		}

		FaceInfoManager.getInstance().setFaceIndex(faceId);
		if (faceSpotStates.get(faceId) == null) {
			faceSpotStates.put(faceId, false);
		}
		faceSpotStates.put(selectedFaceIndex, oneKeySwitch.isChecked());
		boolean faceState = faceSpotStates.get(faceId);
		oneKeySwitch.setChecked(faceState);
		selectedFaceIndex = faceId;
		seniorMaskLayout.setVisibility(View.GONE);
		magnifierView.setIsMultiFace(true);
		magnifierView.setmIsFirstEnter(false);
		showFaceRegion(faceId);
		chooseFaceButton.setVisibility(View.VISIBLE);
		runRemoveSpotsTask(faceState);
	}

	private void switchToAuto() {
		// With no detected face, the switch stays off, the radio falls to manual and no task
		// starts.
		oneKeySwitch.setChecked(hasDetectedFace());
		modeRadioGroup.check(hasDetectedFace() ? R.id.radio_one : R.id.radio_two);
		if (hasDetectedFace()) {
			runRemoveSpotsTask(true);
		}
		autoModeStarted = true;
		manualResultPending = false;
	}

	boolean ignoreCheckChange = false;

	/**
	 * true rebuilds the other faces' saved results and then appends the selected face; false
	 * undoes one step. The finally block always posts the refresh and clears the dialog, so the
	 * busy flag lifts even after an exception.
	 */
	private void runRemoveSpotsTask(final boolean isAuto) {
		if (isBusy()) {
			return;
		}
		processingDialog = new BaseDialog(this, false) {

			@Override
			public void execute2() {
				try {
					if (procedure != null) {
						if (isAuto) {
							reapplyFaceStates();

							if (procedure.appendProcessOnIntermediate(autoSpotProcedure.setIndex
									(selectedFaceIndex), true)) {
								currentBitmap = procedure.mProcessPipeline.processed().getImage();
							}
						} else {
							undo();
						}
					}
					magnifierView.recreateMagnifierBitmap();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
                    //触发更新
                    Message message = new Message();
                    message.what = UiHandler.WHAT_CHANGEBITMAP;
                    uiHandler.sendMessage(message);
					processingDialog.dismiss();
					processingDialog = null;
				}
			}
		};
		processingDialog.show2();
	}

    /**
     * Set after a manual edit in manual mode so the switch uncheck that follows it does not start
     * an undo.
     */
    boolean manualResultPending = false;

	private void applyPenSize(float selectedPen) {
		// Maps a 0..1 size to 12..24 px: 0.5 gives 18.
		int penWidth = (int) (12 + selectedPen * 12);
        magnifierView.penSize = penWidth;
        magnifierView.invalidate();
    }

	private class BrushSizeListener implements ChooseThumbView.OnCheckedPositionListener {

		@Override
		public void onPositionChecked(int progress) {
			magnifierView.showAtCenter = true;
			applyPenSize(progress / 4f);
		}

		@Override
		public void onValueChanged(float progress) {
			magnifierView.showAtCenter = true;
			applyPenSize(progress);
		}

		@Override
		public void onDragEnd() {
			magnifierView.showAtCenter = false;
			magnifierView.invalidate();
		}
	}

	@Override
	public void onMaskUpdated(Bitmap bitmap) {
		if (isBusy()) {
			return;
		}

		processingDialog = new BaseDialog(this, false) {
			@Override
			public void execute2() {
				try {
					if (procedure != null && procedure.appendProcess(manualSpotProcedure.setSource(bitmap, 150, 20))) {
						currentBitmap = procedure.mProcessPipeline.processed().getImage();
						procedure.mProcessPipeline.setPiplineTag();
					}
					magnifierView.recreateMagnifierBitmap();
					if (operateMode == OperateMode.MANUAL) {
						manualResultPending = true;
					}
					oneKeySwitch.setChecked(false);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					//触发更新
					Message message = new Message();
					message.what = UiHandler.WHAT_CHANGEBITMAP;
					uiHandler.sendMessage(message);
					processingDialog.dismiss();
					processingDialog = null;
				}
			}
		};
		processingDialog.show2();
	}

	@Override
	public ImageProcessProcedure createProcedure() {
		// The key built here points at the pipeline's ORIGINAL state and is what Glide loads when
		// the original is shown.
		ImageProcessProcedure procedure = new ImageProcessProcedure("美容-祛斑祛痘", AppConstants.PROCEDURE_SOURCE, 135, 5, true);
		originalImageHolder = new PipelineKey(procedure.mProcessPipeline, ImageState.ORIGINAL, UUID.randomUUID().toString());
		return procedure;
	}

	private PipelineKey originalImageHolder;

	public boolean isAutoCloseActivity() {
		return true;
	}

	/**
	 * true loads the original asynchronously through Glide with disk caching off; false puts
	 * currentBitmap back and clears hasCustomPreview.
	 */
	private void loadPreview(boolean imageLoadWay) {
		previewRequested = imageLoadWay;
		if (imageLoadWay && originalImageHolder != null) {
			com.bumptech.glide.Glide.with(this)
					.load(originalImageHolder)
					.apply(com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE))
					.into(new com.bumptech.glide.request.target.SimpleTarget<Drawable>() {
				@Override
				public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> glideAnimation) {
					// previewRequested is checked again because the press may have ended before
					// the load finished.
					if (previewRequested && resource != null && resource instanceof BitmapDrawable) {
						magnifierView.loadBitmap(((BitmapDrawable) resource).getBitmap(), false);
						magnifierView.invalidate();
						hasCustomPreview = true;
					}
				}
			});
            //不自定义显示
		} else if (BitmapUtil.isBitmapValid(currentBitmap)) {
			magnifierView.loadBitmap(currentBitmap, false);
			magnifierView.invalidate();
			hasCustomPreview = false;
		}
	}

	private void showHelp() {
		HelpLauncher.openHelp(this, 1601);
	}

    /**
     * Finishes whether or not a result is built; the result intent is built only when the
     * procedure holds valid processing from the original. isConfirming stays set during the build
     * so isBusy blocks other taps.
     */
    private void applyAndFinish() {
        if (isBusy()) {
            return;
        }

        processingDialog = new BaseDialog(this, false) {

            @Override
            public void execute2() {
                if (!isConfirming) {
                    try {
                        if (procedure != null && procedure.hasValidProcessFromOriginal()) {
                            isConfirming = true;
                            buildResultIntent();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        processingDialog.dismiss();
                        processingDialog = null;
                        EventLogger.onEvent(AnalyticsConfig.BEAUTY_ACNE_OK);
                        finish();
                        isConfirming = false;
                    }
                }
            }
        };
        processingDialog.show2();
    }

	private void updateUndoButtons() {
		if (procedure != null && procedure.canUndo()) {
			contrastButton.setEnabled(true);
			undoButton.setEnabled(true);
		} else {
			// With nothing to undo, contrast stays enabled only when a procedure exists and cannot
			// undo to the original.
			contrastButton.setEnabled(!(procedure == null || procedure.canUndoToOriginal()));
			undoButton.setEnabled(false);
		}
	}

	/**
	 * After a successful pipeline undo, the bitmap cached under the processed image's hashCode is
	 * preferred, with the image itself as the fallback. The switch is unchecked with
	 * ignoreCheckChange set so that uncheck does not start another undo task.
	 */
	private void undo() {
		if (procedure != null && procedure.undo()) {
			NativeBitmap processedBitmap = procedure.mProcessPipeline.processed();
			procedure.mProcessPipeline.setPiplineTag();
			if (BitmapUtils.isValid(processedBitmap)) {
				currentBitmap = BitmapCache.getInstance().takeBitmap(processedBitmap.hashCode());
				if (!com.renvozo.util.BitmapUtil.isBitmapValid(currentBitmap)) {
					currentBitmap = processedBitmap.getImage();
				}
				if (oneKeySwitch.isChecked()) {
					ignoreCheckChange = true;
					oneKeySwitch.setChecked(false);
				}
				//触发更新
				Message message = Message.obtain();
				message.what = UiHandler.WHAT_CHANGEBITMAP;
				uiHandler.sendMessage(message);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The view drops its bitmap before currentBitmap is recycled, then the static thumbnail,
		// bitmap cache and face index are reset for the next screen.
		magnifierView.loadBitmap((Bitmap) null, false);
		magnifierView = null;
		ImageProcessCache.thumbnail = null;
		com.renvozo.util.BitmapRecycler.recycle(currentBitmap);
		if (procedure != null) {
			procedure.destroy(isFinishing());
		}
		BitmapCache.getInstance().clear();
		FaceInfoManager.getInstance().setFaceIndex(0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed; while the face overlay is visible it does nothing, so the user
		// has to pick a face or close the overlay.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (seniorMaskLayout.getVisibility() != View.VISIBLE) {
				tryFinish();
				EventLogger.onEvent(AnalyticsConfig.BEAUTY_ACNE_CANCEL);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Resets the temporary result and reapplies every other face that is switched on, leaving the
	 * selected face for the caller to append. Example: states {0:true, 1:false, 2:true} with face
	 * 1 selected reapply faces 0 and 2.
	 */
	private void reapplyFaceStates() {
		if (procedure != null) {
			procedure.resetProcessOnTemp();
			for (Map.Entry<Integer, Boolean> faceState : faceSpotStates.entrySet()) {
				if (faceState.getKey() != selectedFaceIndex && faceState.getValue()) {
					procedure.appendProcessOnIntermediate(autoSpotProcedure.setIndex(faceState.getKey()), true);
				}
			}
		}
	}

	/**
	 * Down shows the original and up restores the edit; returning false lets the view's own touch
	 * handling still run.
	 */
	private class PressTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (procedure == null) return false;
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				loadPreview(true);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				loadPreview(false);
				return false;
			}
			return false;
		}
	}

}
