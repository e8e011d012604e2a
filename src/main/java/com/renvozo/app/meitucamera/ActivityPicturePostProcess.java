/*
 * Builds the post-process screen around the photo held in CameraSession. onCreate decodes the
 * captured JPEG, rotates and mirrors it by the session's orientation and mirror flags, cuts it to
 * the session's crop rectangle and shows it. It then wires a PictureSaveController and a
 * PostProcessController over the window's decor view, with a PicturePreviewController hearing the
 * menu's events and the save controller taking its pictures. A loading overlay runs through one
 * shared handler and a single show task, so any hide can cancel a delayed show. Package-level
 * static accessors expose the private state to other classes in this package.
 */
package com.renvozo.app.meitucamera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.renvozo.app.meitucamera.controller.postprocess.picture.BottomMenuPanel;
import com.renvozo.app.meitucamera.controller.postprocess.picture.PictureSaveController;
import com.renvozo.app.meitucamera.controller.postprocess.picture.PostProcessController;
import com.renvozo.app.meitucamera.event.FlagState;
import com.renvozo.app.meitucamera.controller.preview.PhotoProcessor;
import com.renvozo.app.meitucamera.controller.preview.PicturePreviewController;
import com.renvozo.app.meitucamera.parcelable.PostProcessIntentExtra;
import com.renvozo.core.processor.ImageEditProcessor;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.library.uxkit.util.codingUtil.DisplayUtil;
import com.renvozo.library.uxkit.util.tip.AnimatedTextTip;
import com.renvozo.library.uxkit.util.ui.OverlayHost;
import com.renvozo.library.uxkit.util.ui.SubViewContainer;
import com.renvozo.meitupic.camera.CameraSession;

/**
 * The post-process screen: it shows the shot the camera keeps in the CameraSession, turned and
 * mirrored as the camera reported it, processes it (PhotoProcessor) and saves it (save button).
 */
public class ActivityPicturePostProcess extends BaseActivity implements OverlayHost {
    /**
     * Created with the activity and used for every delayed loading-overlay post; getUiHandler
     * hands out this same instance.
     */
    private final Handler uiHandler = new PostProcessHandler(this);
    /**
     * One fixed Runnable instance, so removeCallbacks in setLoadingVisible can cancel a show that
     * showLoadingDelayed posted.
     */
    private final Runnable showLoadingTask = () -> setLoadingVisible(true);
    private PostProcessIntentExtra intentExtra;
    private PictureSaveController pictureSaveController;
    private PostProcessController postProcessController;
    /**
     * Final and false, so isFromAlbum always returns false and the save controller is always built
     * with false here.
     */
    private final boolean fromAlbum = false;
    /**
     * Set through setProcessing; isSaving reports true while either this flag or the save
     * controller's own processing flag is set.
     */
    private boolean processing;
    private FlagState flagState;
    /**
     * Assigned at the end of onCreate; until then, or when onCreate finished early, getSaver
     * returns null.
     */
    private Saver saver;
    private AnimatedTextTip tipManager;
    private String sourceTag;
    private String extraTag;
    /** The published photo and its thumbnail, as the community reports them (CommunityResultCallback). */
    private String photoPath;
    private String thumbPath;

    /** Takes the picture saved for sharing. */
    interface Saver {
        void saveTo(String path);
    }

