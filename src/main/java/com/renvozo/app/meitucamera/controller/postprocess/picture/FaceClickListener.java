/*
 * Click listener bound to one face. create pairs a controller with a FaceData, and each click
 * hands both, plus the clicked view, to the static PictureSaveController.handleFaceClick. Building
 * one listener per face keeps each view tied to its own face data.
 */
package com.renvozo.app.meitucamera.controller.postprocess.picture;

import android.view.View;

import com.renvozo.core.types.FaceData;

/**
 * 人脸点击事件
 */
final class FaceClickListener implements View.OnClickListener {
    private final PictureSaveController controller;
    private final FaceData faceData;

    private FaceClickListener(PictureSaveController controller, FaceData faceData) {
        this.controller = controller;
        this.faceData = faceData;
    }

    public static View.OnClickListener create(PictureSaveController controller, FaceData faceData) {
        return new FaceClickListener(controller, faceData);
    }

    @Override
    public void onClick(View v) {
        PictureSaveController.handleFaceClick(controller, faceData, v);
    }
}
