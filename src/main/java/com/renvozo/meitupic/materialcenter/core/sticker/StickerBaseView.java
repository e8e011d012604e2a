/*
 * Keeps text entities in a static list whose order mirrors the drag image entities. Adding a drag
 * image tags it with the text entity at the same index, and moving an entity to the front moves
 * its text entity to the end of the list. init and release clear that list. A lock with named
 * conditions lets a caller block until a readiness check passes or a signal arrives.
 */
package com.renvozo.meitupic.materialcenter.core.sticker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.util.AttributeSet;
import android.util.SparseArray;

import com.renvozo.core.types.NativeBitmap;
import com.renvozo.image_process.ImageProcessProcedure;
import com.renvozo.library.uxkit.util.ui.BaseActivityView;
import com.renvozo.library.uxkit.widget.DragImageView;
import com.renvozo.meitupic.materialcenter.core.entities.TextEntity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The sticker and text views' common part: the text entities paired by index with the drag
 * images, the preview bitmap cache, the procedure the result is applied to, and the condition
 * that holds additions back until the displayed picture is initialized.
 */
public class StickerBaseView extends DragImageView {

    /**
     * Static, so every instance of this view shares one list, and init or release on any instance
     * clears it for all of them.
     */
    protected static ArrayList<TextEntity> textEntityList = new ArrayList<>();
    /**
     * Cache of rendered bitmaps keyed by getBitmapCacheKey. The weak references let a bitmap be
     * collected while it is still cached, and release empties the cache.
     */
    protected final SparseArray<WeakReference<Bitmap>> bitmapCache = new SparseArray<>();
    protected Matrix flipMatrix;
    protected NativeBitmap sourceImage;
    protected WeakReference<ImageProcessProcedure> procedureRef;

    private final Lock conditionCoordinateLock = new ReentrantLock();
    /**
     * Conditions by key, all created from conditionCoordinateLock, so waiting on any of them needs
     * that lock held.
     */
    private final Map<String, Condition> conditions = new HashMap<>();

    public StickerBaseView(Context context) {
        super(context);
    }

    public StickerBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickerBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Starts a new editing session on procedure; fromType tells the editor that opened it. */
    public void init(ImageProcessProcedure procedure, int fromType) {
        procedureRef = new WeakReference<>(procedure);
        // Both lists are cleared together, so the index pairing between text entities and drag
        // images starts empty on both sides.
        textEntityList.clear();
        getDragImageEntities().clear();
    }

    public void bindProcedure(ImageProcessProcedure procedure, int fromType) {
        init(procedure, fromType);
    }

    /** Shows bitmap as the picture under the texts. */
    public boolean composeDragTexts(Bitmap bitmap) {
        return loadBitmap(bitmap);
    }

    @Override
    protected void onEntityMovedToFront(DragImageEntity entity) {
        // The entity's tag is looked up by equals. A tag that is not in the list leaves the order
        // unchanged.
        int index = textEntityList.indexOf(entity.tag);
        if (index >= 0) {
            // Moving the text entity to the end mirrors the drag image going to the front, which
            // keeps both lists in the same order.
            textEntityList.add(textEntityList.remove(index));
        }
    }

    @Override
    public void addDragImage(boolean fromAddText, Bitmap bitmap, StickerPlacement placement, boolean needResetPosition) {
        super.addDragImage(fromAddText, bitmap, placement, needResetPosition);
        // The image just added is the last entity. It is tagged only when a text entity exists at
        // that index; for example, three images and two texts leave the third image untagged.
        int last = getDragImageEntities().size() - 1;
        if (last < textEntityList.size()) {
            getDragImageEntities().get(last).tag = textEntityList.get(last);
        }
    }

    /** The cache key of a rendering of te: the entity, its flip and its texts with their styles. */
    protected int getBitmapCacheKey(TextEntity te) {
        // identityHashCode ties the key to this object rather than to an equal copy. The flip flag
        // and both piece lists are hashed by value, so flipping or editing the text yields a new
        // key.
        return Arrays.hashCode(new Object[]{System.identityHashCode(te), te.isUserOptHorizontalFlip,
                te.userOptEditableTextPieces, te.userOptUneditableTextPieces});
    }

    public TextEntity getCurrentTextEntity() {
        int index = getCurrentIndex();
        // Null when there is no current index or the index falls outside the text list.
        return index >= 0 && index < textEntityList.size() ? textEntityList.get(index) : null;
    }

    public ArrayList<TextEntity> getTextEntities() {
        return textEntityList;
    }

    public Activity getSecureContextForUI() {
        Context context = getContext();
        if (!(context instanceof Activity)) {
            return null;
        }
        Activity a = (Activity) context;
        // isDestroyed is only called on API 17 and up; older devices rely on isFinishing alone.
        if (a.isFinishing() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && a.isDestroyed()) {
            return null;
        }
        return a;
    }

    public Lock getConditionCoordinateLock() {
        return conditionCoordinateLock;
    }

    /** Registers a condition under key; reusing a key replaces the earlier one. */
    public Condition obtainCondition(String key) {
        // Each call makes a fresh condition, so a waiter on the replaced condition can no longer
        // be reached through the map.
        Condition c = conditionCoordinateLock.newCondition();
        conditions.put(key, c);
        return c;
    }

    public Condition getCondition(String key) {
        Condition c = conditions.get(key);
        // Creates and registers a condition when none exists under key.
        return c != null ? c : obtainCondition(key);
    }

    /** Waits until readyCheck says ready, when a condition is registered under key. */
    public void waitForCondition(BaseActivityView.BackPressChecker readyCheck, String key, long waitTime, TimeUnit unit) {
        Condition c = conditions.get(key);
        // With no condition registered there is nothing to wait on, so the call returns at once.
        if (c == null) {
            return;
        }
        conditionCoordinateLock.lock();
        try {
            // The check runs again after each timed await, so a missed signal delays readiness by
            // at most waitTime. If the check never turns true, the loop keeps waiting.
            while (!readyCheck.check()) {
                c.await(waitTime, unit);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            conditionCoordinateLock.unlock();
        }
    }

    /** Waits once, at most waitTime, for condition to be signalled, when key is registered. */
    public void waitForCondition(Condition condition, String key, long waitTime, TimeUnit unit) {
        // Only the condition currently registered under key is awaited; a replaced one returns at
        // once.
        if (conditions.get(key) != condition) {
            return;
        }
        conditionCoordinateLock.lock();
        try {
            // A single await with no re-check, which returns on a signal, on timeout or on a
            // spurious wakeup.
            condition.await(waitTime, unit);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            conditionCoordinateLock.unlock();
        }
    }

    @Override
    public void release() {
        super.release();
        textEntityList.clear();
        bitmapCache.clear();
    }
}
