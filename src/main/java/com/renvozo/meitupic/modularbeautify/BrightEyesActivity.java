/*
 * Brightens eyes in a photo in one of two modes: automatically per detected face, driven by an
 * intensity seek bar, or manually by painting with a brush whose width comes from the thumb
 * picker. Edits go through the inherited procedure. AutoProcedure and ManualProcedure are
 * callbacks handed to it, and each runs the pipeline with its own parameter set from dict. Heavy
 * work runs inside a BaseDialog task held in processTask, and that field, together with applying
 * and exiting, stops a second task from starting. Results come back as message 1 on uiHandler,
 * which reloads BrightEyesView and the undo buttons. Faces that have been selected keep their own
 * saved intensity in faceIntensityMap, and each auto apply clears the temporary result and replays
 * the other faces' values before applying the selected face.
 */
package com.renvozo.meitupic.modularbeautify;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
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
import com.renvozo.library.uxkit.util.handler.ActivityHandler;
import com.renvozo.library.uxkit.widget.BaseDialog;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.bitmap.BitmapUtil;
import com.renvozo.library.util.ui.toast.ToastUtil;
import com.renvozo.meitupic.framework.activity.MTImageProcessActivity;
import com.renvozo.meitupic.framework.common.HelpLauncher;
import com.renvozo.mtxx.AppConstants;
import com.renvozo.mtxx.analytics.AnalyticsConfig;
import com.renvozo.util.BitmapChecker;
import com.renvozo.util.BitmapReleaser;
import com.renvozo.util.PopupHelper;
import com.renvozo.util.UXUtils;
import com.renvozo.view.ChooseThumbView;