    /**
     * Opens the screen for the shot.
     *
     * @param source  the camera mode the camera was opened in
     * @param toAlbum true when the album started the camera and takes the picture back
     */
    public static void start(Activity activity, PostProcessIntentExtra extra, int requestCode, int source, boolean toAlbum) {
        // onCreate reads these extra keys back; a missing source reads as 0 and a missing album
        // flag as false.
        Intent intent = new Intent(activity, ActivityPicturePostProcess.class);
        intent.putExtra("PostProcessIntentExtra", extra);
        intent.putExtra("extra_post_process_source", source);
        intent.putExtra("key_take_photo_in_album", toAlbum);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CameraResources.LayoutIds.meitu_camera__activity_picture_post_process);
        // A null JPEG, or bytes BitmapFactory cannot decode, leave shot null, and the screen
        // finishes before any controller is made.
        byte[] jpeg = CameraSession.getInstance().capturedImage;
        Bitmap shot = jpeg == null ? null : BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (shot == null) {
            finish();
            return;
        }
        // Rotation comes first and the mirror second, so the flip is horizontal in the already
        // turned picture: with orientation 90 and mirrored true, a 4000x3000 shot becomes
        // 3000x4000 and is then flipped left to right.
        Matrix matrix = new Matrix();
        matrix.postRotate(CameraSession.getInstance().orientation.value);
        if (CameraSession.getInstance().mirrored.value) {
            matrix.postScale(-1, 1);
        }
        // Filtering is on, so rotations that are not multiples of 90 are smoothed; the returned
        // bitmap replaces the decoded one.
        shot = Bitmap.createBitmap(shot, 0, 0, shot.getWidth(), shot.getHeight(), matrix, true);
        // the part of the shot that the preview showed, cut as the processed picture is
        NativeBitmap shown = NativeBitmap.createBitmap(shot);
        // The crop is applied to the native copy, and getImage then returns the cut picture.
        ImageEditProcessor.cut(shown, CameraSession.getInstance().cropRect.value);
        shot = shown.getImage();
        // Stored in the session before PhotoProcessor is created below.
        CameraSession.getInstance().keySourceBitmap.value = shot;
        ((ImageView) findViewById(CameraResources.IdIds.photo_preview_view_no_filter)).setImageBitmap(shot);

