/*
 * Runs the camera settings screen, where each switch is bound to a stored camera option. Setup
 * reads each stored value into its switch. After that, a tap on a row or a switch goes through
 * onCheckedChanged, which saves the new value and shows a short tip. Leaving through the toolbar
 * back button or the back key sends all current values as one analytics event. The screen also
 * opens the preview-quality screen (request 2), which refreshes the quality label when it returns.
 * A cached dialog launches the camera corrector (request 101), which shows a toast on success.
 */
package com.renvozo.app.meitucamera;

import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvozo.analytics.EventLogger;
import com.renvozo.app.meitucamera.stats.CameraStatsEvents;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.camera.CameraBitmapUtils;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.component.picturecorrector.MTPictureCorrectorActivity;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.ui.toast.ToastUtil;
import com.renvozo.library.uxkit.dialog.ItemsDialog;
import com.renvozo.library.uxkit.util.ui.OverlayHost;
import com.renvozo.library.uxkit.util.tip.AnimatedTextTip;
import com.renvozo.library.uxkit.util.subview.SubViewVisibility;
import com.renvozo.meitupic.camera.settings.CameraPrefs;
import com.renvozo.meitupic.camera.settings.CameraSettings;
import com.renvozo.mtxx.global.config.AppSettings;

import java.util.AbstractMap;
import java.util.HashMap;

/**
 * Of the OverlayHost methods, only getUiHandler returns a value; the others have empty bodies.
 */
public class ActivityCameraSetting extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, OverlayHost {

	private SwitchCompat beautyToggle;

	private SwitchCompat removeBeverageToggle;

	private SwitchCompat soundToggle;

	private SwitchCompat autoSaveToggle;

	private SwitchCompat watermarkToggle;

	private AnimatedTextTip tipManager;

	private ItemsDialog correctDialog;

	private SwitchCompat frontFlipToggle;

	/**
	 * Stays false until the first onResume. Until then onCheckedChanged returns at once, so the
	 * setChecked calls made during setup load the stored values without writing them back or
	 * showing tips.
	 */
	private boolean resumed = false;

	/**
	 * Bound to the main looper and handed out through getUiHandler.
	 */
	private final Handler uiHandler = new Handler(Looper.getMainLooper());

	private TextView previewQualityText;

	/**
	 * Must run after setContentView, because every control comes from findViewById. Each switch
	 * gets its listener before setChecked, which is harmless only because resumed is still false
	 * at this point.
	 */
	private void dispatchCategoryId() {
		tipManager = new AnimatedTextTip<>(ActivityCameraSetting.this, R.id.state_prompt);

		frontFlipToggle = (SwitchCompat) findViewById(R.id.togbtn_front_flip_auto);
		if (frontFlipToggle != null) {
			// The front-mirror flag is read and written through CameraBitmapUtils, not
			// CameraSettings; the same call supplies the value for reporting.
			frontFlipToggle.setChecked(CameraBitmapUtils.hasCamera(BaseApplication.getApplication()));
			frontFlipToggle.setOnCheckedChangeListener(this);
		}

		// On devices with at most one camera the mirror row and its divider are hidden, but the
		// switch is still wired.
		if (Camera.getNumberOfCameras() <= 1) {
			findViewById(R.id.rlayout_front_flip_auto).setVisibility(View.GONE);
			findViewById(R.id.front_flip_auto_line).setVisibility(View.GONE);
		}
		View view = findViewById(R.id.setting_camera_correct);
		if (view != null) {
			view.setOnClickListener(this);
		}

		View toolbar = findViewById(R.id.btn_back);

		TextView toolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
		toolbarTitle.setText(getString(R.string.meitu_camera__setting_setting_camera));

		toolbar.setOnClickListener(this);

		soundToggle = (SwitchCompat) findViewById(R.id.setting_sound);
		beautyToggle = (SwitchCompat) findViewById(R.id.togbtn_beauty);
		beautyToggle.setOnCheckedChangeListener(this);
		beautyToggle.setChecked(CameraSettings.beautyShape.getBooleanValue());
		((SubViewVisibility) new SubViewVisibility().wrapUi(findViewById(R.id.rl_beauty))
				.wrapUi(findViewById(R.id.beauty_shape_divider)))
				.setSubViewsVisible(!CameraSettings.isRatioLocked());
		removeBeverageToggle = (SwitchCompat) findViewById(R.id.togbtn_qudou);
		removeBeverageToggle.setOnCheckedChangeListener(this);
		removeBeverageToggle.setChecked(CameraSettings.removeAcne.getBooleanValue());
		soundToggle.setOnCheckedChangeListener(this);
		// The switch stands for muting, so it is checked when the stored shutterSound value is
		// false.
		soundToggle.setChecked(!CameraSettings.shutterSound.getBooleanValue());

		watermarkToggle = (SwitchCompat) findViewById(R.id.toggle_btn_auto_add_watermark);
		watermarkToggle.setOnCheckedChangeListener(this);
		watermarkToggle.setChecked(CameraSettings.addWatermarkForAr.getBooleanValue());

		autoSaveToggle = (SwitchCompat) findViewById(R.id.togbtn_auto_save_to_album);
		autoSaveToggle.setOnCheckedChangeListener(this);
		autoSaveToggle.setChecked(CameraSettings.saveOriginalPicture.getBooleanValue());

		// Makes every RelativeLayout in the window a clickable row that goes to onClick. The
		// preview-quality listener below is set after this walk, so it is the one that stays on
		// that row.
		setClickListenersRecursively((ViewGroup) getWindow().getDecorView());

		previewQualityText = (TextView) findViewById(R.id.tv_preview_quality);
		// The quality row is only made visible on high-end devices; otherwise it keeps the
		// visibility set by the layout.
		if (CameraPrefs.isHighEndDevice()) {
			findViewById(R.id.preview_quality_ll).setVisibility(View.VISIBLE);
		}
		// Needs previewQualityText, which is assigned just above; called earlier, it would
		// dereference null.
		resetRedirectState();
		// the result (request code 2) refreshes the quality label
		findViewById(R.id.rl_preview_quality).setOnClickListener(v -> {
			Intent intent = new Intent();
			intent.setClass(ActivityCameraSetting.this, PreviewQualitySettingActivity.class);
			startActivityForResult(intent, 2);
		});
	}

