/*
 * Holds the state of one capture in a single process-wide object, so every screen that calls
 * getInstance reads and writes the same fields. Most fields are Value wrappers with a volatile
 * slot, so a write on one thread is seen by later reads on other threads. The wrappers are final
 * and never replaced, so a caller may keep a reference to one and still see new values. Nothing in
 * this class resets the fields, so a value stays until some caller overwrites it.
 */
package com.renvozo.meitupic.camera;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;

import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.meitupic.materialcenter.core.entities.CameraFilter;
import com.renvozo.meitupic.materialcenter.core.entities.CameraSticker;

import java.util.HashMap;

/**
 * The state of one camera shot, shared by the camera screen and the post-process screen: the
 * captured picture and how to read it (orientation, mirror, crop, ratio), and where it is saved.
 */
public class CameraSession {

    /** One value of the session, read and written by several screens and threads. */
    public static class Value<T> {
        /**
         * Volatile makes each single read or write visible across threads, but a read followed by
         * a write is not atomic, so two threads updating the same value can lose one change.
         */
        public volatile T value;

        /**
         * Package-private, so only code in this package can create a Value; the session builds all
         * of its own when it is constructed.
         */
        Value(T value) {
            this.value = value;
        }
    }

    /**
     * Created once when the class loads, so getInstance needs no lock and always returns this same
     * object.
     */
    private static final CameraSession INSTANCE = new CameraSession();

    /** What the post-process screen offers for the shot. */
    public static class Config {
        /** Its filter button opens the filter list. */
        public volatile boolean adjustFilterEnabled = true;
    }

    /**
     * Final, so the same Config object lasts as long as the session; only its flags change.
     */
    public final Config config = new Config();

    /** The previous shot's result, dropped when a new picture comes in. */
    public volatile Object lastPicture;
    /** The camera's result for the last shot. */
    public volatile MTCamera.PictureResult pictureData;
    /** The JPEG bytes of the last shot. */
    public volatile byte[] capturedImage;
    /** The shot as it is shown, turned and mirrored. */
    public final Value<Bitmap> keySourceBitmap = new Value<>(null);
    /**
     * MemberCenterFragment.onPictureSaved sets this to the path the picture was written to; it
     * stays null until then.
     */
    public final Value<String> savePath = new Value<>(null);
    /** Degrees the picture is turned by. */
    public final Value<Integer> orientation = new Value<>(0);
    /**
     * Starts as false, meaning not mirrored.
     */
    public final Value<Boolean> mirrored = new Value<>(false);
    /**
     * Null by default; nothing in this class sets it.
     */
    public final Value<RectF> cropRect = new Value<>(null);
    /** Height over width of the picture as it is shown. */
    public final Value<Float> aspectRatio = new Value<>(1f);
    /** The picture decoded for the preview (or the album picture), and the one last saved. */
    public final Value<Bitmap> previewBitmap = new Value<>(null);
    public final Value<Bitmap> keyCameraBitmap = new Value<>(null);
    /** An album picture taken in instead of a shot, its path and its size as stored. */
    public final Value<NativeBitmap> albumImage = new Value<>(null);
    public final Value<String> imagePath = new Value<>(null);
    /**
     * Volatile covers only the array reference and not its elements, so a new array must be stored
     * for other threads to be sure to see changed sizes.
     */
    public volatile int[] sourceImageSize;
    public final Value<HashMap<String, String>> exifData = new Value<>(null);
    public final Value<FaceData> faceData = new Value<>(null);
    /** Processing states: the preview, the full-size original and the display are ready. */
    public final Value<Boolean> previewReady = new Value<>(false);
    public final Value<Boolean> originalReady = new Value<>(false);
    public final Value<Boolean> displayReady = new Value<>(false);
    /**
     * Starts false, like the ready flags, and nothing here sets it.
     */
    public final Value<Boolean> loadFailed = new Value<>(false);
    public final Value<Boolean> pictureSaved = new Value<>(false);
    /**
     * Null until a caller stores the path of the saved original.
     */
    public final Value<String> originalSavePath = new Value<>(null);
    /** The AR sticker, the filter chosen, and the filter that came with the sticker. */
    public final Value<CameraSticker> selectedSticker = new Value<>(null);
    public final Value<CameraFilter> selectedFilter = new Value<>(null);
    public final Value<CameraFilter> stickerFilter = new Value<>(null);
    /** What an outside caller asked for: where to write the picture, and how to crop it. */
    public final Value<Uri> outputUri = new Value<>(null);
    public final Value<String> cropMode = new Value<>(null);

    /**
     * Returns the eagerly built singleton; class initialization publishes it to all threads.
     */
    public static CameraSession getInstance() {
        return INSTANCE;
    }
}
