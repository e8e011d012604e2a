/*
 * Declares the abstract activity-view contract that a picture preview controller fills in: the
 * current, pending and indexed filter, preview start and stop, a preview bitmap, recording and
 * text toggles, zoom level, and queries for whether capture, picture taking or other work is under
 * way. No behaviour is given here.
 */
package com.renvozo.app.meitucamera.controller.preview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.renvozo.library.uxkit.util.ui.BaseActivityView;
import com.renvozo.meitupic.materialcenter.core.entities.CameraFilter;

public abstract class PictureControllerBase extends BaseActivityView {

    public PictureControllerBase(@NonNull Activity activity) {
        super(activity);
    }

    public abstract void setFilter(CameraFilter filter);

    public abstract void setRecording(boolean recording);

    public abstract boolean isTakingPicture();

    public abstract void setPendingFilter(CameraFilter filter);

    public abstract void setTextEnabled(boolean enabled);

    public abstract boolean isBusy();

    public abstract CameraFilter getFilter();

    public abstract boolean isCapturing();

    public abstract void startPreview();

    public abstract boolean canTakePicture();

    public abstract void stopPreview();

    public abstract float getZoomLevel();

    public abstract void setFilterIndex(int index);

    public abstract void setPreviewBitmap(Bitmap bitmap);
}
