/*
 * Builds intents for the album picker and the in-app camera, starts them from an activity or a
 * fragment, and routes what the album returns to the puzzle, image-editing or beauty launchers.
 * Most album openers go through openAlbumFromFragmentFull. It builds the intent with
 * buildAlbumIntent, lets an optional listener adjust it, then starts it for a result when the
 * request code is positive. Such starts also pass AlbumResultCallback by class name, and that
 * callback forwards to handleAlbumResult. For request codes 10, 20, 12 and 24, handleAlbumResult
 * stores the chosen path and uri in DisplayConfig before starting an editor. Camera openers rely
 * on buildCameraIntent, which returns null when nothing can handle the capture action, and they
 * show a toast in that case.
 */
package com.renvozo.meitupic.framework.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.renvozo.album2.ui.AlbumActivity;
import com.renvozo.album2.ui.ImageSelection;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.file.DirectoryUtils;
import com.renvozo.library.util.file.UriUtils;
import com.renvozo.library.util.ui.activity.TypeOpenFragmentActivity;
import com.renvozo.meitupic.bridge.BeautyLauncher;
import com.renvozo.meitupic.bridge.IMGLauncher;
import com.renvozo.meitupic.bridge.PuzzleLauncher;
import com.renvozo.meitupic.intent.ActivityChecker;
import com.renvozo.meitupic.camera.CameraIntentExtra;
import com.renvozo.meitupic.camera.CameraSupport;
import com.renvozo.resources.AppResources.MaterialCenterStrings;
import com.renvozo.util.TransitionUtils;
import com.mt.mtxx.config.DisplayConfig;

import java.util.ArrayList;

/**
 * Camera 导航，负责打开相机，打开相册，以及处理从相册返回的结果。
 */
public class CameraNavigator {

	/**
	 * 直接返回 Intent，开发者需要自己 startActivityForResult
	 *
	 * @param editMode   0 单图编辑，1 拼图编辑。
	 */
	public static Intent buildAlbumIntent(int editMode, int maxAmount, int fromTo, boolean defaultTab) {
		// FromTo and enable_cancel_button are set for every mode, and maxAmount is passed through
		// as given; openAlbumFromFragmentDefault passes -1 for it.
		Intent albumIntent = new Intent(BaseApplication.getApplication(), AlbumActivity.class);
		albumIntent.putExtra("FromTo", fromTo);
		albumIntent.putExtra("enable_cancel_button", false);
		albumIntent.putExtra("key_amount_of_photos_to_select", maxAmount);
		// editMode 0 turns multiple selection off, and 1 turns it on with an empty puzzle uri
		// list; any other value makes this method return null.
		switch (editMode) {
			case 0: //单图编辑
				albumIntent.putExtra("isMultipleSelected", false);
				break;
			case 1: //拼图编辑
				albumIntent.putExtra("isMultipleSelected", true);
				albumIntent.putExtra("extra_key_puzzle_images_uris",
						new ArrayList<String>());
				break;
			default:
				albumIntent = null;
				break;
		}

		// The last bucket path kept in ImageSelection is added as DefaultBucketPath only when
		// defaultTab is true and that path is non-empty.
		if (defaultTab && !TextUtils.isEmpty(ImageSelection.lastPath)) {
			if (albumIntent != null) {
				albumIntent.putExtra("DefaultBucketPath", ImageSelection.lastPath);
			}
		}
		return albumIntent;
	}

	/**
	 * Like buildAlbumIntent but with no amount extra, and in puzzle mode it puts an empty string
	 * rather than an empty list under the puzzle uris key; openAlbumWithTransition uses this
	 * variant.
	 */
	public static Intent buildAlbumIntentWithBucket(int editMode, int fromTo, boolean defaultTab) {
		Intent albumIntent = new Intent(BaseApplication.getApplication(), AlbumActivity.class);
		albumIntent.putExtra("FromTo", fromTo);
		albumIntent.putExtra("enable_cancel_button", false);
		switch (editMode) {
			case 0: //单图编辑
				albumIntent.putExtra("isMultipleSelected", false);
				break;
			case 1: //拼图编辑
				albumIntent.putExtra("isMultipleSelected", true);
				albumIntent.putExtra("extra_key_puzzle_images_uris",
						"");
				break;
			default:
				albumIntent = null;
				break;
		}

		if (defaultTab && !TextUtils.isEmpty(ImageSelection.lastPath)) {
			if (albumIntent != null) {
				albumIntent.putExtra("DefaultBucketPath", ImageSelection.lastPath);
			}
		}
		return albumIntent;
	}

