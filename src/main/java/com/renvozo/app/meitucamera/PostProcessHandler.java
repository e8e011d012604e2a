/*
 * Handles messages sent to the picture post-processing screen, choosing the work by msg.what and
 * reading the activity's state through ActivityPicturePostProcess's static accessors. Preview
 * messages hide the loading state, after network and face checks in mode 2. Messages 118 and 116
 * can release the shared preview and original ImageProcedures before finishing. Message 117 opens
 * the community page with the current sticker and category data, 119 saves to the stored path, and
 * the material message shows a tip.
 */
package com.renvozo.app.meitucamera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.renvozo.analytics.EventLogger;
import com.renvozo.app.meitucamera.controller.procedure.ImageProcedure;
import com.renvozo.app.meitucamera.controller.preview.PicturePreviewController;
import com.renvozo.app.meitucamera.event.FlagState;
import com.renvozo.resources.AppResources;
import com.renvozo.core.types.FaceData;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.net.NetworkUtil;
import com.renvozo.library.util.ui.toast.ToastUtil;
import com.renvozo.library.uxkit.util.handler.ActivityHandler;
import com.renvozo.library.uxkit.widget.BaseDialog;
import com.renvozo.meitupic.bridge.CommunityPageAction;
import com.renvozo.meitupic.camera.CameraSession;
import com.renvozo.meitupic.cloudfilter.CloudFilterConfig;
import com.renvozo.meitupic.materialcenter.fragment.MaterialBaseFragment;
import com.renvozo.mtxx.stats.AppStatsEvents;

import org.greenrobot.eventbus.EventBus;

class PostProcessHandler extends ActivityHandler<ActivityPicturePostProcess> {

	PostProcessHandler(ActivityPicturePostProcess activity) {
		super(activity);
	}

