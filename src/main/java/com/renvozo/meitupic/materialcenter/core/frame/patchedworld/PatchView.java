/*
 * Shows one VisualPatch of a patched world inside a RelativeLayout and turns touches into either
 * transforms of the patch content or drags of the whole view. On ACTION_DOWN, onTouchEvent decides
 * whether this view owns the gesture, using the PatchSelector and hit tests against the view and
 * padded quads mapped by the on-screen content matrix. Owned events go through a TouchFocusTracker
 * into a GestureHandler chain that updates two linked TransformTargets, one for the on-screen
 * content matrix and one for the intrinsic one; unowned events may be forwarded to a poster view
 * found under the finger. For movable patches, TouchListenerWrapper drags the view by raw
 * coordinates, clamps or locks the position, and then syncBoundToWorld maps the view rectangle
 * back into the patch's world using the bound and scale last given to setWorldBound. Boundary
 * patches also get a movement range on down and resize their neighbours on each move, while text
 * patches can open an editor and send text for translation.
 */
package com.renvozo.meitupic.materialcenter.core.frame.patchedworld;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.renvozo.embellish.R;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.ui.toast.ToastUtil;
import com.renvozo.library.uxkit.util.codingUtil.GestureHandler;
import com.renvozo.library.uxkit.util.codingUtil.MatrixUtils;
import com.renvozo.library.uxkit.util.codingUtil.RotateGestureHandler;
import com.renvozo.library.uxkit.util.codingUtil.ScaleGestureHandler;
import com.renvozo.library.uxkit.util.codingUtil.TouchFocusTracker;
import com.renvozo.library.uxkit.util.codingUtil.TouchState;
import com.renvozo.library.uxkit.util.codingUtil.TransformTarget;
import com.renvozo.library.uxkit.util.codingUtil.TranslateGestureHandler;
import com.renvozo.library.uxkit.util.ui.OverlayHost;
import com.renvozo.library.uxkit.util.geometry.Polygon;
import com.renvozo.library.uxkit.util.translate.GoogleTranslator;
import com.renvozo.library.uxkit.util.weather.LocationInfoGetter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class PatchView
        extends RelativeLayout {
    /**
     * Tag used for every Debug log line in this class.
     */
    private static final String TAG = PatchView.class.getSimpleName();
    /**
     * Bounds of the first corner icon drawable, grown by 50 px on each side, in view coordinates;
     * if no icon bounds are found it keeps its previous value, which starts empty.
     */
    private final Rect paddedBound;
    /**
     * Four corners of paddedBound as x,y pairs in the order top-left, top-right, bottom-right,
     * bottom-left.
     */
    private final float[] paddedCorners;
    /**
     * The same corners after mapping through the on-screen content matrix, so the hit area follows
     * content scale and rotation.
     */
    private final float[] mappedPaddedCorners;
    private Polygon paddedQuad;
    /**
     * Only created for PosterPhotoPatch, so only poster photos react to single taps by toggling
     * their checked state.
     */
    private GestureDetector gestureDetector;
    /**
     * Set on each ACTION_DOWN to whether the touch lies inside the mapped view quad.
     */
    private boolean contentTouched;
    /**
     * Decided on ACTION_DOWN and kept for the rest of the gesture; every later event of that
     * gesture is handled or refused according to it.
     */
    private boolean shouldHandleTouch;
    /**
     * True from the first handled event until up or cancel; while true, a new down is handled even
     * if the hit tests fail.
     */
    private boolean touchDragging;
    /**
     * Pointer id this view must follow while locked by a forwarding view; -1 means any pointer is
     * accepted.
     */
    private int fixedPointerId;
    private boolean pointerIdFixed;
    /**
     * True while this view is forwarding a non-up event to delegateView.
     */
    private boolean dispatchedToChild;
    /**
     * The view under the touch that receives this view's forwarded events; cleared on each down
     * and after the up has been forwarded.
     */
    private PatchView delegateView;
    /**
     * Selector used to ask for touch ownership, collect neighbour views, relayout views and find a
     * poster view under a touch.
     */
    private PatchSelector patchAwareComponent;
    /**
     * Mirrors TouchState.isGestureActive from the last processed event.
     */
    private boolean contentGestureActive;
    /**
     * Set from outside; reset to false when the content gesture ends, and while false a
     * pointer-locked up on the content selects this view.
     */
    private boolean touchIntentionAware;
    /**
     * True when the down landed inside the padded quad of a selected, unlocked view; it makes the
     * tracker start in mode 0 and is passed to the gesture handlers as both touch flags.
     */
    private boolean contentTouchInside;
    private OnCheckedChangeListener checkedListener;
    private OnCheckedChangeListener checkedWidgetListener;
    /**
     * Offset from the raw touch point to the view position at ACTION_DOWN, so the view keeps the
     * same grab point while dragged.
     */
    private float dragOffsetX;
    private float dragOffsetY;
    /**
     * Decided on each down: true when already moving or when the selector grants ownership (or
     * there is no selector).
     */
    private boolean canMove;
    private boolean moving;
    private boolean dragging;
    /**
     * Wrapper last installed by setOnClickListener; setPatch checks it to avoid replacing a
     * caller's click listener.
     */
    private ClickListenerWrapper clickListenerWrapper;
    /* ===== View Instance Variables ===== */
    private Rect worldBound = new Rect(0, 0, 0, 0);
    /**
     * Scale passed with worldBound when mapping view rectangles into the patch's world; its
     * inverse is the link ratio between the on-screen and intrinsic transforms.
     */
    private float worldScale = 1f;
    /**
     * When true, onDraw clips to clipRect so the part of the view outside the world bound is not
     * drawn.
     */
    private boolean clipToBound = true;
    /**
     * Scratch matrix reset and refilled by each isFullyVisible call.
     */
    private Matrix boundMatrix = new Matrix();
    private VisualPatch patch;
    // Point reused to save last position
    private Point lastCenter = new Point();
    /**
     * Change of the patch centre between the previous sync and the current one; in each mode one
     * of the two entries is zero.
     */
    private int[] offsetDelta = new int[2];
    /**
     * Allowed range for a boundary patch, computed by updateLimitedRange and handed to
     * limitBoundaryInRange.
     */
    private Rect limitedBound = new Rect();
    /**
     * Neighbour views found by the left and right filters; they are filled and cleared within one
     * updateLimitedRange call.
     */
    private List<PatchView> leftNeighbors = new ArrayList<>();
    private List<PatchView> rightNeighbors = new ArrayList<>();
    /**
     * Accepts another boundary patch whose index is in this patch's getBoundaryOffsets list; it
     * rejects everything when either patch is not a BoundaryPatch, the list is empty, or the
     * candidate is this view's own patch.
     */
    private VisualPatchFilter leftNeighborFilter = new VisualPatchFilter() {
        @Override
        public boolean accepts(@Nullable VisualPatch patch) {
            if (!(PatchView.this.patch instanceof BoundaryPatch) || !(patch instanceof BoundaryPatch)) {
                return false;
            }
            List<Integer> offsets = ((BoundaryPatch) PatchView.this.patch).getBoundaryOffsets();
            return !(patch == PatchView.this.patch || offsets.size() <= 0
                    || !offsets.contains(patch.getPatchIndex()));
        }
    };
    /**
     * Same test as leftNeighborFilter but against getBoundaryLimits, giving the neighbours on the
     * right (or bottom) side.
     */
    private VisualPatchFilter rightNeighborFilter = new VisualPatchFilter() {
        @Override
        public boolean accepts(@Nullable VisualPatch patch) {
            if (!(PatchView.this.patch instanceof BoundaryPatch) || !(patch instanceof BoundaryPatch)) {
                return false;
            }
            List<Integer> limits = ((BoundaryPatch) PatchView.this.patch).getBoundaryLimits();
            return !(patch == PatchView.this.patch || limits.size() <= 0
                    || !limits.contains(patch.getPatchIndex()));
        }
    };
    /**
     * Views whose patches were resized in adjustNeighbors; they are relayouted together and then
     * cleared.
     */
    private List<PatchView> endNeighbors = new ArrayList<>();
    private List<PatchView> startNeighbors = new ArrayList<>();
    private List<PatchView> adjustedViews = new ArrayList<>();
    /**
     * Accepts any non-null patch other than this one whose index appears in this boundary patch's
     * getBoundaryIndexes.
     */
    private VisualPatchFilter boundaryFilter = new VisualPatchFilter() {
        @Override
        public boolean accepts(@Nullable VisualPatch patch) {
            if (!(PatchView.this.patch instanceof BoundaryPatch)) {
                return false;
            }
            BoundaryPatch phase = (BoundaryPatch) PatchView.this.patch;
            return patch != null && patch != PatchView.this.patch
                    && phase.getBoundaryIndexes().contains(patch.getPatchIndex());
        }
    };
    /**
     * Rectangle from 0,0 to the current view size; the content is fitted to it.
     */
    private Rect sizeBound = new Rect();
    /**
     * Scratch rectangles and points reused to avoid allocations on every touch; getters return
     * these shared instances, so callers must use the result before the next call.
     */
    private final Rect visualBound = new Rect();
    private final Rect tempBound = new Rect();
    private final Rect mappedBound = new Rect();
    private final PointF tempPoint = new PointF();
    private final RectF visualBoundF = new RectF();
    private final Rect drawingBound = new Rect();
    /**
     * Part of the view that lies inside worldBound, in view coordinates; starts as the full view
     * size, is updated by isFullyVisible and used by onDraw for clipping.
     */
    private RectF clipRect = new RectF();
    /**
     * Full view size in view coordinates; clipRect equals it when nothing is clipped.
     */
    private RectF sizeRect = new RectF();
    private final float[] viewCorners = new float[8];
    private final float[] mappedViewCorners = new float[8];
    private Polygon viewQuad = null;
    /**
     * Accepts other patches whose intrinsic right edge, minus half of this patch's width and 2 px,
     * is at or left of lastCenter.x; e.g. right 300 with own width 100 gives 248, so it matches
     * when the centre x is 248 or more.
     */
    private VisualPatchFilter nearRightFilter = new VisualPatchFilter() {
        @Override
        public boolean accepts(@Nullable VisualPatch patch) {
            return PatchView.this.patch != null && patch != null && patch != PatchView.this.patch
                    && patch.getIntrinsicBound().right - PatchView.this.patch.getIntrinsicWidth() / 2 - 2 <= lastCenter.x;
        }
    };
    /**
     * Accepts other patches whose intrinsic left edge, plus half of this patch's width and 2 px,
     * is at or right of lastCenter.x; e.g. left 200 with width 100 gives 252, so it matches when
     * the centre x is 252 or less.
     */
    private VisualPatchFilter nearLeftFilter = new VisualPatchFilter() {
        @Override
        public boolean accepts(@Nullable VisualPatch patch) {
            return PatchView.this.patch != null && patch != null && patch != PatchView.this.patch
                    && patch.getIntrinsicBound().left + PatchView.this.patch.getIntrinsicWidth() / 2 + 2 >= lastCenter.x;
        }
    };
    /**
     * Vertical form of nearRightFilter: bottom minus half this patch's height minus 2 must be at
     * or above lastCenter.y.
     */
    private VisualPatchFilter nearBottomFilter = new VisualPatchFilter() {
        @Override
        public boolean accepts(@Nullable VisualPatch patch) {
            return PatchView.this.patch != null && patch != null && patch != PatchView.this.patch
                    && patch.getIntrinsicBound().bottom - PatchView.this.patch.getIntrinsicHeight() / 2 - 2 <= lastCenter.y;
        }
    };
    /**
     * Vertical form of nearLeftFilter: top plus half this patch's height plus 2 must be at or
     * below lastCenter.y.
     */
    private VisualPatchFilter nearTopFilter = new VisualPatchFilter() {
        @Override
        public boolean accepts(@Nullable VisualPatch patch) {
            return PatchView.this.patch != null && patch != null && patch != PatchView.this.patch
                    && patch.getIntrinsicBound().top + PatchView.this.patch.getIntrinsicHeight() / 2 + 2 >= lastCenter.y;
        }
    };

    /* ===== Util Variables ===== */
    private boolean selected;
    /* ===== Contant Transform Variables ===== */
    private TransformTarget intrinsicTransform = null;
    /**
     * Both transforms are built only for content-transformable patches and stay null otherwise,
     * which is why the content helpers check for null.
     */
    private TransformTarget onScreenTransform = null;
    /**
     * Root of the gesture handler chain; each handler in it updates both transforms.
     */
    private GestureHandler touchTranslator;
    private TouchFocusTracker touchTracker;
    /**
     * A single tap toggles the checked state when a patch is set; dispatchSingleTap calls it
     * directly.
     */
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (patch != null) {
                toggleChecked();
                return true;
            }
            return super.onSingleTapUp(e);
        }
    };
    /**
     * Created on first translation, reused afterwards and released when the view is detached.
     */
    private GoogleTranslator translator;
    /**
     * True when the patch has at least one CornerIconDrawable; without one the padded quad hit
     * test always returns false.
     */
    private boolean hasInteractiveDrawable = false;
    /**
     * Guard so a listener that changes the checked state from inside its callback does not trigger
     * another round of notifications.
     */
    private boolean notifying;

    /**
     * Clips drawing to the world bound by default.
     */
    public PatchView(Context context, VisualPatch patch, boolean hardwareLayerEnabled) {
        this(context, patch, true, hardwareLayerEnabled);
    }

    /**
     * The patch is set before the clip flag because setPatch builds the transforms and handlers
     * from it; the chosen layer type holds only until the first touch, after which onTouchEvent
     * switches between hardware and software.
     */
    public PatchView(Context context, @NonNull VisualPatch patch, boolean clipToBound,
            boolean hardwareLayerEnabled) {
        super(context);
        paddedBound = new Rect();
        paddedCorners = new float[8];
        mappedPaddedCorners = new float[8];
        paddedQuad = null;
        contentTouched = false;
        shouldHandleTouch = true;
        touchDragging = false;
        fixedPointerId = -1;
        pointerIdFixed = false;
        dispatchedToChild = false;
        delegateView = null;
        contentGestureActive = false;
        touchIntentionAware = false;
        contentTouchInside = false;
        canMove = true;
        moving = false;
        dragging = false;
        clickListenerWrapper = null;
        setPatch(patch);
        this.clipToBound = clipToBound;
        setLayerType(hardwareLayerEnabled ? LAYER_TYPE_HARDWARE : LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * 根据全局坐标位置（按本控件的左上角放置位置）获取边框
     */
    private Rect boundAt(float x, float y) {
        // The view's size placed with its top-left corner at x,y, truncated to int; it returns the
        // shared tempBound, so the next call overwrites it.
        tempBound.set((int) x, (int) y, (int) x + getWidth(), (int) y + getHeight());
        return tempBound;
    }

    /**
     * Resets both content matrices, centres the on-screen transform on the bound and refits the
     * viewport before applying either the patch's initial content transform or a plain scale.
     */
    private void fitContentToBound(@NonNull Rect newBound, boolean shouldRespectScale,
            boolean shouldRespectTrans) {
        // Without a patch or transforms there is nothing to fit, e.g. for patches whose content is
        // not transformable.
        if (patch == null || onScreenTransform == null) {
            return;
        }
        Matrix contentMatOnscreen = patch.getContentMatrixOnScreen();
        Matrix contentMatIntrinsic = patch.getIntrinsicContentMatrix();
        contentMatOnscreen.reset();
        contentMatIntrinsic.reset();
        onScreenTransform.state.setCenter(newBound.centerX(), newBound.centerY());
        fitTransformToBound(newBound);
        // Scale and rotation are read back from the matrices after the reset and refit above.
        float origScaleOnscreen = MatrixUtils.getScale(contentMatOnscreen);
        float origScaleIntrinsic = MatrixUtils.getScale(contentMatIntrinsic);
        float origTransOnscreen = MatrixUtils.getRotation(contentMatOnscreen);
        float origTransIntrinsic = MatrixUtils.getRotation(contentMatIntrinsic);
        if (patch.hasInitialContentTransform()) {
            float scale = patch.getInitialContentScale();
            int rotate = patch.getInitialContentRotate();
            // The translation biases are fractions of the bound size; a bias of 0.1 on a bound 500
            // px wide gives a 50 px shift.
            float transX = patch.getInitialContentTranslationBiasX() * newBound.width();
            float transY = patch.getInitialContentTranslationBiasY() * newBound.height();
            // Identity steps are skipped so the transforms are changed only by real translation,
            // scale or rotation.
            if (transX != 0 || transY != 0) { translateContent(transX, transY); }
            if (scale != 1f) { scaleContent(scale, scale); }
            if (rotate != 0) { rotateContent(rotate, rotate); }
        } else {
            // Without respecting the previous scale both matrices are scaled by 1.01, the same
            // value used as base and minimum scale in fitTransformToBound.
            float scaleOnscreenMultiplier = shouldRespectScale ? origScaleOnscreen : 1.01f;
            scaleContent(scaleOnscreenMultiplier, shouldRespectScale ? origScaleIntrinsic : 1.01f);
            if (shouldRespectTrans) {
                rotateContent(origTransOnscreen, origTransIntrinsic);
            }
        }
    }

    /**
     * Lazily creates the translator and its callback once, then starts a translation of the given
     * text on each call.
     */
    private void translateText(String text) {
        if (translator == null) {
            translator = new GoogleTranslator();
            translator.setListener(new GoogleTranslator.TranslatorCallback() {

                @Override
                public void onStart() {
                    // Shows the host's loading overlay while the translation runs.
                    showLoading(true,
                            BaseApplication.getApplication().getResources().getString(R.string.meitu_embellish__translating));
                }

                @Override
                public void onResult(boolean success, @Nullable String result) {
                    // On success the result is written into the world's translated-text patch and
                    // its view is redrawn; on failure a network toast is shown.
                    if (success) {
                        TextPatch textPatch = getTranslatedTextPatch();
                        if (textPatch != null) {
                            textPatch.setText(result);
                            PatchView textView = getTranslatedTextPatchView();
                            if (textView != null) {
                                textView.invalidate();
                            }
                        }
                    } else {
                        ToastUtil.show(BaseApplication.getApplication(),
                                BaseApplication.getApplication().getString(R.string.meitu_embellish__bad_network));
                    }
                    // The loading overlay is hidden after both success and failure.
                    showLoading(false, null);
                }

                @Override
                public void onCancel() {
                    Debug.d(TAG, "onCancel");
                    showLoading(false, null);
                }
            });
        }
        translator.setSourceText(text);
        translator.translate();
    }

    /**
     * Does nothing when the context is not an OverlayHost.
     */
    private void showLoading(boolean loadingState, String msg) {
        OverlayHost host = getContextAsCentralController();
        if (host != null) {
            host.showLoading(loadingState, msg);
        }
    }

    /**
     * The intrinsic transform gets the on-screen shift multiplied by its own current scale; with
     * scale 2 a 10 px shift becomes 20.
     */
    private void translateContent(float translationX, float translationY) {
        if (onScreenTransform != null) {
            onScreenTransform.translate(translationX, translationY);
        }
        if (intrinsicTransform != null) {
            intrinsicTransform.translate(translationX * intrinsicTransform.state.getScale(),
                    translationY * intrinsicTransform.state.getScale());
        }
    }

    /**
     * Scales the on-screen and intrinsic content separately, so callers can give each matrix its
     * own factor.
     */
    private void scaleContent(float scaleOnscreen, float scaleIntrinsic) {
        if (onScreenTransform != null) {
            onScreenTransform.scale(scaleOnscreen);
        }
        if (intrinsicTransform != null) {
            intrinsicTransform.scale(scaleIntrinsic);
        }
    }

    private void rotateContent(float rotationOnScreen, float rotationIntrinsic) {
        if (onScreenTransform != null) {
            onScreenTransform.rotate(rotationOnScreen);
        }
        if (intrinsicTransform != null) {
            intrinsicTransform.rotate(rotationIntrinsic);
        }
    }

    /**
     * While the down hit the padded content area the tracker is driven in mode 0; otherwise its
     * current mode is kept.
     */
    private void processTouch(@NonNull MotionEvent event) {
        TouchState touchState = touchTracker.processEvent(event,
                contentTouchInside ? 0 : touchTracker.getState().getMode());
        if (touchTranslator != null && touchState != null) {
            contentGestureActive = touchState.isGestureActive();
            // Once the tracker reports no active gesture, the interacting intention is reset for
            // the next gesture.
            if (!contentGestureActive) { touchIntentionAware = false; }
            touchTranslator.setTouchFlags(contentTouchInside, contentTouchInside);
            touchTranslator.handleTouch(event, touchState);
            // Redraws after every handled event so the changed content matrix is shown.
            invalidate();
        }
    }

    @Nullable
    private PatchedWorld getPatchedWorld() {
        if (getParent().getParent() instanceof PatchedWorldView) {
            return ((PatchedWorldView) getParent().getParent()).patchedWorld;
        }
        return null;
    }

    @Nullable
    private TextPatch getTranslatedTextPatch() {
        // Returns the first layered patch that is a TextPatch of type TRANSLATED_TEXT, or null.
        PatchedWorld world = getPatchedWorld();
        if (world != null) {
            LinkedList<VisualPatch> textPatches = world.getLayeredPatches();
            if (textPatches != null && !textPatches.isEmpty()) {
                for(VisualPatch p: textPatches) {
                    if (p instanceof TextPatch
                            && ((TextPatch) p).getTextType() == TextType.TRANSLATED_TEXT) {
                        return (TextPatch) p;
                    }
                }
            }
        }
        return null;
    }

    @Nullable
    private PatchView getTranslatedTextPatchView() {
        // Looks through the world view's patch views for the one showing a TRANSLATED_TEXT patch,
        // so the translation callback can redraw it.
        if (getParent().getParent() instanceof PatchedWorldView) {
            SparseArray<PatchView> array = ((PatchedWorldView) getParent().getParent()).getPatchViews();
            if (array != null) {
                for (int i = 0; i < array.size(); i++) {
                    PatchView view = array.get(i);
                    VisualPatch patch = view.getPatch();
                    if (patch instanceof TextPatch
                            && ((TextPatch) patch).getTextType() == TextType.TRANSLATED_TEXT) {
                        return view;
                    }
                }
            }
        }
        return null;
    }

    private Rect getVisualBound() {
        // Uses getX and getY, which include translation, so positions set by drags or animations
        // are captured; the result is the shared visualBound.
        visualBound.set((int) getX(), (int) getY(), (int) getX() + getWidth(),
                (int) getY() + getHeight());
        return visualBound;
    }

    private RectF getVisualBoundF() {
        visualBoundF.set(getX(), getY(), getX() + getWidth(), getY() + getHeight());
        return visualBoundF;
    }

    private void clearNeighborLists() {
        leftNeighbors.clear();
        rightNeighbors.clear();
    }

    private void clearAdjustedViews() {
        adjustedViews.clear();
        endNeighbors.clear();
        startNeighbors.clear();
    }

    /**
     * For a boundary patch, computes how far it may extend along its axis and passes that range to
     * limitBoundaryInRange.
     */
    private void updateLimitedRange() {
        if (!(patch instanceof BoundaryPatch)) {
            return;
        }
        clearNeighborLists();
        BoundaryPatch boundaryPatch = (BoundaryPatch) patch;
        Rect bound = boundaryPatch.getIntrinsicBound();
        // Single mode limits left and right; the other mode limits top and bottom in the same way
        // with the same two filters.
        if (boundaryPatch.isSingleMode()) {
            int worldWidth = patch.getWorldWidth();
            // The tolerance is one sixth of the world width; each side's reach is the remaining
            // distance minus this tolerance.
            int miniTolerance = (int) (worldWidth * 0.16666667F);

            // The return values tell whether any neighbour was found on each side.
            boolean isLeftInvolved = patchAwareComponent
                    .collectPatchViews(leftNeighbors, leftNeighborFilter);
            boolean isRightInvolved = patchAwareComponent
                    .collectPatchViews(rightNeighbors, rightNeighborFilter);
            int leftRange = bound.left;

            // Used only when no neighbour was found on that side, where it is the distance to the
            // world edge.
            int leftDist =
                    (isLeftInvolved) ? Integer.MAX_VALUE : patch.distanceToWorldLeft();
            int rightDist =
                    (isRightInvolved) ? Integer.MAX_VALUE : patch.distanceToWorldRight();

            int dx;
            // With neighbours, the remaining room is the smallest horizontal distance to any of
            // them.
            if (isLeftInvolved) {
                int leftIncome = Integer.MAX_VALUE;
                int income;
                for (PatchView v : leftNeighbors) {
                    income = patch.distanceX(v.getPatch());
                    leftIncome = (income < leftIncome) ? income : leftIncome;
                }
                dx = leftIncome;
            } else {
                dx = leftDist;
            }

            int leftRemain = dx;

            int rightRange = bound.right;
            int rightRemain;
            if (isRightInvolved) {
                int rightIncome = Integer.MAX_VALUE;
                int income;
                for (PatchView v : rightNeighbors) {
                    income = patch.distanceX(v.getPatch());
                    rightIncome = (income < rightIncome) ? income : rightIncome;
                }
                dx = rightIncome;
            } else {
                dx = rightDist;
            }
            rightRemain = dx;

            // Each side moves outward by its remaining room minus the tolerance; e.g. left 200,
            // distance to world left 200 and world width 600 give tolerance 100 and a limited left
            // of 200 - (200 - 100) = 100.
            leftRange -= (leftRemain - miniTolerance);
            rightRange += (rightRemain - miniTolerance);

            Debug.d(TAG,
                    "## Left-Right range before:  l: " + bound.left + " top: " + bound.top
                            + " r: " + bound.right + " b: " + bound.bottom + " distance to world left: "
                            + patch.distanceToWorldLeft() + " distance to world right: " + patch.distanceToWorldRight()
                            + " remain left: " + leftRemain + " remain right: " + rightRemain + " mini: " + miniTolerance
                            + "\n limited left: " + leftRange + " limited right: " + rightRange);

            limitedBound.set(leftRange, bound.top, rightRange, bound.bottom);
            Debug.d(TAG,
                    "## Left-Right range after: " + leftRange + " t: " + bound.top + " r: " + rightRange + " b: " + bound.bottom);
        } else {
            int worldHeight = patch.getWorldHeight();
            // Here the tolerance is one sixth of the world height.
            int miniTolerance = (int) (worldHeight * 0.16666667F);

            boolean isLeftInvolved = patchAwareComponent
                    .collectPatchViews(leftNeighbors, leftNeighborFilter);
            boolean isRightInvolved = patchAwareComponent
                    .collectPatchViews(rightNeighbors, rightNeighborFilter);

            int leftDist =
                    (isLeftInvolved) ? Integer.MAX_VALUE : patch.distanceToWorldTop();
            int rightDist =
                    (isRightInvolved) ? Integer.MAX_VALUE : patch.distanceToWorldBottom();

            int topRange = bound.top;
            int dy;
            // The left filter supplies the top neighbours in this mode, and the smallest vertical
            // distance to them is the room.
            if (isLeftInvolved) {
                int topIncome = Integer.MAX_VALUE;
                int income;
                for (PatchView v : leftNeighbors) {
                    income = patch.distanceY(v.getPatch());
                    topIncome = (income < topIncome) ? income : topIncome;
                }
                dy = topIncome;
            } else {
                dy = leftDist;
            }
            int topRemain = dy;

            int bottomRange = bound.bottom;
            int bottomRemain;
            if (isRightInvolved) {
                int bottomIncome = Integer.MAX_VALUE;
                int income;
                for (PatchView v : rightNeighbors) {
                    income = patch.distanceY(v.getPatch());
                    bottomIncome = (income < bottomIncome) ? income : bottomIncome;
                }
                dy = bottomIncome;
            } else {
                dy = rightDist;
            }
            bottomRemain = dy;

            // Same arithmetic as the horizontal case, applied to top and bottom.
            topRange -= (topRemain - miniTolerance);
            bottomRange += (bottomRemain - miniTolerance);

            Debug.d(TAG,
                    "## Top-Bottom range before:  l: " + bound.left + " top: " + bound.top
                            + " r: " + bound.right + " b: " + bound.bottom + " distance to world top: "
                            + patch.distanceToWorldTop() + " distance to world bottom: " + patch.distanceToWorldBottom()
                            + " remain top: " + topRemain + " remain bottom: " + bottomRemain + " mini: " + miniTolerance
                            + "\n limited top: " + topRange + " limited bottom: " + bottomRange);

            limitedBound.set(bound.left, topRange, bound.right, bottomRange);
            Debug.d(TAG,
                    "## Top-Bottom range after:  l: " + bound.left + " top: " + topRange + " r: " + bound.right + " b: " + bottomRange);
        }

        // The lists are cleared afterwards so no neighbour views stay referenced between drags.
        boundaryPatch.limitBoundaryInRange(limitedBound);
        clearNeighborLists();
    }

    /**
     * After a move of a boundary patch, stretches or shortens the neighbour patches next to it by
     * the change of its centre, then relayouts them.
     */
    private void adjustNeighbors() {
        if (!(this.patch instanceof BoundaryPatch)) {
            return;
        }
        BoundaryPatch phase = (BoundaryPatch) this.patch;
        boolean scrollMode = phase.isSingleMode();
        //清空邻居
        clearAdjustedViews();
        if (scrollMode) {
            // lastCenter still holds the centre from before syncBoundToWorld, so this is how far
            // the centre just moved; e.g. 312 after and 300 before gives 12.
            offsetDelta[0] = patch.getCenterPoint().x - lastCenter.x;
            offsetDelta[1] = 0;
            // Neighbours are collected with both a proximity filter and boundaryFilter.
            boolean isEndInvolved = patchAwareComponent
                    .collectPatchViews(endNeighbors, nearRightFilter, boundaryFilter);
            boolean isStartInvolved = patchAwareComponent
                    .collectPatchViews(startNeighbors, nearLeftFilter, boundaryFilter);
            if (isEndInvolved) {
                for (PatchView v : endNeighbors) {
                    VisualPatch patch = v.getPatch();
                    if (patch != null) {
                        // End-side neighbours get the delta as is and start-side neighbours get it
                        // negated, so a 12 px move extends or cuts them by 12 and -12.
                        patch.extendOrCutOnEnd(offsetDelta[0], 0);
                        adjustedViews.add(v);
                    }
                }
            }
            if (isStartInvolved) {
                for (PatchView v : startNeighbors) {
                    VisualPatch patch = v.getPatch();
                    if (patch != null) {
                        patch.extendOrCutOnStart(-offsetDelta[0], 0);
                        adjustedViews.add(v);
                    }
                }
            }
        } else {
            // In the other mode only the vertical change of the centre is used.
            offsetDelta[0] = 0;
            offsetDelta[1] = patch.getCenterPoint().y - lastCenter.y;
            boolean isEndInvolved = patchAwareComponent
                    .collectPatchViews(endNeighbors, nearBottomFilter, boundaryFilter);
            boolean isStartInvolved = patchAwareComponent
                    .collectPatchViews(startNeighbors, nearTopFilter, boundaryFilter);

            if (isEndInvolved) {
                for (PatchView v : endNeighbors) {
                    VisualPatch ip = v.getPatch();
                    if (ip != null) {
                        ip.extendOrCutOnEnd(0, offsetDelta[1]);
                        adjustedViews.add(v);
                    }
                }
            }
            if (isStartInvolved) {
                for (PatchView v : startNeighbors) {
                    VisualPatch ip = v.getPatch();
                    if (ip != null) {
                        ip.extendOrCutOnStart(0, -offsetDelta[1]);
                        adjustedViews.add(v);
                    }
                }
            }
        }
        // Views are relayouted in one call, and only when at least one patch was changed.
        if (!adjustedViews.isEmpty()) {
            PatchView[] views = adjustedViews.toArray(new PatchView[adjustedViews.size()]);
            patchAwareComponent.relayoutPatchViews(views);
        }
        clearAdjustedViews();
    }

    /**
     * Maps the part of the view inside worldBound into view coordinates and stores it in clipRect;
     * the view is fully visible when that equals sizeRect.
     */
    private boolean isFullyVisible() {
        boundMatrix.reset();
        RectF visualBound = getVisualBoundF();
        RectF intersect = new RectF();
        // When the rectangles do not overlap, intersect keeps the empty rectangle it was created
        // with.
        intersect.setIntersect(visualBound, new RectF(worldBound));
        // Maps the view's parent-space rectangle onto 0,0,w,h; e.g. a 100 px wide view at x -20
        // with world left 0 gives an intersection from 0 to 80, mapped to 20 to 100.
        boundMatrix.setRectToRect(visualBound, sizeRect, Matrix.ScaleToFit.FILL);
        boundMatrix.mapRect(clipRect, intersect);
        return sizeRect.equals(clipRect);
    }

    /**
     * For an ImagePatch the hit area is the bounds of the first ImagePatchDrawable that reports
     * bounds; otherwise it is the view's drawing rectangle.
     */
    private float[] computeViewCorners() {
        boolean iconFound = false;
        if (patch != null) {
            if (patch instanceof ImagePatch) {

                boolean hasChild = patch.getNonBackgroundPatchDrawables().size() >= 1;
                if (hasChild) {
                    // Iteration is done under the list's lock, the same lock onDraw and setPatch
                    // use.
                    synchronized (patch.getNonBackgroundPatchDrawables()) {
                        for (PatchDrawable drawable : patch.getNonBackgroundPatchDrawables()) {
                            if (drawable instanceof ImagePatchDrawable) {
                                Rect iconBound = drawable.computeBounds(getWidth(), getHeight());
                                if (iconBound != null) {
                                    drawingBound.set(iconBound);
                                    iconFound = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        if (!iconFound) {
            getDrawingRect(drawingBound);
        }
        // Corners are stored top-left, top-right, bottom-right, bottom-left, so the quad built
        // from them is in order around the rectangle.
        viewCorners[0] = drawingBound.left;
        viewCorners[1] = drawingBound.top;
        viewCorners[2] = drawingBound.right;
        viewCorners[3] = drawingBound.top;
        viewCorners[4] = drawingBound.right;
        viewCorners[5] = drawingBound.bottom;
        viewCorners[6] = drawingBound.left;
        viewCorners[7] = drawingBound.bottom;
        return viewCorners;
    }

    /**
     * Builds the corners of the corner icon's bounds grown by 50 px; an icon at 0,0,40,40 gives
     * -50,-50,90,90.
     */
    private float[] computePaddedCorners() {
        boolean hasChild = patch.getNonBackgroundPatchDrawables().size() >= 1;
        if (hasChild) {
            for (PatchDrawable drawable : patch.getNonBackgroundPatchDrawables()) {
                if (drawable instanceof CornerIconDrawable
                       ) {
                    Rect iconBound = drawable.computeBounds(getWidth(), getHeight());
                    if (iconBound != null) {
                        paddedBound.set(iconBound);
                        paddedBound.inset(-50, -50);
                        break;
                    }
                }
            }
        }
        paddedCorners[0] = paddedBound.left;
        paddedCorners[1] = paddedBound.top;
        paddedCorners[2] = paddedBound.right;
        paddedCorners[3] = paddedBound.top;
        paddedCorners[4] = paddedBound.right;
        paddedCorners[5] = paddedBound.bottom;
        paddedCorners[6] = paddedBound.left;
        paddedCorners[7] = paddedBound.bottom;
        return paddedCorners;
    }

    /**
     * Maps the view corners through the on-screen content matrix so the hit area follows scale and
     * rotation of the content; if the matrix is null the previously mapped corners are reused.
     */
    private Polygon computeViewQuad() {
        computeViewCorners();
        if (patch != null) {
            Matrix contentMat = patch.getContentMatrixOnScreen();
            if (contentMat != null) {
                contentMat.mapPoints(mappedViewCorners, viewCorners);
            }
        }
        viewQuad = new Polygon.PolygonBuilder()
                .addVertex(new PointF(mappedViewCorners[0], mappedViewCorners[1]))
                .addVertex(new PointF(mappedViewCorners[2], mappedViewCorners[3]))
                .addVertex(new PointF(mappedViewCorners[4], mappedViewCorners[5]))
                .addVertex(new PointF(mappedViewCorners[6], mappedViewCorners[7]))
                .close().build();
        return viewQuad;
    }

    /**
     * Same as computeViewQuad but for the enlarged corner icon area.
     */
    private Polygon computePaddedQuad() {
        computePaddedCorners();
        if (patch != null) {
            Matrix contentMat = patch.getContentMatrixOnScreen();
            if (contentMat != null) {
                contentMat.mapPoints(mappedPaddedCorners, paddedCorners);
            }
        }
        paddedQuad = new Polygon.PolygonBuilder()
                .addVertex(new PointF(mappedPaddedCorners[0], mappedPaddedCorners[1]))
                .addVertex(new PointF(mappedPaddedCorners[2], mappedPaddedCorners[3]))
                .addVertex(new PointF(mappedPaddedCorners[4], mappedPaddedCorners[5]))
                .addVertex(new PointF(mappedPaddedCorners[6], mappedPaddedCorners[7]))
                .close().build();
        return paddedQuad;
    }

    /**
     * 设置外部环境分辨率信息，便于View计算自身
     *
     * @param pixelScale 通常worldBound会因为容纳问题（不填充）比bound小或大一点，此处指定比例通常为 1 表示worldBound和bound相等
     * @param eidtBound 通常底片的实际显示边框
     */
    public void setWorldBound(float pixelScale, Rect eidtBound) {
        // The scale and bound are used by later syncs, by drag clamping and by
        // fitTransformToBound's link ratio.
        worldScale = pixelScale;
        if (eidtBound != null) {
            worldBound.set(eidtBound);
        } else {
            // A null bound clears it to an empty rectangle.
            worldBound.set(0, 0, 0, 0);
        }
    }

    /**
     * Requires both transforms, which setPatch builds only for content-transformable patches.
     */
    public void fitTransformToBound(@NonNull Rect newBound) {
        RectF newBoundF = new RectF(newBound);
        onScreenTransform.state.setViewport(newBoundF);
        // For patches that must keep their viewport filled, the content is scaled to cover the
        // bound: the larger of the width and height ratios is used.
        if (patch.shouldKeepViewportFilled()) {
            onScreenTransform.state.setBaseScale(1.01f);
            intrinsicTransform.state.setBaseScale(1.01f);
            float w;
            float h;
            if (patch instanceof ImagePatch) {
                w = ((ImagePatch) patch).getImageWidth();
            } else {
                w = patch.getIntrinsicWidth();
            }
            if (patch instanceof ImagePatch) {
                h = ((ImagePatch) patch).getImageHeight();
            } else {
                h = patch.getIntrinsicHeight();
            }
            // E.g. a 300x200 bound and a 600x600 image give ratios 0.5 and 0.33, so scale 0.5 and
            // a fill size of 300x300.
            float widthRatio = newBound.width() / w;
            float heightRatio = newBound.height() / h;
            float scale = Math.max(widthRatio, heightRatio);
            float sw = scale * w;
            float sh = scale * h;
            newBoundF.inset(-sw / 2.0f, -sh / 2.0f);
            // The fill constraint and a minimum scale of 1.01 keep the content from shrinking
            // below the viewport.
            onScreenTransform.setFillConstraint(
                    new TransformTarget.ViewportFill(newBound.width(), newBound.height(), sw, sh, 1.01f));
            onScreenTransform.setMinScale(1.01f);
        }
        // Linking makes on-screen changes reach the intrinsic transform scaled by 1/worldScale.
        onScreenTransform.linkTarget(intrinsicTransform, 1f / worldScale);
    }

    /**
     * Lets another component deliver a tap that this view did not receive itself.
     */
    public void dispatchSingleTap(MotionEvent event) {
        gestureListener.onSingleTapUp(event);
    }

    /**
     * Sets the patch without an outline drawable, so poster photos without an initial transform
     * get a new one.
     */
    public void setPatch(VisualPatch patch) {
        setPatch(patch, null);
    }

    /**
     * Rebuilds everything derived from the patch: draw flag, checked state, the interactive-icon
     * flag, tap detector, content transforms, gesture handlers and outline drawables.
     */
    public void setPatch(@NonNull VisualPatch patch, @Nullable BorderDrawable lis) {
        this.patch = patch;
        // Boundary patches set willNotDraw, so onDraw is skipped for them.
        if (!(this.patch instanceof BoundaryPatch)) {
            setWillNotDraw(false);
        } else {
            setWillNotDraw(true);
        }
        this.selected = patch.isSelected();
        hasInteractiveDrawable = false;
        synchronized (this.patch.getNonBackgroundPatchDrawables()) {
            for (PatchDrawable drawable : this.patch.getNonBackgroundPatchDrawables()) {
                if (drawable != null
                        && (drawable instanceof CornerIconDrawable)) {
                    hasInteractiveDrawable = true;
                }
            }
        }
        if (this.patch instanceof PosterPhotoPatch) {
            gestureDetector = new GestureDetector(getContext(), gestureListener);
        }
        if (this.patch.isContentTransformable()) {
            // Installs an empty wrapper only when no click listener was set before, which also
            // makes the view clickable.
            if (clickListenerWrapper == null) {
                setOnClickListener(new ClickListenerWrapper(null));
            }
            intrinsicTransform = new TransformTarget(
                    new TransformTarget.TransformConstraints().setOnScreen(false)
                            .setKeepViewportFilled(this.patch.shouldKeepViewportFilled()),
                    this.patch.getIntrinsicContentMatrix(), "Intrinsic");
            onScreenTransform = new TransformTarget(
                    new TransformTarget.TransformConstraints().setOnScreen(true)
                            .setKeepViewportFilled(this.patch.shouldKeepViewportFilled()),
                    this.patch.getContentMatrixOnScreen(), "OnScreen");
            // Translatable content gets a translate root with optional scale and rotate children;
            // otherwise scale is the root with an optional rotate child, and content that is
            // neither translatable nor scalable gets a rotate handler alone.
            if (this.patch.isContentTranslatable()) {
                touchTranslator = new TranslateGestureHandler(this);
                if (this.patch.isContentScalable()) {
                    touchTranslator.addChild(new ScaleGestureHandler());
                }
                if (this.patch.isContentRotatable()) {
                    touchTranslator.addChild(new RotateGestureHandler().setSnapEnabled(true));
                }
            } else {
                if (this.patch.isContentScalable()) {
                    touchTranslator = new ScaleGestureHandler(this);
                    if (this.patch.isContentRotatable()) {
                        touchTranslator.addChild(new RotateGestureHandler().setSnapEnabled(true));
                    }
                } else {
                    touchTranslator = new RotateGestureHandler(this).setSnapEnabled(true);
                }
            }
            // Both targets are added down the whole chain, so every handler updates both matrices.
            touchTranslator.addTargetRecursive(onScreenTransform).addTargetRecursive(intrinsicTransform);
            touchTracker = new TouchFocusTracker(true, 4);
        }
        // The override wraps even a null listener, so this installs the drag logic of
        // TouchListenerWrapper for movable patches.
        if (this.patch.isMovable()) {
            setOnTouchListener(null);
        }
        // A given outline drawable starts hidden and becomes the patch outline; otherwise poster
        // photos without an initial content transform get a new hidden one.
        if (lis != null) {
            lis.setVisible(false, true);
            patch.setPatchOutlineDrawable(lis);
        } else if (this.patch instanceof PosterPhotoPatch && !this.patch.hasInitialContentTransform()) {
            BorderDrawable patchOutlineDrawable = new BorderDrawable();
            patchOutlineDrawable.setVisible(false, true);
            patch.setPatchOutlineDrawable(patchOutlineDrawable);
        }

        // Poster photos without an initial content transform also get a hidden drawable for the
        // invaded state.
        if (this.patch instanceof PosterPhotoPatch && !this.patch.hasInitialContentTransform()) {
            BorderDrawable missImageField = new BorderDrawable();
            missImageField.setVisible(false, true);
            this.patch.setPatchInvadedDrawable(missImageField);
        }
    }

    /**
     * Toggles the patch's invaded indicator and redraws.
     */
    public void setInvadedIndicator(boolean invaded) {
        patch.indicateInvadedOrNot(invaded);
        invalidate();
    }

    /**
     * Called by a view forwarding a gesture: locked with the forwarding pointer's id while events
     * arrive, unlocked with -1 after the up.
     */
    public void setPointerLock(boolean lock, int fixedPointerId) {
        pointerIdFixed = lock;
        this.fixedPointerId = fixedPointerId;
    }

    /**
     * Acts only on a real change; it updates the patch, refreshes drawable state and, when notify
     * is set, calls both listeners.
     */
    public void setCheckedState(boolean checked, boolean notify) {
        if (selected != checked) {
            selected = checked;
            if (patch != null) {
                patch.setSelected(selected);
            }
            refreshDrawableState();
            // A nested change made from a listener returns here, so it neither notifies nor
            // invalidates; the outer call invalidates.
            if (notifying) {
                return;
            }
            notifying = true;
            if (notify) {
                if (checkedListener != null) {
                    checkedListener.onCheckedChanged(this, selected);
                }
                if (checkedWidgetListener != null) {
                    checkedWidgetListener.onCheckedChanged(this, selected);
                }
            }
            notifying = false;
            invalidate();
        }
    }

    public boolean isTranslating() {
        if (translator != null && translator.isTranslating()) {
            return true;
        }
        return false;
    }

    /**
     * With no filter, reports whether a touch gesture is running; with a filter, also asks the
     * handler chain whether a handler of that type handles this event.
     */
    public boolean isTouchedByTranslator(@NonNull MotionEvent event,
            @Nullable Class<? extends GestureHandler> filter) {
        if (filter == null) {
            return touchDragging;
        }
        return touchDragging && touchTranslator != null
                && touchTracker != null
                && touchTranslator.handleTouchBy(event, touchTracker.getState(), filter);
    }

    @Override
    public ViewPropertyAnimator animate() {
        // Each call installs a listener that syncs the patch bound after the animation ends; a
        // listener set later on the returned animator replaces it.
        ViewPropertyAnimator animator = super.animate();
        animator.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) { }

            @Override
            public void onAnimationRepeat(Animator animation) { }

            @Override
            public void onAnimationEnd(Animator animation) {
                syncBoundToWorld();
            }

            @Override
            public void onAnimationCancel(Animator animation) { }
        });
        return animator;
    }

    public void cancelTranslation() {
        if (translator != null) {
            translator.cancel();
        }
    }

    /**
     * Refits the content to the full view size, optionally keeping its previous scale and
     * rotation.
     */
    public void refitToSizeBound(boolean limitScale, boolean limitTranslation) {
        fitContentToBound(sizeBound, limitScale, limitTranslation);
    }

    /**
     * The event coordinates are in view space, the same space the quad is mapped in.
     */
    public boolean isEventInsideViewQuad(@NonNull MotionEvent event) {
        if (patch == null) {
            return false;
        }
        computeViewQuad();
        return viewQuad.contains(new PointF(event.getX(), event.getY()));
    }

    @Override
    public void bringToFront() {
        // Also tells the selector, so its own ordering of patch views matches the view order.
        super.bringToFront();
        if (patchAwareComponent != null) {
            patchAwareComponent.bringPatchViewToFront(this);
        }
    }

    /**
     * Opens a text editor hosted in the parent, which must be a FrameLayout, for TextPatch content
     * only.
     */
    public void showTextEditor() {
        if (!(patch instanceof TextPatch)) {
            return;
        }
        final TextPatch textPatch = (TextPatch) patch;
        String originalText = textPatch.getText();
        final TextEditorDialog textEditor = new TextEditorDialog(getContext(), originalText, textPatch.getTextMaxCount());
        textEditor.setContainer((FrameLayout) getParent());
        // The editor is prefilled only when the patch text is empty: with the location text if the
        // patch may use it and a lookup returns something, otherwise with the original text.
        if (TextUtils.isEmpty(originalText)) {
            if (textPatch.isTextMayContainsLocationInfo()) {
                LocationInfoGetter locationGetter = new LocationInfoGetter();
                String location = textPatch.parseLocationInfoToText(getContext(),
                                                                         locationGetter.getLocationInfo(
                                                                                 getContext()));
                if (!TextUtils.isEmpty(location)) {
                    textEditor.setText(textPatch.getCaseStringIfNeed(location));
                } else {
                    textEditor.setText(textPatch.getOriginalText());
                }
            } else {
                textEditor.setText(textPatch.getOriginalText());
            }
        }
        textEditor.show(new TextEditorDialog.TextEditCallback() {
            @Override
            public void onClear() {
                // Clearing empties both the editor and the background colour and redraws.
                Debug.d(TAG, "onCancel");
                setBackgroundColor(Color.TRANSPARENT);
                textEditor.setText("");
                postInvalidate();
            }

            @Override
            public void onFinish(String text) {
                Debug.d(TAG, "onFinish");
                // Original-language text is sent for translation, and the patch itself still keeps
                // what was typed.
                if (textPatch.getTextType() == TextType.TRANSLATE_ORI) {
                    translateText(text);
                }
                textPatch.setText(text);
                setBackgroundColor(Color.TRANSPARENT);
                // An empty result does not mark the patch as edited.
                if (!TextUtils.isEmpty(text)) {
                    textPatch.setHasEdit(true);
                }
                postInvalidate();
            }

            @Override
            public void onDismiss() {
                Debug.d(TAG, "onDismiss");
                setBackgroundColor(Color.TRANSPARENT);
                // On dismiss the patch keeps whatever text the editor holds.
                textPatch.setText(textEditor.getText());
                postInvalidate();
            }

            @Override
            public void onTextChange(String text) {
                Debug.d(TAG, "onTextChange");
                // Live preview is skipped for text meant for translation; it is only set when
                // editing finishes.
                if (textPatch.getTextType() == TextType.TRANSLATE_ORI) {
                    return;
                }
                textPatch.setText(text);
                postInvalidate();
            }
        });
    }

    /**
     * Returns false when there is no patch or no corner icon, so touches then never count as
     * inside the padded area.
     */
    public boolean isEventInsidePaddedQuad(@NonNull MotionEvent event) {
        if (patch == null || !hasInteractiveDrawable) {
            return false;
        }
        computePaddedQuad();
        return paddedQuad.contains(new PointF(event.getX(), event.getY()));
    }

    public void toggleChecked() {
        setChecked(!selected);
    }

    /**
     * True during a content gesture or a whole-view drag.
     */
    public boolean isInteracting() {
        return touchDragging || moving;
    }

    public boolean isDispatchedToChild() {
        return dispatchedToChild;
    }

    public boolean isContentGestureActive() {
        return contentGestureActive;
    }

    /**
     * Returns the context as an OverlayHost, or null when it is not one.
     */
    public OverlayHost getContextAsCentralController() {
        Context context = getContext();
        if (context instanceof OverlayHost) {
            return (OverlayHost) context;
        }
        return null;
    }

    /**
     * Poster photos get a label with their patch index; other patches use the view's hash code.
     */
    public String getName() {
        if (patch instanceof PosterPhotoPatch) {
            return String.format(Locale.getDefault(), "索引 %d", patch.getPatchIndex());
        } else {
            return "" + hashCode();
        }
    }

    public VisualPatch getPatch() {
        return patch;
    }

    public TransformTarget getPatchIntrinsicContentTransform() {
        return intrinsicTransform;
    }

    public TransformTarget getPatchOnScreenContentTransform() {
        return onScreenTransform;
    }

    public GestureHandler getTouchEventToMatrixTranslator() {
        return touchTranslator;
    }

    /**
     * 根据本控件位置设置底片绘制边框
     */
    public void syncBoundToWorld() {
        if (patch != null) {
            // The current position including translation is mapped into the patch's world using
            // the bound and scale from setWorldBound.
            patch.updateBoundByMappedBoundInOtherWorld(getVisualBound(), worldBound, worldScale);
        }
    }

    /**
     * Refits the content to the full view size without keeping the previous scale or rotation.
     */
    public void resetToBound() {
        refitToSizeBound(false, false);
    }

    @Override
    public boolean isSelected() {
        // Reads the selection from the patch instead of the local flag; without a patch the view
        // reports not selected.
        boolean isSelected = false;
        if (patch != null) {
            isSelected = isSelected || patch.isSelected();
        }
        return isSelected;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the translator so a running translation does not outlive the view.
        if (translator != null) {
            translator.release();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // clipRect is kept up to date by isFullyVisible during drags, so the part outside the
        // world bound is not drawn.
        if (clipToBound) {
            canvas.clipRect(clipRect);
        }
        if (patch != null) {
            // The background is drawn first, then the other drawables in list order, each within
            // its own save and restore.
            patch.getBackgroundPatchDrawable().draw(canvas);
            synchronized (patch.getNonBackgroundPatchDrawables()) {
                for (PatchDrawable drawable : patch.getNonBackgroundPatchDrawables()) {
                    canvas.save();
                    // Corner icons are only drawn while the patch is selected
                    if (drawable instanceof CornerIconDrawable) {
                        if (selected) { drawable.draw(canvas); }
                    } else {
                        drawable.draw(canvas);
                    }
                    canvas.restore();
                }
            }
        }
        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero width or height is ignored so the size rectangles never become empty.
        if (w != oldw || h != oldh) {
            if (w == 0) {
                return;
            } else if (h == 0) {
                return;
            }
            sizeRect.set(0, 0, w, h);
            sizeBound.set(0, 0, w, h);
            clipRect.set(0, 0, w, h);
            // Content is fitted only on the first real layout (old size 0x0); later size changes
            // update only the rectangles.
            if (patch.isContentTransformable() && oldh == 0 && oldw == 0) {
                fitContentToBound(sizeBound, false, false);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event1) {
        // Touches that cannot transform the content, including content that transforms only while
        // selected when it is not, only feed the tap detector and go to the world view or default
        // handling.
        if (patch == null || !patch.isContentTransformable() || (patch
                .isContentTransformableOnlyWhenSelected() && !patch.isSelected())) {
            if (gestureDetector != null) {
                gestureDetector.onTouchEvent(event1);
            }
            if (getParent().getParent() instanceof PatchedWorldView) {
                PatchedWorldView worldView = (PatchedWorldView) getParent().getParent();
                // While the world scrolls vertically and a poster is selected, this view is
                // recorded as the touch's original owner and the event is not consumed.
                if (worldView.isWorldScrollableOnYAxis() && worldView.hasSelectedPoster()) {
                    worldView.setTouchOriginalOwner( this );
                } else {
                    return super.onTouchEvent(event1);
                }
            } else {
                return super.onTouchEvent(event1);
            }
        } else {
            // Up and cancel are both treated as the end of the gesture.
            boolean downEvent = event1.getActionMasked() == MotionEvent.ACTION_DOWN;
            boolean upEvent = (event1
                    .getActionMasked() == MotionEvent.ACTION_UP || event1
                    .getActionMasked() == MotionEvent.ACTION_CANCEL);
            boolean touchedByParent = patch.isTouchEventOutsideContentDelegated();
            boolean handleByAware = true;
            if (downEvent) {
                // A hardware layer is used during the gesture and a software layer after it ends.
                setLayerType(LAYER_TYPE_HARDWARE, null);
                delegateView = null;
                contentTouched = isEventInsideViewQuad(event1);
                // The padded area counts only when this view is selected and not locked to a
                // forwarded pointer.
                contentTouchInside = (!pointerIdFixed && isEventInsidePaddedQuad(
                        event1) && selected);
                if (contentTouchInside) {
                    // The tracker starts from the content centre so scale and rotation pivot
                    // around it.
                    touchTracker.setStartPoint(onScreenTransform.state.getCenterX(),
                            onScreenTransform.state.getCenterY());
                }
                // Without a selector this view owns every touch.
                boolean touchedByWorldView = patchAwareComponent == null || patchAwareComponent
                        .requestTouchOwnership(this, event1);
                handleByAware = (touchedByWorldView);
                // A gesture is handled when a drag is already running, or when ownership is
                // granted and the touch hit the content, the padded area, or a patch that does not
                // delegate outside touches.
                shouldHandleTouch = (touchDragging || (touchedByWorldView && (
                        contentTouched || contentTouchInside || !touchedByParent)));
                if (pointerIdFixed) {
                    // While locked, only the forwarded pointer is accepted; a negative id accepts
                    // any pointer.
                    shouldHandleTouch = (shouldHandleTouch
                            && (fixedPointerId < 0 || fixedPointerId == event1.getPointerId(0)));
                }
            } else if (upEvent) {
                setLayerType(LAYER_TYPE_SOFTWARE, null);
            }
            dispatchedToChild = false;
            if (!shouldHandleTouch) {
                touchDragging = false;
                // Unhandled events are forwarded only for unlocked views whose patch delegates
                // outside touches; handleByAware stays true for events after the down.
                if (!pointerIdFixed && patchAwareComponent != null && handleByAware
                        && touchedByParent) {
                    // The view under the touch is looked up once per gesture and brought to the
                    // front.
                    if (delegateView == null) {
                        delegateView = patchAwareComponent.findPosterViewUnder(this, event1);
                        if (delegateView != null) {
                            delegateView.bringToFront();
                        }
                    }
                    if (delegateView != null) {
                        // The target is locked to the first pointer while events are forwarded and
                        // unlocked after receiving the up.
                        dispatchedToChild = !upEvent;
                        if (upEvent) {
                            delegateView.dispatchTouchEvent(event1);
                            delegateView.setPointerLock(false, -1);
                            delegateView = null;
                            return true;
                        } else {
                            delegateView.setPointerLock(true, event1.getPointerId(0));
                            delegateView.dispatchTouchEvent(event1);
                            return true;
                        }
                    }
                }
                // A down that is neither handled nor forwarded deselects this view and returns
                // false, so no more events of that gesture arrive.
                if (downEvent) {
                    setChecked(false);
                }
                return false;
            }
            // A forwarded tap on the content selects this view on up unless the intention flag was
            // set.
            if (!touchIntentionAware && contentTouched && pointerIdFixed && upEvent) {
                setChecked(true);
            }
            // Locked views do not feed the tap detector, so forwarded touches do not toggle
            // selection through it.
            if (gestureDetector != null && !pointerIdFixed) {
                gestureDetector.onTouchEvent(event1);
            }
            touchDragging = true;
            processTouch(event1);
            // The drag ends with the up or cancel, so the next down is judged again by the hit
            // tests.
            if (upEvent) {
                touchDragging = false;
                return true;
            }
            return true;
        }
        return false;
    }

    public void setChecked(boolean checked) {
        setCheckedState(checked, true);
    }

    public void setDragging(boolean dragging) {
        this.dragging = dragging;
        if (patch != null) {
            patch.setDragging(dragging);
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Dragging moves the view through translation, so new layout params reset it to the
        // position they define.
        setTranslationX(0);
        setTranslationY(0);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        checkedListener = listener;
    }

    /**
     * Second checked listener, package-private, notified after the public one.
     */
    void setOnCheckedChangeWidgetListener(OnCheckedChangeListener listener) {
        checkedWidgetListener = listener;
    }

    /**
     * Register a callback to be invoked when this view is clicked. If this view
     * is not clickable, it becomes clickable.
     *
     * @param listener The callback that will run
     *
     * @see #setClickable(boolean)
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        // Wrapping lets a null listener be installed while still making the view clickable.
        clickListenerWrapper = new ClickListenerWrapper(listener);
        super.setOnClickListener(clickListenerWrapper);
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        // Every listener, including null, is wrapped, so the drag logic of TouchListenerWrapper
        // runs for movable patches.
        super.setOnTouchListener(new TouchListenerWrapper(l));
    }

    /**
     * Must be set before boundary patches are dragged, since the range and neighbour code uses it.
     */
    public void setPatchAwareComponent(PatchSelector patchAwareComponent) {
        this.patchAwareComponent = patchAwareComponent;
    }

    public void setTouchInteractingIntentionAware(boolean aware) {
        touchIntentionAware = aware;
    }

    /**
     * Called from setCheckedState with the new state when notification is requested.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(PatchView view, boolean isChecked);
    }

    /**
     * Forwards clicks to the wrapped listener when there is one.
     */
    private class ClickListenerWrapper
            implements OnClickListener {
        final OnClickListener listener;

        ClickListenerWrapper(OnClickListener l) {
            listener = l;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onClick(v);
            }
        }
    }

    /**
     * Drags the whole view for movable patches, clamping it to the world, snapping it and locking
     * axes for boundary patches.
     */
    private class TouchListenerWrapper
            implements OnTouchListener {
        final OnTouchListener listener;

        TouchListenerWrapper(OnTouchListener l) {
            listener = l;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false lets the event continue to onTouchEvent.
            if (patch == null || !patch.isMovable()) {
                return false;
            }
            boolean downEvent = event.getActionMasked() == MotionEvent.ACTION_DOWN;
            if (downEvent) {
                // Ownership is asked only on down; a view already moving keeps it.
                canMove = moving || (patchAwareComponent == null || patchAwareComponent
                        .requestTouchOwnership(PatchView.this, event));
            }
            if (canMove) {
                moving = true;
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        moving = false;
                        return true;
                    case MotionEvent.ACTION_DOWN:
                        // E.g. a view at x 100 touched at raw x 160 gives offset -60, so a move to
                        // raw 190 places the view at 130.
                        dragOffsetX = v.getX() - event.getRawX();
                        dragOffsetY = v.getY() - event.getRawY();
                        // The movement range of a boundary patch is computed once, at the start of
                        // the drag.
                        if (patch instanceof BoundaryPatch) {
                            updateLimitedRange();
                        }
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        float newX = event.getRawX() + dragOffsetX;
                        float newY = event.getRawY() + dragOffsetY;
                        if (getParent().getParent() instanceof PatchedWorldView) {
                            PatchedWorldView worldView = (PatchedWorldView) getParent().getParent();
                            PatchedWorld world = worldView.patchedWorld;
                            // Without a world, or when the world allows it, the position is not
                            // clamped.
                            if (world == null || world.allowPatchMoveOutsideRootPatchBound()) {
                                //不做约束
                            } else {
                                //限定移动区域在画面内部
                                newX = Math.min( Math.max( newX , worldBound.left) , worldBound.right - v.getWidth() );
                                // The view stays inside the world bound; with world left 0, right
                                // 500 and width 100, x is kept between 0 and 400.
                                newY = Math.min( Math.max( newY , worldBound.top) , worldBound.bottom - v.getHeight() );
                            }
                            //吸附
                            if( getPatch() != null && getPatch().isAutoMagnetizePatchToSuggestedPosition() ) {
                                // If either axis is within 10 px of the layout position, both axes
                                // snap to it, which removes the drag translation.
                                if( Math.abs( newX - v.getLeft() ) <= 10
                                        || Math.abs( newY - v.getTop() ) <= 10 ){
                                    newX = v.getLeft();
                                    newY = v.getTop();
                                }
                            }

                        }
                        // Axes on which the view must not move
                        boolean lockX = false;
                        boolean lockY = false;
                        if (patch instanceof BoundaryPatch) {
                            // In single mode the vertical axis is locked and x may move; in the
                            // other mode the horizontal axis is locked and y may move.
                            boolean vertical = ((BoundaryPatch) patch).isSingleMode();
                            boolean horizon = !vertical;
                            lockX = horizon;
                            lockY = vertical;
                            // The candidate rectangle keeps the current position on the locked
                            // axis and the new one on the free axis, mapped into the world and
                            // shrunk by 2 px before checking the limited range.
                            patch.getBoundByMappedBoundInOtherWorld(
                                    boundAt(horizon ? getX() : newX, vertical ? getY() : newY),
                                    worldBound, worldScale, mappedBound);
                            mappedBound.inset(2, 2);
                            if (vertical) {
                                // Leaving the limited range locks the free axis as well, so the
                                // view does not move.
                                lockX = !patch.checkIfBoundInsideLimitedRange(mappedBound);
                            } else {
                                lockY = !patch.checkIfBoundInsideLimitedRange(mappedBound);
                            }
                        }

                        boolean outsideRangeRequiringIgnore = false;
                        if (!lockX && !lockY) {
                            v.setX(newX);
                            v.setY(newY);
                        } else if (lockX && lockY) {
                            // With both axes locked the move is ignored, and no redraw or sync
                            // follows.
                            outsideRangeRequiringIgnore = true;
                        } else if (lockX) {
                            v.setY(newY);
                        } else {
                            v.setX(newX);
                        }

                        // Invalidation is only needed while part of the view lies outside the
                        // world bound, or when it has just come back fully inside. In those cases
                        // the clip shape has changed.
                        boolean wasClipped = !clipRect.equals(sizeRect);
                        if (clipToBound && !outsideRangeRequiringIgnore && (!isFullyVisible() || wasClipped)) {
                            v.invalidate();
                        }
                        if (PatchView.this.patch != null && !outsideRangeRequiringIgnore) {
                            // The centre is stored before syncing so adjustNeighbors can measure
                            // how far the patch moved.
                            PatchView.this.lastCenter.set(patch.getCenterPoint().x, patch.getCenterPoint().y);
                            syncBoundToWorld();
                            if (patch instanceof BoundaryPatch
                                    && PatchView.this.patchAwareComponent != null) {
                                adjustNeighbors();
                            }
                        }
                        return true;
                }
                // Other actions such as extra pointers are consumed while this view may move.
                return true;
            }
            // Refused ownership returns false so onTouchEvent gets the event.
            return false;
        }
    }
}