	/**
	 * 直接返回 Intent，开发者需要自己 startActivity。
	 */
	public static Intent buildCameraIntent(int cameraIndex, Intent data, int cameraMode) {
		// Returns null when no activity can handle the capture action; every camera opener here
		// that calls this method turns that null into a toast.
		if (!ActivityChecker.canHandleIntent("com.renvozo.mtxx.action.image_capture")) {
			return null;
		}
		final Intent intent = new Intent();
		intent.setAction("com.renvozo.mtxx.action.image_capture");

		final CameraIntentExtra intentExtra = new CameraIntentExtra();
		intentExtra.flag = false;
		// The camera id is set only when CameraSupport reports the index as supported; otherwise
		// CameraIntentExtra keeps whatever id it starts with.
		if (CameraSupport.isSupported(cameraIndex)) {
			intentExtra.cameraId = cameraIndex;
		}
		intent.putExtra("CAMERA_TYPE", cameraMode);
		intent.putExtra("CameraIntentExtra", intentExtra);

		// Extras from data are copied last, so a key in data with the same name replaces
		// CAMERA_TYPE or CameraIntentExtra.
		if (data != null) {
			intent.putExtras(data);
		}

		return intent;
	}

	/**
	 * 跳转到相册
	 */
	public static void openAlbumForResult(Activity activity, int editMode, int fromTo, int requestCode, OnIntentReadyListener listener) {
		// defaultTab is always true here, so the last used bucket is preselected whenever one is
		// recorded.
		openAlbum(activity, editMode, fromTo, true, requestCode, listener);
	}

	/**
	 * 跳转到相册
	 */
	public static void openAlbum(Activity activity, int editMode, int fromTo, boolean defaultTab, int requestCode, OnIntentReadyListener listener) {
		// Passes a null fragment, so the start relies on activity being non-null.
		openAlbumFromFragmentDefault(activity, null, editMode, fromTo, defaultTab, requestCode, listener);
	}