	@Override
	protected void onMessage(ActivityPicturePostProcess activity, Message msg) {
		if (msg.what == PicturePreviewController.MSG_PREVIEW_FAILED) {
			ActivityPicturePostProcess.handlePreviewFailed(activity);
		} else if (msg.what == PicturePreviewController.MSG_PREVIEW_DONE) {//预览完成
			// In mode 2 the network must be up and a face found; with no network it hides loading
			// and returns.
			if (ActivityPicturePostProcess.getMode(activity) == 2) {
				if (!NetworkUtil.isNetworkAvailable(BaseApplication.getApplication())) {
					ToastUtil.show(AppResources.MaterialCenterStrings.feedback_error_network);
					activity.hideLoading();
					return;
				} else {
					// A single face passes silently. More than one face shows a toast only when
					// MultiFaceInfo.name is empty. A null or face-less result shows the no-face
					// toast. In every face case the loading state is still hidden below.
					FaceData faceData = CameraSession.getInstance().faceData.value;
					if (faceData != null && faceData.getFaceCount() >= 1) {
						if (faceData.getFaceCount() > 1 && TextUtils.isEmpty(CloudFilterConfig.MultiFaceInfo.name)) {
							activity.toastOnUIThread(activity.getString(AppResources.MaterialCenterStrings.only_one_face));
						}
					} else {
						activity.toastOnUIThread(activity.getString(AppResources.MaterialCenterStrings.no_face));
					}
				}
			}
			Debug.logDebug("ActivityPicturePostProcess", "MSG_FILTER_PREVIEW_PROCESS_SUCCESS.");
			//预览完成
			activity.hideLoading();
		} else if (msg.what == 118) {
			// Releases both procedures before finishing and returns the temporary album photo path
			// under the external cache directory with RESULT_OK.
			ImageProcedure.getPreviewProcedure().releaseAll();
			ImageProcedure.getOriginalProcedure().releaseAll();
			Intent data = new Intent();
			data.putExtra("key_take_photo_in_album_result_path", activity.getExternalCacheDir()
					+ "/mtxx_album_take_photo_temp.jpg");
			activity.setResult(Activity.RESULT_OK, data);
			activity.finish();
		} else if (msg.what == 116) {
			// A dialog carried in obj is dismissed first.
			if (msg.obj != null && msg.obj instanceof BaseDialog) {
				((BaseDialog) msg.obj).dismiss();
			}
			Bundle data = msg.getData();
			if (data != null) {
				// With the finish flag the handler can post a FlagState event, when the flag type
				// is 1, then releases both procedures and finishes. Without the flag it only hides
				// loading and keeps the procedures.
				boolean remove = data.getBoolean("msg_extra_finish_activity_after_process", false);
				if (remove) {
					if (ActivityPicturePostProcess.getFlagState(activity) != null
							&& ActivityPicturePostProcess.getFlagState(activity).type == 1) {
						FlagState flagState = new FlagState();
						flagState.secondFlag = true;
						EventBus.getDefault().post(flagState);
					}
					ImageProcedure.getPreviewProcedure().releaseAll();
					ImageProcedure.getOriginalProcedure().releaseAll();
					activity.finish();
					return;
				} else {
					activity.hideLoading();
				}
			} else {
				ImageProcedure.getPreviewProcedure().releaseAll();
				ImageProcedure.getOriginalProcedure().releaseAll();
				return;
			}

		} else if (msg.what == 117) {
			// Defaults to Integer.MIN_VALUE when no magazine id was passed.
			final long selectedMagazineId = activity.getIntent().getLongExtra(
					"intent_extra_selected_magazine_id", Integer.MIN_VALUE);
			// -1 when no sticker is selected.
			long materialId = CameraSession.getInstance().selectedSticker.value != null ? CameraSession.getInstance().selectedSticker.value
					.getMaterialId() : -1;
			// Does nothing while a save is in progress.
			if (!ActivityPicturePostProcess.isSaving(activity)) {
				BaseDialog dialog;
				// Reuses a dialog passed in obj. If obj is null it creates and shows a new one.
				// Any other obj means no dialog.
				if (msg.obj instanceof BaseDialog) {
					dialog = (BaseDialog) msg.obj;
				} else if (msg.obj == null) {
					dialog = new BaseDialog(activity, false) {
						@Override
						public void execute2() {

						}
					}.disableDismissOnFinish();
					dialog.showImmediately();
				} else {
					dialog = null;
				}
				String sourceTag = ActivityPicturePostProcess.getSourceTag(activity);
				// True only when a sticker is selected and its isWildMaterial is false.
				boolean isWild = CameraSession.getInstance().selectedSticker.value != null
						&& !CameraSession.getInstance().selectedSticker.value.isWildMaterial;
				String categoryName = ActivityPicturePostProcess.getProcessData(activity).getCategoryName();
				String subCategoryName = ActivityPicturePostProcess.getProcessData(activity).getSubCategoryName();
				String localID = String.valueOf(materialId);
				long sceneID = -1;
				String extraTag = ActivityPicturePostProcess.getExtraTag(activity);//额外的附加信息
				// 2 when the picture came from the album, 1 otherwise.
				int entranceFrom = ActivityPicturePostProcess.isFromAlbum(activity) ? 2 : 1;
				// The completion callback clears the processing flag and dismisses any dialog; the
				// flag is set to true right after this call.
				CommunityPageAction.openCommunityPage(2, activity, sourceTag, isWild,
						0, null, null, categoryName, subCategoryName, selectedMagazineId, -1, localID, sceneID, null,
						extraTag, entranceFrom, completed -> {
							ActivityPicturePostProcess.setProcessing(activity, false);
							if (dialog != null) {
								dialog.dismiss();
							}
						});
				ActivityPicturePostProcess.setProcessing(activity, true);
				EventLogger.logEventWithParams(AppStatsEvents.postProcessToCommunity,
						ActivityPicturePostProcess.getProcessData(activity).getExtraParams());
			}
		} else if (msg.what == 119) {
			// Saves only when both the saver and the process data exist; loading is hidden in
			// either case.
			if (ActivityPicturePostProcess.getSaver(activity) != null
					&& ActivityPicturePostProcess.getProcessData(activity) != null) {
				ActivityPicturePostProcess.getSaver(activity).saveTo(
						ActivityPicturePostProcess.getProcessData(activity).getSavedPath());
			}
			activity.hideLoading();
		} else if (msg.what == MaterialBaseFragment.MESSAGE_WHAT) {
			// arg1 greater than 0 selects the online-missed text, and any other value the
			// inline-missed text.
			if (ActivityPicturePostProcess.getTipManager(activity) != null) {
				ActivityPicturePostProcess.getTipManager(activity).showText(
						msg.arg1 > 0 ? R.string.material_online_missed : R.string.material_inline_missed);
			}
		}
	}
}
