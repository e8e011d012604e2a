/*
 * Reacts to messages posted to the camera activity: a failed photo load shows a toast and clears
 * the controller's taking-picture flag, while a material message shows a tip.
 */
package com.renvozo.app.meitucamera;

import android.os.Message;

import com.renvozo.library.uxkit.util.handler.ActivityHandler;
import com.renvozo.library.util.ui.toast.ToastUtil;
import com.renvozo.app.meitucamera.controller.preview.PhotoProcessor;
import com.renvozo.meitupic.materialcenter.fragment.MaterialBaseFragment;

class CameraHandler extends ActivityHandler<ActivityCamera> {

    CameraHandler(ActivityCamera camera) {
        super(camera);
    }

    @Override
    protected void onMessage(ActivityCamera camera, Message message) {
        if (message.what == PhotoProcessor.loadFailedMessage) {
            // arg1 of 1 selects the restart hint; any other value shows the generic
            // capture-failure toast.
            if (message.arg1 == 1) {
                ToastUtil.show(camera, camera.getString(R.string.img_recommend_restart_after_failed));
            } else {
                ToastUtil.show(camera, camera.getString(R.string.meitu_camera__selfie_take_picture_fail));
            }

            // Reset after either toast.
            ActivityCamera.getCameraController(camera).takingPicture = false;
        } else if (message.what == MaterialBaseFragment.MESSAGE_WHAT && ActivityCamera.getTextTip(camera) != null) {
            // Positive arg1 selects the online text; zero or negative selects the inline one.
            ActivityCamera.getTextTip(camera).showText(message.arg1 > 0 ? R.string.material_online_missed : R.string.material_inline_missed);
        }

    }
}