	public static void openAlbumWithTransition(Activity activity, int editMode, int fromTo, boolean defaultTab, int requestCode, OnIntentReadyListener listener, View view) {
		// A plain album start is used when transitions are unsupported or view is null.
		if (TransitionUtils.isSupported() && view != null) {
			// The view and the animation options must carry the same transition name for the
			// shared element to pair up across the two screens.
			ViewCompat.setTransitionName(view, "toolsShareElementView");
			Bundle options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
					view,
					"toolsShareElementView"
			).toBundle();
			Intent intent = buildAlbumIntentWithBucket(editMode, fromTo, defaultTab);
			if (listener != null) {
				listener.onIntentReady(intent);
			}
			// A positive request code starts the album for a result and names AlbumResultCallback
			// so the result can reach handleAlbumResult; zero or a negative code starts it with no
			// result expected.
			if (requestCode > 0) {
				intent.putExtra("EXTRA_REQUEST_CODE", requestCode);
				intent.putExtra("EXTRA_ALBUM_RESULT_CALLBACK_CLASS_NAME", AlbumResultCallback.class.getName());
				if (activity != null) {
					activity.startActivityForResult(intent, requestCode, options);
				}
			} else {
				if (activity != null) {
					activity.startActivity(intent, options);
				}
			}
		} else if (activity != null) {
			// The fallback applies defaultTab, requestCode and the listener the same way, only
			// without a shared-element transition.
			openAlbum(activity, editMode, fromTo, defaultTab, requestCode, listener);
		}
	}

	/**
	 * Opens the camera in mode 1, optionally with the home screen placed beneath it.
	 */
	public static void openCameraOrHome(Activity activity, int cameraIndex, boolean home, Intent params) {
		Intent camera = buildCameraIntent(cameraIndex, params, 1);
		if (camera == null) {
			Toast.makeText(activity, "相机模块不存在", Toast.LENGTH_SHORT).show();
		}
		if (home) {
			if (ActivityChecker.canHandleIntent("com.renvozo.intent.action.GO_HOME")) {
				if (camera != null) {
					// startActivities puts home below the camera in the back stack, so leaving the
					// camera lands on home.
					Intent[] intents = new Intent[2];
					intents[0] = new Intent("com.renvozo.intent.action.GO_HOME");
					intents[1] = camera;
					activity.startActivities(intents);
				} else {
					activity.startActivity(new Intent("com.renvozo.intent.action.GO_HOME"));
				}
			} else {
				// When home cannot be handled the toast is shown and the camera still opens if its
				// intent exists.
				Toast.makeText(activity, "MainActivity不存在", Toast.LENGTH_SHORT).show();
				if (camera == null) {
					return;
				}
				activity.startActivity(camera);
			}
		} else {
			if (camera == null) {
				return;
			} else {
				activity.startActivity(camera);
			}
		}
		// This is reached only after at least one activity was started, because the branches that
		// start nothing return early.
		activity.overridePendingTransition(0, 0);
	}

	public static void openAlbumFromFragmentDefault(Activity activity, Fragment fragment, int editMode, int fromTo, boolean defaultTab, int requestCode, OnIntentReadyListener listener) {
		// Defaults to -1 for maxAmount and false for showHome.
		openAlbumFromFragmentFull(activity, fragment, editMode, -1, fromTo, defaultTab, false, requestCode, listener);
	}

	/**
	 * Same as openAlbumFromFragmentDefault but with an explicit maxAmount.
	 */
	public static void openAlbumFromFragment(Activity activity, Fragment fragment, int editMode, int maxAmount, int fromTo, boolean defaultTab, int requestCode, OnIntentReadyListener listener) {
		openAlbumFromFragmentFull(activity, fragment, editMode, maxAmount, fromTo, defaultTab, false, requestCode, listener);
	}

	/**
	 * For both the home start and the album start, activity is used when non-null and fragment
	 * otherwise, so one of the two must be non-null.
	 */
	public static void openAlbumFromFragmentFull(Activity activity, Fragment fragment, int editMode, int maxAmount, int fromTo, boolean defaultTab, boolean showHome, int requestCode, OnIntentReadyListener listener) {
		Intent intent = buildAlbumIntent(editMode, maxAmount, fromTo, defaultTab);
		// The listener receives the intent before the request code extras are added, and it may
		// add or change extras on it.
		if (listener != null) {
			listener.onIntentReady(intent);
		}
		// With showHome, home is started first with no animation, and the album is then started on
		// top of it.
		if (showHome) {
			if (ActivityChecker.canHandleIntent("com.renvozo.intent.action.GO_HOME")) {
				Intent goHome = new Intent("com.renvozo.intent.action.GO_HOME");
				goHome.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				if (activity != null) {
					activity.startActivity(goHome);
				} else {
					fragment.startActivity(goHome);
				}
			} else {
				Toast.makeText(activity, "MainActivity不存在", Toast.LENGTH_SHORT).show();
			}
		}

		if (requestCode > 0) {
			intent.putExtra("EXTRA_REQUEST_CODE", requestCode);
			intent.putExtra("EXTRA_ALBUM_RESULT_CALLBACK_CLASS_NAME", AlbumResultCallback.class.getName());
			if (activity != null) {
				activity.startActivityForResult(intent, requestCode);
			} else {
				fragment.startActivityForResult(intent, requestCode);
			}
		} else {
			if (activity != null) {
				activity.startActivity(intent);
			} else {
				fragment.startActivity(intent);
			}
		}
	}

	/**
	 * 处理从相册返回的结果
	 */
	public static void handleAlbumResult(Context context, int requestCode, int resultCode, Intent data) {
		// Only successful results that carry data are handled; cancelled or empty results do
		// nothing.
		if (resultCode == Activity.RESULT_OK && data != null) {
			switch (requestCode) {
				// Codes 13 and 19 skip path checks and pass the whole result data to the puzzle
				// launcher.
				case 13:
				case 19:
					if (!PuzzleLauncher.startPuzzleActivity(context, data)) {
						Toast.makeText(context, "拼图模块不存在", Toast.LENGTH_SHORT).show();
					}
					// The type-open activities are closed after the launch attempt, whether or not
					// the launcher reported success.
					if (context instanceof TypeOpenFragmentActivity) {
						((TypeOpenFragmentActivity) context).closeAllActivities();
					}
					break;
				default:
					String path = null;
					Uri uri = null;
					// A photo taken with the album's own camera supplies its file path in an extra
					// and leaves uri null; a picked image has its path resolved from the data uri,
					// and the uri is kept as well.
					final boolean isAlbumCamera = data.getBooleanExtra("key_take_photo_in_album", false);
					if (isAlbumCamera) { //从相册构建的相机拍照的
						path = data.getStringExtra("key_take_photo_in_album_result_path");
					} else {
						path = UriUtils.getPath(context, data.getData());
						uri = data.getData();
					}
					// When the path check fails, only a toast is shown: nothing is stored in
					// DisplayConfig and no editor is started.
					boolean invalidImage = !DirectoryUtils.isValidPath(path);
					if (invalidImage) {
						Toast.makeText(context, MaterialCenterStrings.cant_load_pic, Toast.LENGTH_SHORT)
								.show();
					} else {
						// Path and uri go into static DisplayConfig fields, which outlive this
						// call.
						DisplayConfig.imagePath = path;
						DisplayConfig.imageUri = uri;

						// Codes 10 and 20 start the image editor, with beautify true only for 10.
						// Codes 12 and 24 start the beauty module, with takePhoto true only for
						// 12. Any other code stores the path but starts nothing.
						switch (requestCode) {
							case 10:
							case 20:
								boolean beautify = requestCode == 10;
								if (!IMGLauncher.startIMGMain(context, data, "key_take_photo_in_album", isAlbumCamera, DisplayConfig.imagePath, beautify)) {
									Toast.makeText(context, "美化模块不存在", Toast.LENGTH_SHORT).show();
								}
								if (context instanceof TypeOpenFragmentActivity) {
									((TypeOpenFragmentActivity) context).closeAllActivities();
								}
								break;
							case 12:
							case 24:
								boolean takePhoto = requestCode == 12;
								if (!BeautyLauncher.startBeautyMain(context, data, "key_take_photo_in_album", isAlbumCamera, takePhoto)) {
									Toast.makeText(context, "美容模块不存在", Toast.LENGTH_SHORT).show();
								}
								if (context instanceof TypeOpenFragmentActivity) {
									((TypeOpenFragmentActivity) context).closeAllActivities();
								}
								break;
						}
					}
					break;
			}
		}
	}

	/**
	 * 从相机图标打开相机
	 */
	public static boolean openCameraFromIcon(Activity activity) {
		// Index 1 is used here and in openCameraPullDown, while openCameraFromIconAlt uses 2; the
		// fromCameraIcon extra records the entry point.
		Intent intent = buildCameraIntent(1, null, 1);
		if (intent == null) {
			Toast.makeText(activity, "相机模块不存在", Toast.LENGTH_SHORT).show();
			return false;
		} else {
			intent.putExtra("fromCameraIcon", true);
			activity.startActivity(intent);
			activity.overridePendingTransition(0, 0);
			return true;
		}
	}

	/**
	 * 从相机图标打开相机
	 */
	public static boolean openCameraFromIconAlt(Activity activity) {
		Intent intent = buildCameraIntent(2, null, 1);
		if (intent == null) {
			Toast.makeText(activity, "相机模块不存在", Toast.LENGTH_SHORT).show();
			return false;
		} else {
			intent.putExtra("fromCameraIcon", true);
			activity.startActivity(intent);
			activity.overridePendingTransition(0, 0);
			return true;
		}
	}

	/**
	 * 下拉打开相机
	 */
	public static void openCameraPullDown(Activity activity) {
		Intent intent = buildCameraIntent(1, null, 1);
		if (intent == null) {
			Toast.makeText(activity, "相机模块不存在", Toast.LENGTH_SHORT).show();
		} else {
			intent.putExtra("fromPullDown", true);
			activity.startActivity(intent);
			activity.overridePendingTransition(0, 0);
		}
	}

	/**
	 * 打开连拍
	 */
	public static void openContinuePhotography(Activity activity) {
		// Checks the capture action directly instead of calling buildCameraIntent, so no
		// CameraIntentExtra or CAMERA_TYPE is attached.
		if (!ActivityChecker.canHandleIntent("com.renvozo.mtxx.action.image_capture")) {
			Toast.makeText(activity, "相机模块不存在", Toast.LENGTH_SHORT).show();
			return;
		} else {
			final Intent intent = new Intent();
			intent.setAction("com.renvozo.mtxx.action.image_capture");
			intent.putExtra("extra_key_start_as_continue_photography", true);
			// SINGLE_TOP with CLEAR_TOP reuses an existing camera activity in the task and clears
			// the activities above it, rather than stacking a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
			activity.overridePendingTransition(0, 0);
		}
	}

	/**
	 * Lets callers adjust the album intent before it starts; it is called once per album open when
	 * a listener is given.
	 */
	public interface OnIntentReadyListener {
		void onIntentReady(Intent intent);
	}
}