import com.mt.mtxx.config.DisplayConfig;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class BrightEyesActivity extends MTImageProcessActivity implements OnClickListener, BrightEyesView.BitmapCallback, MaskFaceView.FaceSelectListener {
    /**
     * Message 0 reloads currentBitmap with the true flag, 1 reloads it with false and refreshes
     * the undo state, and 2 switches to manual mode.
     */
    UiHandler uiHandler = new UiHandler(this);
    /**
     * Reconfigured before each auto apply; its intensity and face index are read when the pipeline
     * becomes ready.
     */
    private AutoProcedure autoProcedure;
    /**
     * Carries the bitmap from the latest manual stroke into the pipeline.
     */
    ManualProcedure manualProcedure;
    /**
     * Built-in parameters looked up under the effect's name; both procedures skip their pipeline
     * call while it is null.
     */
    private MteDict dict;

    private ViewGroup autoLayout;
    private ViewGroup manualLayout;

    private RadioGroup modeGroup;
    SeekBar intensitySeekBar;//强度seekBar

    private ChooseThumbView thumbView;

    private RelativeLayout seniorMaskLayout;
    private ImageView chooseFaceButton;
    private MaskFaceView faceMaskView;

    private TextView nameText;
    private View contrastButton;
    private View undoButton;

    BrightEyesView brightEyesView;

    /**
     * Image shown in brightEyesView; replaced after each successful process or undo and released
     * in onDestroy.
     */
    Bitmap currentBitmap;
    /**
     * Key for the untouched original image, which Glide loads while the contrast button or a long
     * press is held.
     */
    private PipelineKey previewProcedure;

    private TextView tipText;
    private PopupWindow tipPopup;

    private HashMap<Integer, Integer> faceIntensityMap;//每个人脸index和各自对应的亮眼强度，首次加载时设置为0，默认也是0
    private int intensity = 0;//进度条强度值
    private int selectedFaceIndex = 0;   //选中的人脸index
    private int faceCount = 0;           //检测到的人脸个数
    private boolean brightenTipShown = false;
    /**
     * When true, the next switch to auto mode with an existing face selection puts the seek bar
     * back to 0.
     */
    boolean needResetProgress;
    /**
     * True when the shared thumbnail was valid at start; setProcessedBitmap then leaves the
     * displayed image alone.
     */
    private boolean hasInputBitmap = false;
    /**
     * False until a face is chosen or defaults are applied; while false, entering auto mode with
     * the face mask hidden applies the default intensity.
     */
    private boolean hasFaceSelection = false;
    /**
     * Face detection UI is set up only on the first switch to auto mode; later switches only show
     * or hide the choose face button.
     */
    private boolean firstAutoRun = true;

    /**
     * Time of the last no-face toast; another one is shown only after autoFailIntervalMs, 3500 ms
     * by default, has passed.
     */
    private long lastAutoFailToastTime = 0;
    public long autoFailIntervalMs = 3500;

    private OnTouchListener touchListener;
    /**
     * 每次点击应用之前都会先清除上一次处理的所有智能美颜刻画内容
     * 清除在reapplyManualIntermediates()中执行
     */
    private OnSeekBarChangeListener seekBarListener;
    private OnCheckedChangeListener radioCheckListener;
    /**
     * AUTO or MANUAL, set by the radio listener; the long-press preview works only in AUTO.
     */
    OperateMode operateMode;
    private boolean longPressReady = false;
    private boolean previewHeld = false;
    /**
     * Set while the result is being built in applyAndFinish, so isBusy blocks other tasks
     * meanwhile.
     */
    private boolean applying = false;
    /**
     * Set by cancelAndFinish and cleared in onResume.
     */
    private boolean exiting = false;
    /**
     * Non-null while a background task runs; each task clears it in its finally block, which is
     * what lets the next task start.
     */
    BaseDialog processTask;

    private class ContrastTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returns false, so the view still gets the event after the preview switches; nothing
			// toggles until the procedure exists.
			v.performClick();
			if (procedure != null) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					showOriginalPreview(true);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					showOriginalPreview(false);
				}
			}
			return false;
		}
	}

    private class ThumbChangeListener implements ChooseThumbView.OnCheckedPositionListener {
		public void onDragEnd() {
			// centered is true while the value is changing and goes back to false once the drag
			// ends, followed by a redraw.
			brightEyesView.centered = false;
			brightEyesView.invalidate();
		}

		public void onValueChanged(float value) {
			Debug.log("beauty", "value = " + value);
			brightEyesView.centered = true;
			setEyeRadius(value);
		}

		public void onPositionChecked(int position) {
			Debug.log("beauty", "positon = " + position);
			brightEyesView.centered = true;
			// Positions step in quarters: position 1 gives factor 0.25 and position 4 gives 1.0.
			setEyeRadius(position / 4.0f);
		}
	}
    static class UiHandler extends ActivityHandler<BrightEyesActivity> {
    	public UiHandler(BrightEyesActivity t) {
			super(t);
		}
		@Override
		protected void onMessage(BrightEyesActivity t, Message msg) {
			switch (msg.what) {
			case 0: {
				t.brightEyesView.loadBitmap(t.currentBitmap, true);
				t.brightEyesView.invalidate();
				break;
			}
			case 1: {
				t.brightEyesView.loadBitmap(t.currentBitmap, false);
				t.brightEyesView.invalidate();
				// The undo state is refreshed here because updateUndoState must run on the main
				// thread, and the code that posts message 1 runs inside a dialog task.
				t.updateUndoState();
				break;
			}
			case 2:
				t.modeGroup.check(R.id.radio_two);
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
    }

    private boolean isBusy(){
        // Any one of these blocks a new task: the activity is finishing, a task is still running,
        // a result is being built, or an exit has begun.
        return isFinishing() || processTask != null || applying || exiting;
    }

    private void showHelp(){
        HelpLauncher.openHelp(this, 1605);
    }

    private void detectAndShowFaces() {
        // The button is hidden first and shown again only on the path where the bitmap is invalid
        // and more than one face was detected.
        chooseFaceButton.setVisibility(View.GONE);
        // Faces come from the backed-up detection result; when there is none, nothing else
        // happens.
        FaceData faceData = FaceInfoManager.getInstance().getBackupFaceData();
        if (faceData != null) {
            Bitmap bitmap = currentBitmap;
            if (!BitmapUtil.isBitmapValid(bitmap)) {
                if (faceData.getFaceCount() > 1) {
                    chooseFaceButton.setVisibility(View.VISIBLE);
                    uiHandler.post(() -> intensitySeekBar.setProgress(0));
                    return;
                }
                return;
            }
            int imageWidth = BitmapUtil.isBitmapValid(bitmap) ? bitmap.getWidth() : 1;
            int imageHeight = BitmapUtil.isBitmapValid(bitmap) ? bitmap.getHeight() : 1;
            faceCount = faceData.getFaceCount();
            // Registers the face data together with the bitmap size before the landmarks are
            // cached and the face rectangles are read below.
            FaceInfoManager.getInstance().setFaceDataWithSize(faceData, imageWidth, imageHeight);
            FaceInfoManager.getInstance().cacheAllLandmarks();
            // A single face shows no mask; with two or more, the view is reset and each face
            // rectangle, mapped into view coordinates, goes to the mask so the user can pick one.
            if (faceCount > 1) {
                brightEyesView.setIsMultiFace(true);
                brightEyesView.setmIsFirstEnter(false);
                brightEyesView.resetDisplay(false, true, 0.0F);
                brightEyesView.invalidate();

                // Keyed by face index; faces whose rectangle is null are left out, so the mask can
                // hold fewer entries than faceCount.
                SparseArray faceMap = new SparseArray();
                for (int i = 0; i < faceCount; i++) {
                    RectF rectF = FaceInfoManager.getInstance().getFaceRect(i);
                    if (rectF != null) {
                        faceMap.put(i, brightEyesView.mapRectToView(rectF));
                    }
                }
                faceMaskView.setFaceMap(faceMap);
                seniorMaskLayout.setVisibility(View.VISIBLE);
                faceMaskView.invalidate();
            }
        }
    }

    /**
     * 重新应用除当前选中人脸之外其它人脸已保存的智能亮眼强度
     * 应用前会先重置临时处理内容
     * 耗时操作
     */
    private void reapplyManualIntermediates() {
        if (procedure != null) {
            // Clears every temporary result first, so the replayed faces do not stack on top of
            // the previous pass.
            procedure.resetProcessOnTemp();
            for (Map.Entry<Integer, Integer> entry : faceIntensityMap.entrySet()) {
                // The selected face is skipped because the caller applies it next with the bar's
                // current value.
                if (entry.getKey() == selectedFaceIndex) {
                    continue;
                }
                //强度换算为 0.0f - 1.0f，四舍五入保留1位小数
                BigDecimal bigDecimal = new BigDecimal((float) entry.getValue() / intensitySeekBar.getMax()).setScale(1, BigDecimal.ROUND_HALF_UP);
                procedure.appendProcessOnIntermediate(autoProcedure.configure(bigDecimal.floatValue(), entry.getKey()), true);
            }
        }
    }

    private void focusOnFace(int faceIndex) {
        //根据人脸index定位到对应的人脸区域
        brightEyesView.zoomToFace(FaceInfoManager.getInstance().getFaceRect(faceIndex));
        brightEyesView.invalidate();
    }

    private void setEyeRadius(float radiusFactor) {
        //设置刻画区域的画笔宽度
        brightEyesView.penSize = (int)(DisplayConfig.density * (20 + radiusFactor * 40));
        brightEyesView.invalidate();
    }

    private void applyIntensity(SeekBar seekBar) {
        if (!hasFaces()) {
            // 若当前图片无脸,则不应用特效
            return;
        }
        //只有智能处理会应用强度,强度范围是0-1
        intensity = seekBar.getProgress();
        // Progress is scaled to 0..1 and rounded half up to one decimal, so the pipeline sees at
        // most eleven distinct values, 0.0 through 1.0.
        applyIntensityAsync(new BigDecimal((float) intensity / seekBar.getMax()).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue());
    }

    /**
     * 异步处理调整强度
     */
    private void applyIntensityAsync(final float intensity) {
        // While another task runs, the request is dropped rather than queued.
        if (isBusy()) {
            return;
        }
        processTask = new BaseDialog(this, false) {
            @Override
            public void execute2() {
            	try {
            		try {
            			if (procedure != null) {
                            reapplyManualIntermediates();
            				// configure returns the same AutoProcedure, so the selected face is
            				// applied on the intermediate result after the replayed faces;
            				// currentBitmap changes only if the append reports success.
            				if (procedure.appendProcessOnIntermediate(autoProcedure.configure(intensity, selectedFaceIndex), true)) {
            					currentBitmap = procedure.mProcessPipeline.processed().getImage();
            				}
            			}
					} catch (Exception e) {
						// Failures are only logged; the finally block still posts message 1 and
						// frees processTask.
						e.printStackTrace();
					}
            	} finally {
            		Message msg = new Message();
            		msg.what = 1;
                    uiHandler.sendMessage(msg);
                    processTask.dismiss();
                    // Clearing processTask here is what lets isBusy accept the next task.
                    processTask = null;
            	}
            }
        };

        processTask.show2();
    }

	@Override
    public ImageProcessProcedure createProcedure() {
        // Named with the same key that onCreate uses to load dict.
        ImageProcessProcedure procedure = new ImageProcessProcedure("美容-亮眼", AppConstants.PROCESS_CACHE_DIR,
        		135, 5, true);
        // Each new procedure gets a fresh random id, paired with the ORIGINAL state of its
        // pipeline.
        previewProcedure = new PipelineKey(procedure.mProcessPipeline, ImageState.ORIGINAL, UUID.randomUUID().toString());
        return procedure;
    }

    @Override
    public void onBitmapUpdated(Bitmap newBitmap) {
        // Manual strokes are ignored while another task runs.
        if (isBusy()) {
            return;
        }
    	processTask = new BaseDialog(this, false) {
            @Override
            public void execute2() {
            	try {
            		try {
            			if (procedure != null) {
            				// The stroke bitmap goes into the temporary stage through
            				// manualProcedure, which reads it once the pipeline is ready.
            				if (procedure.appendProcessOnTempSetImage(manualProcedure.setBitmap(newBitmap), true)) {
            					currentBitmap = procedure.mProcessPipeline.processed().getImage();
            				}
            			}
					} catch (Exception e) {
						e.printStackTrace();
					}
            	} finally {
            		Message msg = new Message();
            		msg.what = 1;
                    uiHandler.sendMessage(msg);
                    processTask.dismiss();
                    processTask = null;
            	}
            }
        };
        processTask.show2();
    }

    /**
     * 更新撤销按钮状态
     * 需要在主线程
     */
    private void updateUndoState() {
        // After an undoable step both buttons are active; otherwise undo is off, and contrast is
        // enabled only when canUndoToOriginal returns false.
        if (procedure != null && procedure.canUndo()) {
            contrastButton.setEnabled(true);
            undoButton.setEnabled(true);
        } else {
            contrastButton.setEnabled(procedure != null && !procedure.canUndoToOriginal());
            undoButton.setEnabled(false);
        }
    }

    private void postDefaultMode() {
        //进入界面后默认切换到手动模式
        Message msg = uiHandler.obtainMessage(2);
        uiHandler.sendMessage(msg);
    }

    private void initViews() {
        nameText = (TextView) findViewById(R.id.txt_name);

        brightEyesView = (BrightEyesView) findViewById(R.id.imageview_brightEye);
        // A long press shows the original only in auto mode; release restores the edited image if
        // the preview arrived or is still being held.
        brightEyesView.setLongPressCallback(new BrightEyesListener.LongPressCallback() {
		    @Override
		    public void onLongPress3() {
		        if (operateMode == OperateMode.AUTO) {
		            if (contrastButton != null) {
		                contrastButton.setPressed(true);
		            }
		            showOriginalPreview(true);
		        }
		    }
		
		    @Override
		    public void onRelease() {
		        if (operateMode == OperateMode.AUTO && (longPressReady || previewHeld)) {
		            if (contrastButton != null) {
		                contrastButton.setPressed(false);
		            }
		            showOriginalPreview(false);
		        }
		    }
		});

        thumbView = (ChooseThumbView) findViewById(R.id.sb_penSize);

        undoButton = findViewById(R.id.btn_undo);

        modeGroup = (RadioGroup) findViewById(R.id.radiogroup);

        intensitySeekBar = (SeekBar) findViewById(R.id.seekbar_intensity);
        manualLayout = (ViewGroup) findViewById(R.id.layout_manual);
        autoLayout = (ViewGroup) findViewById(R.id.layout_auto);

        contrastButton = findViewById(R.id.pic_contrast);

        faceMaskView = (MaskFaceView) findViewById(R.id.v3_beauty_makeup_face_mask_view);
        faceMaskView.setSelectFaceListener(this);
        seniorMaskLayout = (RelativeLayout) findViewById(R.id.v3_beauty_senior_mask_rl);
        chooseFaceButton = (ImageView) findViewById(R.id.btn_choose_face);
        chooseFaceButton.setOnClickListener(this);
        findViewById(R.id.btn_close).setOnClickListener(this);
    }

    private boolean hasFaces() {
        // Reads the face count from the shared face manager, not from the local faceCount field.
        if (FaceInfoManager.getInstance().getFaceCount() < 1) {
            return false;
        }
        return true;
    }

    private void resetToDefault() {
        // 65 is the default intensity; onFaceSelected gives the same value to the first selected
        // face.
        intensitySeekBar.setProgress(65);
        // Without faces it falls back to manual mode, the same as the radio listener does.
        modeGroup.check(hasFaces() ? R.id.radio_one : R.id.radio_two); // 如果没有人脸则默认进入手动模式
        // Applies 65 right away; hasFaceSelection is set only afterwards, and applyIntensity does
        // not read it.
        applyIntensity(intensitySeekBar);
        hasFaceSelection = true;
        needResetProgress = false;
    }

    /**
     * 快速查看原图和中图之间切换
     * @param isOperating 是否在操作
     */
    public void showOriginalPreview(boolean isOperating) {
        // While held, the original image is loaded from previewProcedure. longPressReady is set
        // only once that image has arrived; previewHeld lets a release before then restore too.
        previewHeld = isOperating;
        // Each press starts a new Glide load of the original with the disk cache turned off.
        if (isOperating && previewProcedure != null) {
            com.bumptech.glide.Glide.with(this)
                .load(previewProcedure)
                .apply(com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE))
                .into(new com.bumptech.glide.request.target.SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable drawable, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                        // Checked again because the load finishes later; if the press was released
                        // in the meantime, the edited image stays.
                        if (previewHeld && drawable != null && drawable instanceof BitmapDrawable) {
	                        brightEyesView.loadBitmap(((BitmapDrawable)drawable).getBitmap(), false);
	                        brightEyesView.invalidate();
	                        longPressReady = true;
                        }
                    }
                });
        } else if (BitmapUtil.isBitmapValid(currentBitmap)) {
        	brightEyesView.loadBitmap(currentBitmap, false);
        	brightEyesView.invalidate();
        	longPressReady = false;
        }
    }

    private void initData() {
        faceIntensityMap = new HashMap<>();
        // The thumbnail shared through ImageProcessCache is used when valid; otherwise the image
        // arrives later through setProcessedBitmap.
        if (BitmapChecker.isValid(ImageProcessCache.thumbnail)) {
            currentBitmap = ImageProcessCache.thumbnail;
            hasInputBitmap = true;
        }
        if (BitmapUtil.isBitmapValid(currentBitmap)) {
            brightEyesView.loadBitmap(currentBitmap, true);
        }
        nameText.setText(getResources().getString(R.string.meitu_brighten__main_brighteye_rect));

        // The pen starts at factor 0.25 and the thumb at position 1, which onPositionChecked also
        // maps to 0.25.
        setEyeRadius(0.25f);
        thumbView.setmPosition(1);

        updateUndoState();

        // The popup is built once and reused for every seek bar drag.
        if (tipPopup == null) {
            View textView = View.inflate(this, R.layout.seekbar_tip_content, null);
            tipText = (TextView) textView.findViewById(R.id.pop_text);
            tipPopup = new PopupWindow(textView, PopupHelper.TIP_WIDTH, PopupHelper.TIP_HEIGHT);
        }
    }

    private void initListeners() {
        // Consumes touches on the two control panels, so the events stop at these panels.
        touchListener = (v, event) -> {
            v.performClick();
            return true;
        };
        seekBarListener = new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			    // Intensity is applied only when the finger lifts, not on each progress step.
			    applyIntensity(seekBar);
			    PopupHelper.dismissTip(tipPopup);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
								boolean fromUser) {
			    // Changes made from code, such as resets, show no tip.
			    if (!fromUser) {
			        return;
			    }
			    PopupHelper.showSeekBarTip(tipPopup, tipText, seekBar);
			}
		};
        radioCheckListener = new OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton checkedButton = (RadioButton)group.findViewById(checkedId);
                // Returns early if the reported button is not actually checked.
                if (checkedButton != null && !checkedButton.isChecked()) {
                    return;
                }
                if (checkedId == R.id.radio_one) {
                    //这里切换自动模式，检测此张图片有没有人脸
                    if (!hasFaces()) {
                        long current = System.currentTimeMillis();
                        // With the default 3500 ms, repeated taps inside that window show the
                        // toast only once.
                        if (current - lastAutoFailToastTime > autoFailIntervalMs) {
                            ToastUtil.show(BaseApplication.getApplication(), getString(R.string.meitu_beauty__auto_fail));
                            lastAutoFailToastTime = current;
                        }
                        // Falls back to manual mode, which re-enters this listener with radio_two.
                        group.check(R.id.radio_two);
                        chooseFaceButton.setVisibility(View.GONE);
                        return;
                    }
                    // The first entry runs full detection and may open the face mask; later
                    // entries only decide on the button from the backed-up face count.
                    if (firstAutoRun) {
                        detectAndShowFaces();
                        firstAutoRun = false;
                    } else {
                        FaceData faceData = FaceInfoManager.getInstance().getBackupFaceData();
                        if (faceData == null) {
                            chooseFaceButton.setVisibility(View.GONE);
                            return;
                        }
                        // 依据人脸数目判断是否显示人脸按钮，显示时便可选择涂抹的人脸
                        faceCount = faceData.getFaceCount();
                        if (faceCount > 1) {
                            chooseFaceButton.setVisibility(View.VISIBLE);
                        } else {
                            chooseFaceButton.setVisibility(View.GONE);
                        }
                    }

                    operateMode = OperateMode.AUTO;
					// Painting is turned off in auto mode and turned back on in manual mode.
					brightEyesView.setOperateEnable(false);
					manualLayout.setVisibility(View.GONE);
                    autoLayout.setVisibility(View.VISIBLE);
                    // Defaults apply only before any face has been chosen and while no face mask
                    // is open waiting for a choice.
                    if (!hasFaceSelection && seniorMaskLayout.getVisibility() == View.GONE) {
                        resetToDefault();
                    } else {
                        intensitySeekBar.setEnabled(true);
                        if (needResetProgress) {
                            intensitySeekBar.setProgress(0);
                            needResetProgress = false;
                        }
                    }
				} else if (checkedId == R.id.radio_two) {
                    if (!brightenTipShown) {
                        // The manual tip is shown once per activity instance.
                        toastOnUIThread(getString(R.string.meitu_brighten__can_be_bright_eye), 0);
                        brightenTipShown = true;
                    }
                    chooseFaceButton.setVisibility(View.GONE);
					operateMode = OperateMode.MANUAL;
					brightEyesView.setOperateEnable(true);
					autoLayout.setVisibility(View.GONE);
					manualLayout.setVisibility(View.VISIBLE);
				}
			}
		};

        undoButton.setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_help).setOnClickListener(this);
        brightEyesView.setOnBrightEyesListener(this);
        findViewById(R.id.pic_contrast).setOnTouchListener(new ContrastTouchListener());
        thumbView.setOnCheckedPositionListener(new ThumbChangeListener());
        modeGroup.setOnCheckedChangeListener(radioCheckListener);
        intensitySeekBar.setOnSeekBarChangeListener(seekBarListener);
        autoLayout.setOnTouchListener(touchListener);
        manualLayout.setOnTouchListener(touchListener);
    }

    private void applyAndFinish(){
        if (isBusy()) {
            return;
        }
        processTask = new BaseDialog(this, false) {
            @Override
            public void execute2() {
            	// Checked again inside the task; applying is set only when there is a valid edit
            	// from the original.
            	if (!applying) {
            		try {
            			try {
	            			if (procedure != null) {
	                            if (procedure.hasValidProcessFromOriginal()) {
	                                // 禁止重入
	                                applying = true;
	                                // The result is built only when the pipeline has an edit
	                                // relative to the original; otherwise the activity closes
	                                // without one.
	                                buildResultIntent();
	            			    }
	            			}
						} catch (Exception e) {
							e.printStackTrace();
						}
            		} finally {
            			// Whether or not a result was built or an error occurred, the dialog is
            			// dismissed, the event is logged and the activity finishes.
            			processTask.dismiss();
            			processTask = null; 
            			EventLogger.onEvent(AnalyticsConfig.BRIGHT_EYE_APPLY);
    					//退出界面
    					finish();
            			applying = false;
            		}
            	}
            }
        };
        processTask.show2();
    }

    private void cancelAndFinish(){
        // exiting makes repeated cancel presses, from the button or the back key, finish only
        // once; onResume clears it.
        if (isBusy() || exiting) {
            return;
        }
        exiting = true;
        finish();
    }

    private void undoLastEdit(){
        // undo returns false when there is nothing to undo, and then nothing changes.
        if (procedure != null && procedure.undo()) {
            final NativeBitmap result = procedure.mProcessPipeline.processed();
            procedure.mProcessPipeline.setPiplineTag();
            if (BitmapUtils.isValid(result)) {
                // A bitmap cached under the result's hash code is preferred; if none is valid, the
                // pipeline image is used.
                currentBitmap = BitmapCache.getInstance().takeBitmap(result.hashCode());
            	if (!BitmapChecker.isValid(currentBitmap)) {
                    currentBitmap = result.getImage();
				}
                // The bar goes back to 0 after an undo, while the saved per-face values stay as
                // they are.
                intensitySeekBar.setProgress(0);
                Message msg = Message.obtain();
                msg.what = 1;
                uiHandler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onFaceSelected(int newSelectIndex, MaskFaceView.FaceType type) {
        // On the first choice, the picked face becomes selected with 65, so the code below stores
        // and reads back 65. On a later choice, say from face 0 at 40 to face 2, face 2 gets 0 if
        // it is new, face 0 keeps 40, and the bar moves to 0.
        if (!hasFaceSelection) {
            selectedFaceIndex = newSelectIndex;
            hasFaceSelection = true;
            intensity = 65;
        }
        FaceInfoManager.getInstance().setFaceIndex(newSelectIndex);

        if (faceIntensityMap.get(newSelectIndex) == null) {
            faceIntensityMap.put(newSelectIndex, 0);
        }
        faceIntensityMap.put(selectedFaceIndex, intensity);
        intensity = faceIntensityMap.get(newSelectIndex);
        // This setProgress shows no tip, because the seek bar listener skips changes not made by
        // the user.
        intensitySeekBar.setProgress(intensity);

        seniorMaskLayout.setVisibility(View.GONE);
        brightEyesView.setIsMultiFace(true);
        brightEyesView.setmIsFirstEnter(false);
        focusOnFace(newSelectIndex);
        chooseFaceButton.setVisibility(View.VISIBLE);
        //记录当前选中的人脸
        selectedFaceIndex = newSelectIndex;
        // selectedFaceIndex must be updated before this call, because applyIntensityAsync applies
        // that face and reapplyManualIntermediates skips it.
        applyIntensity(intensitySeekBar);//提交新的强度，以及选中的脸
    }

    public boolean isAutoCloseActivity() {
        return true;
    }

    @Override
    protected void setProcessedBitmap(final Bitmap bitmap) {
        super.setProcessedBitmap(bitmap);

        // Only when no thumbnail was given is the processed image taken from the procedure and
        // shown.
        if (!hasInputBitmap) {
            if (procedure != null && BitmapUtils.isValid(procedure.getProcessedImage())) {
                currentBitmap = procedure.getProcessedImage().getImage();
                brightEyesView.loadBitmap(currentBitmap, true);
                // onSizeChanged is run again after the next layout pass with the view's real size,
                // then the view is redrawn.
                brightEyesView.post(() -> {
                    brightEyesView.onSizeChanged(brightEyesView.getWidth(), brightEyesView.getHeight(), 0, 0);
                    brightEyesView.invalidate();
                });
            }
        }

        // Runs even when the image was not replaced; undoLastEdit makes the same call after each
        // undo.
        procedure.mProcessPipeline.setPiplineTag();
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.btn_ok) {
            applyAndFinish();
        } else if (id == R.id.btn_cancel) {
            EventLogger.onEvent(AnalyticsConfig.BRIGHT_EYE_CANCEL);
            cancelAndFinish();
        } else if (id == R.id.btn_help) {
            showHelp();
        } else if (id == R.id.btn_undo) {
            undoLastEdit();
        } else if (id == R.id.btn_choose_face) {
            EventLogger.logEvent(AnalyticsConfig.CHOOSE_FACE, "分类", "亮眼");
            // Reopens the face mask; with a single face or no detection data, no mask opens.
            detectAndShowFaces();
        } else if (view.getId() == R.id.btn_close) {
            seniorMaskLayout.setVisibility(View.GONE);
            chooseFaceButton.setVisibility(View.VISIBLE);
            // Closing the mask resets the face index to 0 and, before any face has been chosen,
            // applies the defaults.
            FaceInfoManager.getInstance().setFaceIndex(0);
            if (!hasFaceSelection) {
                resetToDefault();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The name matches the one given to the procedure in createProcedure; a null result leaves
        // both procedures idle.
        dict = BuiltinParamsCache.getParams("美容-亮眼");
        this.setContentView(R.layout.meitu_brighten__activity_brighteye);
        UXUtils.setupDecorView(getWindow().getDecorView());

        autoProcedure = new AutoProcedure();
        manualProcedure = new ManualProcedure();
        // The order matters: initData uses the views found in initViews, and initListeners
        // attaches listeners to them.
        initViews();
        initData();
        initListeners();

        postDefaultMode();
    }
    
    @Override
    protected void onDestroy(){
        super.onDestroy();
        // The view drops its bitmap before currentBitmap is released below.
        brightEyesView.setBitmap(null);
        brightEyesView = null;
        // Cleared, so a later launch without a new thumbnail takes its image from
        // setProcessedBitmap.
        ImageProcessCache.thumbnail = null;
        BitmapReleaser.release(currentBitmap);

        if (procedure != null) {
            // isFinishing tells destroy whether the activity is leaving for good or only being
            // recreated.
            procedure.destroy(isFinishing());
        }

        BitmapCache.getInstance().clear();
        // The face index goes back to 0, the same as when the face mask is closed.
        FaceInfoManager.getInstance().setFaceIndex(0);
    }

    /**
     * Passed to appendProcessOnTempSetImage; holds the latest stroke bitmap until the pipeline is
     * ready.
     */
    class ManualProcedure implements ImageProcessProcedure.PipelineCallback{
        Bitmap bitmap;

        private ManualProcedure() {
        }

        ManualProcedure setBitmap(Bitmap b){
            bitmap = b;
            return this;
        }

        @Override
        public void onPipelineReady(ImageProcessPipeline pipeline) {
        	if (pipeline != null && dict != null) {
        		pipeline.pipeline_manualBrightEye(dict.dictForKey("手动"), bitmap);
        	}
        }
    }

    private class AutoProcedure implements ImageProcessProcedure.PipelineCallback{
        /**
         * -1 marks the procedure as not configured; the pipeline call is skipped until configure
         * sets a real value.
         */
        float intensity = -1f;
        int faceIndex = 0;
        AutoProcedure configure(float intensity, int faceIndex){
            this.faceIndex = faceIndex;
            this.intensity = intensity;
            return this;
        }

        @Override
        public void onPipelineReady(ImageProcessPipeline pipeline) {
            if (pipeline != null && intensity != -1f && dict != null) {
            	// Intensity is scaled by 0.75 before use, so the top value 1.0 becomes 0.75 and
            	// 0.4 becomes 0.3.
            	pipeline.pipeline_autoBrightEye(dict.dictForKey("自动"), intensity * 0.75f, faceIndex);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //拦截返回键，执行取消
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is always consumed; while the face mask is open it does nothing, so the mask
            // has to be closed by choosing a face or pressing its close button.
            if (seniorMaskLayout.getVisibility() != View.VISIBLE) {
                EventLogger.onEvent(AnalyticsConfig.BRIGHT_EYE_CANCEL);
                cancelAndFinish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onResume(){
    	super.onResume();
    	// Clears exiting so that cancel works again after returning to the screen.
    	exiting = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (procedure != null) {
            procedure.saveInstanceState(outState);
        }
    }

}