	/**
	 * Depth-first walk: a RelativeLayout gets the listener and is not descended into, any other
	 * ViewGroup is searched, and plain views are skipped.
	 */
	private void setClickListenersRecursively(ViewGroup group) {
		final int childCount = group.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = group.getChildAt(i);
			if (child instanceof RelativeLayout) {
				child.setOnClickListener(this);
			} else if (child instanceof ViewGroup) {
				setClickListenersRecursively((ViewGroup) child);
			}
		}
	}

	@Override
	public Handler getUiHandler() {
		return uiHandler;
	}

	@Override
	public boolean isAutoCloseActivity() {
		return false;
	}

	/**
	 * Request code 101 is the one onActivityResult checks before showing the success toast.
	 */
	private void startCameraCorrector(boolean isFront) {
		Intent intentCamera = new Intent(this, MTPictureCorrectorActivity.class);
		intentCamera.putExtra("correct_icon_id", R.drawable.meitu_camera__adjust_camera_rotate_icon);
		intentCamera.putExtra("correct_button_bg_id", R.drawable.uxkit_dialog__common_dialog__btn_single);
		intentCamera.putExtra("correct_dialog_bg_id", R.drawable.uxkit_dialog__common_dialog__bg);
		intentCamera.putExtra("correct_button_text_color", -1);
		intentCamera.putExtra("camera_facing", isFront ? MTCamera.Facing.FRONT : MTCamera.Facing.BACK);
		startActivityForResult(intentCamera, 101);
	}

	private void resetRedirectState() {
		// A stored value of 1 shows the higher-quality label; 0 or any other value shows the
		// normal label.
		if (CameraSettings.previewQuality.getIntValue() == 1) {
			previewQualityText.setText(R.string.setting_quality_higher);
		} else {
			previewQualityText.setText(R.string.setting_quality_normal);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For request 2 the label is re-read whatever the result code, so if the quality screen
		// was cancelled the label simply shows the unchanged stored value again.
		if (requestCode == 101 && resultCode == RESULT_OK) {
			ToastUtil.show(R.string.setting__camera_direction_correct_sucessed);
		} else if (requestCode == 2) {
			resetRedirectState();
		}
	}

	@Override
	public void onBackPressed() {
		// Reports before super so the event is logged while the activity is still finishing.
		reportSettings();
		super.onBackPressed();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Ignores the programmatic setChecked calls made during setup.
		if (!resumed) {
			return;
		}

		int id = buttonView.getId();
		if (id == R.id.setting_sound) {
			// Inverted storage: checking the mute switch stores false. For example, isChecked =
			// true gives shutterSound = false, the device-support warning and the shutter-off tip.
			CameraSettings.shutterSound.setValue(!isChecked);

			if (isChecked) {
				ToastUtil.show(R.string.meitu_camera__setting_mute_function_may_invalid_in_some_models);
			}

			tipManager.showText(isChecked ? R.string.meitu_camera__setting_camera_shutter_tips_off
					: R.string.meitu_camera__setting_camera_shutter_tips_on);
		} else if (id == R.id.togbtn_beauty) {
			CameraSettings.beautyShape.setValue(isChecked);
			tipManager.showText(isChecked ? R.string.meitu_camera__setting_smart_beautify_tips_on
					: R.string.meitu_camera__setting_smart_beautify_tips_off);
		} else if (id == R.id.togbtn_qudou) {
			CameraSettings.removeAcne.setValue(isChecked);
			tipManager.showText(isChecked ? R.string.meitu_camera__setting_remove_beverage_tips_on
					: R.string.meitu_camera__setting_remove_beverage_tips_off);
		} else if (id == R.id.togbtn_front_flip_auto) {
			CameraBitmapUtils.setCameraFlag(BaseApplication.getApplication(), isChecked);
			tipManager.showText(isChecked ? R.string.meitu_camera__setting_camera_front_mirror_tips_on
					: R.string.meitu_camera__setting_camera_front_mirror_tips_off);
		} else if (id == R.id.togbtn_auto_save_to_album) {
			CameraSettings.saveOriginalPicture.setValue(isChecked);
			tipManager.showText(isChecked ? R.string.meitu_camera__setting_save_original_photo_tips_on
					: R.string.meitu_camera__setting_save_original_photo_tips_off);
		} else if (id == R.id.toggle_btn_auto_add_watermark) {
			CameraSettings.addWatermarkForAr.setValue(isChecked);
			tipManager.showText(isChecked ? R.string.meitu_camera__setting_water_mark_tips_on
					: R.string.meitu_camera__setting_water_mark_tips_off);
		}
	}

	@Override
	public void onClick(View v) {
		// A row click only flips its switch; the setChecked call then fires onCheckedChanged,
		// which does the saving, so rows and switches share one path.
		int id = v.getId();
		if (id == R.id.btn_back) {
			// Same reporting as onBackPressed, so both ways out log the event.
			reportSettings();
			finish();
		} else if (id == R.id.rl_beauty) {
			if (beautyToggle.isChecked()) {
				beautyToggle.setChecked(false);
			} else {
				beautyToggle.setChecked(true);
			}
		} else if (id == R.id.rl_qudou) {
			if (removeBeverageToggle.isChecked()) {
				removeBeverageToggle.setChecked(false);
			} else {
				removeBeverageToggle.setChecked(true);
			}
		} else if (id == R.id.rl_sound) {
			if (soundToggle.isChecked()) {
				soundToggle.setChecked(false);
			} else {
				soundToggle.setChecked(true);
			}
		} else if (id == R.id.rl_auto_add_presented_watermark) {
			if (watermarkToggle.isChecked()) {
				watermarkToggle.setChecked(false);
			} else {
				watermarkToggle.setChecked(true);
			}
		} else if (id == R.id.rl_auto_save_to_album) {
			if (autoSaveToggle.isChecked()) {
				autoSaveToggle.setChecked(false);
			} else {
				autoSaveToggle.setChecked(true);
			}
		} else if (id == R.id.rlayout_front_flip_auto) {
			if (frontFlipToggle.isChecked()) {
				frontFlipToggle.setChecked(false);
			} else {
				frontFlipToggle.setChecked(true);
			}
		} else if (id == R.id.setting_camera_correct) {
			showCorrectDialog();
		}
	}

	/**
	 * Values are read back from storage, not from the switches, so the report reflects what was
	 * saved.
	 */
	private void reportSettings() {
		// 在退出时上报设置收集到的数据
		HashMap<String, String> eventMap = new HashMap<String, String>();

		// skip beauty setting if a fixed ratio was locked
		if (!CameraSettings.isRatioLocked()) {
			eventMap.put("智能美型", CameraSettings.beautyShape.getBooleanValue() ? "开" : "关");
		}

		// Each entry maps true to the first label and false to the second, except the sound entry,
		// which swaps them to match the inverted mute switch.
		eventMap.put("自动添加水印", CameraSettings.addWatermarkForAr.getBooleanValue() ? "开" : "关");
		eventMap.put("祛斑祛痘", CameraSettings.removeAcne.getBooleanValue() ? "开" : "关");
		eventMap.put("前置摄像头自动镜像", CameraBitmapUtils.hasCamera(BaseApplication.getApplication()) ? "开" : "关");
		eventMap.put("自动关闭拍照声音", CameraSettings.shutterSound.getBooleanValue() ? "关" : "开");
		eventMap.put("自动保存原图", CameraSettings.saveOriginalPicture.getBooleanValue() ? "开" : "关");

		// Added under the same high-end check that shows the quality row.
		if (CameraPrefs.isHighEndDevice()) {
			eventMap.put("画质设置", CameraSettings.previewQuality.getIntValue() == 1
					? "高清" : "普通");
		}

		Intent intent = getIntent();
		// A missing intent or a missing extra counts as false, which selects SETTING_FILTER
		// instead of CAMERA_SETTING.
		boolean isFromCameraPreview = false;
		if (intent != null) {
			isFromCameraPreview = intent.getBooleanExtra("extra_enter_camera_setting_from_camera_preview",
					false);

		}
		AbstractMap.SimpleEntry statsEvent = isFromCameraPreview ? CameraStatsEvents.CAMERA_SETTING
				: CameraStatsEvents.SETTING_FILTER;
		EventLogger.logEventWithParams(statsEvent, eventMap);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set before setContentView so the inflated switches take the theme.
		if (AppSettings.isCommunityThemeEnabled()) {
			setTheme(R.style.community_switch_compat_theme);
		}

		setContentView(R.layout.meitu_camera__activity_setting);
		dispatchCategoryId();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
	}

	private void showCorrectDialog() {
		// Built once and cached, so the camera flags below are read only on the first call; later
		// calls just show the same dialog again.
		if (correctDialog == null) {
			ItemsDialog.ItemsDialogBuilder builder = new ItemsDialog.ItemsDialogBuilder(this);
			final boolean hasMultipleCameras = CameraBitmapUtils.hasMultipleCameras(BaseApplication.getApplication());
			final boolean isDualCamera = CameraBitmapUtils.isDualCameraDevice(BaseApplication.getApplication());
			String[] items;
			// With several cameras both choices are listed, front first. Otherwise there is a
			// single item: front when isDualCamera is true, back when it is false.
			if (!hasMultipleCameras) {
				if (isDualCamera) {
					items = new String[1];
					items[0] = getString(R.string.selfie__correct_front_camera);
				} else {
					items = new String[1];
					items[0] = getString(R.string.selfie__correct_back_camera);
				}
			} else {
				items = new String[2];
				items[0] = getResources().getString(R.string.selfie__correct_front_camera);
				items[1] = getResources().getString(R.string.selfie__correct_back_camera);
			}
			// Not cancelable and closed neither by an outside touch nor by cancel; the back key is
			// handled by the key listener set below.
			correctDialog = builder.setCancelable(false)
					.setCanceledOnTouchOutside(false)
					.setItems(items)
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								correctDialog.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
								Debug.logException(e);
							}
						}
					})
					.setOnItemClickListener(new ItemsDialog.ItemsDialogBuilder.OnItemSelectedListener() {
						@Override
						public void onItemSelected(int i) {
							// Indices follow the item order: with two items, 0 opens the front
							// corrector and 1 the back. With one item, the same isDualCamera test
							// picks the facing that matches its label.
							if (hasMultipleCameras) {
								switch (i) {
								case 0:
									startCameraCorrector(true);
									break;
								case 1:
									startCameraCorrector(false);
									break;
								default:
									break;
								}
							} else {
								if (isDualCamera) {
									startCameraCorrector(true);
								} else {
									startCameraCorrector(false);
								}
							}
							try {
								correctDialog.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
								Debug.logException(e);
							}
						}
					})
					.create();
			correctDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Consumes the back key so it closes only the dialog and does not reach
					// onBackPressed, which would report and leave the screen.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						correctDialog.dismiss();
						return true;
					}
					return false;
				}
			});
			Window window = correctDialog.getWindow();
			// getWindow can return null, so the animation is applied only when a window exists.
			if (window != null) {
				window.setWindowAnimations(R.style.uxkit_dialog__common_items_dialog_animation_style);
			}
		}
		correctDialog.show();
	}

	@Override
	public void showLoading(boolean b, @Nullable String s) {

	}

	@Override
	public void showLoadingDelayed(long l) {

	}

	@Override
	public void setLoadingVisible(boolean b) {

	}

	@Override
	public void hideOverlay(long l) {

	}
}