        // The extra is built with defaults when the intent carries none, so the controllers below
        // always get an object; the album flag is then overwritten from the intent.
        intentExtra = getIntent().getParcelableExtra("PostProcessIntentExtra");
        if (intentExtra == null) {
            intentExtra = PostProcessIntentExtra.create();
        }
        intentExtra.isAlbumTakePhoto = getIntent().getBooleanExtra("key_take_photo_in_album", false);
        // Processing starts only after the session holds the cut shot and the intent extra is
        // settled.
        new PhotoProcessor(this).processCurrent();
        // Wraps the whole decor view in its own SubViewContainer; the post-process controller
        // below gets a second container over the same view.
        pictureSaveController = new PictureSaveController(this,
                new SubViewContainer("ActivityPicturePostProcess").wrapUi(0, getWindow().getDecorView(), true), intentExtra,
                getIntent().getIntExtra("extra_post_process_source", 0), fromAlbum, false);
        PicturePreviewController<ActivityPicturePostProcess> previewController = new PicturePreviewController<>(this);
        // The save controller gets the preview controller as its camera controller, and the
        // post-process controller later uses the same object as its event listener.
        pictureSaveController.setCameraController(previewController);
        // the right menu's filter button opens the filter list, whose choice goes to the preview
        BottomMenuPanel menuPanel = new BottomMenuPanel(false, false);
        menuPanel.wrapUi(0, getWindow().getDecorView(), true);
        postProcessController = new PostProcessController(this,
                new SubViewContainer("ActivityPicturePostProcess").wrapUi(0, getWindow().getDecorView(), true), menuPanel, intentExtra,
                getIntent().getIntExtra("extra_post_process_source", 0), true, true, false, false, false);
        postProcessController.showPostProcessFragment();
        // Menu events go to the preview controller and finished pictures to the save controller;
        // both are set only after the fragment is shown.
        postProcessController.setEventListener(previewController);
        postProcessController.setPictureCallback(pictureSaveController);
        // the shot saved for sharing goes to the share board
        saver = postProcessController::showShareFragment;
    }

    public PostProcessController getPostProcessController() {
        return postProcessController;
    }

    /** The share board's cancel goes back to the shot. */
    public void closeShareFragment() {
        postProcessController.hideShareFragment();
    }

    @Nullable
    public PostProcessIntentExtra getIntentExtra() {
        return intentExtra;
    }

    public PictureSaveController getPictureSaveController() {
        return pictureSaveController;
    }

    /** A screen taller than 16:9 shows 4:3 and 16:9 pictures in the wide-screen frame. */
    public boolean isWideScreenMode() {
        DisplayUtil display = DisplayUtil.getInstance();
        // Compares the ratios without division: 1080x2340 gives 21060 > 17280 and counts as wide,
        // while an exact 1080x1920 gives 17280 = 17280 and does not.
        return display.getScreenHeight() * 9 > display.getScreenWidth() * 16;
    }

    /** The publish button shares the picture to the community. */
    public void startPublish() {
        pictureSaveController.shareToCommunity();
    }

    /** The preview could not be made: the screen has nothing to show and closes. */
    static void handlePreviewFailed(ActivityPicturePostProcess activity) {
        activity.finish();
    }

    /** Entry type 2 is the cloud filter, which needs the network and a face. */
    static int getMode(ActivityPicturePostProcess activity) {
        return activity.intentExtra.entryType;
    }

    static FlagState getFlagState(ActivityPicturePostProcess activity) {
        return activity.flagState;
    }

    static boolean isSaving(ActivityPicturePostProcess activity) {
        return activity.processing || activity.pictureSaveController.isProcessing();
    }

    static void setProcessing(ActivityPicturePostProcess activity, boolean processing) {
        activity.processing = processing;
    }

    static String getSourceTag(ActivityPicturePostProcess activity) {
        return activity.sourceTag;
    }

    static String getExtraTag(ActivityPicturePostProcess activity) {
        return activity.extraTag;
    }

    static boolean isFromAlbum(ActivityPicturePostProcess activity) {
        return activity.fromAlbum;
    }

    /** The save controller holds what was saved: its path and statistics. */
    static PictureSaveController getProcessData(ActivityPicturePostProcess activity) {
        return activity.pictureSaveController;
    }

    static void setPhotoPath(ActivityPicturePostProcess activity, String photoPath) {
        activity.photoPath = photoPath;
    }

    static void setThumbPath(ActivityPicturePostProcess activity, String thumbPath) {
        activity.thumbPath = thumbPath;
    }

    static Saver getSaver(ActivityPicturePostProcess activity) {
        return activity.saver;
    }

    static AnimatedTextTip getTipManager(ActivityPicturePostProcess activity) {
        return activity.tipManager;
    }

    public void hideLoading() {
        setLoadingVisible(false);
    }

    @Override
    public void showLoading(boolean show, @Nullable String message) {
        // The message is ignored; only the overlay's visibility changes.
        setLoadingVisible(show);
    }

    @Override
    public Handler getUiHandler() {
        return uiHandler;
    }

    @Override
    public void showLoadingDelayed(long delayInMs) {
        // Posts the shared show task, so a hide that comes before the delay runs out keeps the
        // overlay from appearing.
        uiHandler.postDelayed(showLoadingTask, delayInMs);
    }

    @Override
    public void setLoadingVisible(boolean visible) {
        // Only a hide cancels the pending delayed show; a show leaves it queued, and when it runs
        // it sets the overlay visible again.
        if (!visible) {
            uiHandler.removeCallbacks(showLoadingTask);
        }
        // The view change goes through runOnUiThread, so callers on any thread may toggle the
        // overlay.
        runOnUiThread(() -> findViewById(CameraResources.IdIds.post_process_loading)
                .setVisibility(visible ? View.VISIBLE : View.GONE));
    }

    @Override
    public void hideOverlay(long delayInMs) {
        // Posts a new lambda each time; later shows do not remove it, and when it runs it also
        // cancels any pending delayed show.
        uiHandler.postDelayed(() -> setLoadingVisible(false), delayInMs);
    }

    /** The screen closes with the other screens when the picture goes on to an editor. */
    @Override
    public boolean isAutoCloseActivity() {
        return true;
    }
}
