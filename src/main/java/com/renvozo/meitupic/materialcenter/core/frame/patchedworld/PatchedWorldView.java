/*
 * Displays a PatchedWorld inside a vertical scroll view. The world drawable paints in onDraw, and
 * each layered patch that asks for a view becomes a PatchView inside one scaled FrameLayout.
 * resizeWorld derives the world scale from the view size, then rebuilds that layout through
 * applyZoom and buildContent; layoutPatchView positions every view and caches its rectangle in
 * patchBounds. Touch handling lets the user drag one poster photo onto another to swap them. In
 * the fixed mode the swap happens on release; in the Y-scrollable mode a long press zooms the
 * content to half size, auto-scrolls near the edges and swaps bounds live as the finger crosses a
 * neighbour. One checked PatchView is tracked by view id, saved with instance state and reported
 * to an OnCheckedChangeListener.
 */
package com.renvozo.meitupic.materialcenter.core.frame.patchedworld;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.renvozo.framework.R;
import com.renvozo.library.uxkit.util.codingUtil.TranslateGestureHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class PatchedWorldView extends ScrollView implements PatchSelector {
    /**
     * Carries only the checked view id through instance-state saving; onRestoreInstanceState keeps
     * it in pendingState until resizeWorld can apply it to rebuilt views.
     */
    private static class SavedState extends BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        /**
         * Filled from checkedId in onSaveInstanceState, so it holds -1 when nothing was checked.
         */
        int checkedId;

        SavedState(Parcel in) {
            super(in);
            this.checkedId = in.readInt();
        }

        SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(this.checkedId);
        }
    }

    /**
     * Receives the new checked view id, or -1 when the selection was cleared.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(@NonNull PatchedWorldView patchedWorldView, int checkedId);
    }

    /**
     * Turns a single PatchView's own checked toggle into this view's one-checked-at-a-time rule.
     */
    private class CheckListener implements PatchView.OnCheckedChangeListener {
        CheckListener() {
        }

        @Override
        public void onCheckedChanged(PatchView patchView, boolean isChecked) {
            // If PatchView.setChecked fires this listener again for the previously checked view,
            // handlingCheck turns that nested call into a no-op. The nested call then cannot also
            // reset checkedId and notify before the new id is stored.
            if (!PatchedWorldView.this.handlingCheck) {
                PatchedWorldView.this.handlingCheck = true;
                if (PatchedWorldView.this.checkedId != -1) {
                    PatchedWorldView.this.setViewChecked(PatchedWorldView.this.checkedId, false);
                }
                PatchedWorldView.this.handlingCheck = false;
                int i = patchView.getId();
                PatchedWorldView patchedWorldView = PatchedWorldView.this;
                // A view reporting itself unchecked clears the selection, giving -1 instead of its
                // id.
                if (!isChecked) {
                    i = -1;
                }
                patchedWorldView.setCheckedId(i);
                PatchedWorldView.this.postInvalidateMask();
            }
        }
    }

    /**
     * True selects the long-press, zoom-out and auto-scroll drag flow; false swaps dragged posters
     * on release without zooming.
     */
    private boolean scrollableOnYAxis;
    protected PatchedWorld patchedWorld;
    protected PatchedWorldDrawable patchedWorldDrawable;
    private FrameLayout contentLayout;
    private PatchedWorldListener worldAwareComponent;
    /**
     * Only when true does ACTION_DOWN look for a poster under the finger to start a drag.
     */
    private boolean photoConfined;
    /**
     * Starts at -1 until set; buildContent and the long-click listener only allow dragging when
     * this is above 1.
     */
    private int photoAmount;
    private int expressionAmount;
    /**
     * Edit buttons added over editable text patches, replayed by playEditAnimations.
     */
    public final List<ImageView> editButtons;
    /**
     * Rectangle the world occupies in this view's pixels, filled by updateWorldScale and used to
     * map every patch into view space.
     */
    protected final Rect worldBounds;
    /**
     * Factor from world units to view pixels, set together with worldBounds.
     */
    protected float worldScale;

    /**
     * Keyed by the patch's position in the world's layered list. Only patches shown as views get a
     * key, so keys can have gaps, and most code walks this array by position with valueAt.
     */
    private final SparseArray<PatchView> patchViews;
    /**
     * Shares keys with patchViews, so position i in both arrays describes the same view. Holds
     * each view's rectangle in content-layout pixels and is rewritten in place during live swaps.
     */
    private SparseArray<RectF> patchBounds;

    /**
     * Half-transparent copy of the dragged photo that follows the finger; null when no drag is
     * shown.
     */
    private ImageView dragImageView;
    /**
     * Centre of the drag image; buildContent also uses its y as the content pivot.
     */
    private final PointF dragCenter;
    /**
     * Top-left of the drag image in content coordinates; vertical finger movement is divided by
     * zoomScale before it is added.
     */
    private float dragX;
    private float dragY;
    private PatchView draggedView;
    private PatchView hoveredView;
    /**
     * Position in patchViews of the poster pressed at ACTION_DOWN, or -1 if none.
     */
    private int pressedIndex;
    /**
     * Position of the poster currently under the finger, used to pick the swap partner.
     */
    private int hoverIndex;
    /**
     * Per position, the anchor address of a non-poster patch; resized in buildContent and
     * rewritten by animateSwap.
     */
    private int[] anchorIndexes;
    /**
     * Id of the checked PatchView, or -1. Poster ids default to their patch index.
     */
    private int checkedId;
    private boolean handlingCheck;
    private PatchView.OnCheckedChangeListener checkListener;
    private OnCheckedChangeListener onCheckedChangeListener;
    /**
     * Child granted the gesture by requestTouchOwnership; it is cleared on up or cancel and
     * forwarded touches while its content gesture is active.
     */
    private PatchView touchedPatchView;
    /**
     * Child that receives the next single tap in scrollable mode; cleared after one delivery.
     */
    private PatchView touchOwner;
    private float lastTouchX, lastTouchY;
    /**
     * Finger position in content coordinates: y is converted as (screen y + scrollY) / zoomScale,
     * while x keeps the screen value.
     */
    private float touchWorldY, touchWorldX;
    /**
     * Maps an anchor address to the patchViews positions of patches anchored to it; animateSwap
     * swaps the lists of two posters.
     */
    private SparseArray<List<Integer>> anchorMap;
    /**
     * Direction gates for auto-scroll. They are cleared when the finger's content position leaves
     * the content and restored on release.
     */
    private boolean canScrollUp;
    private boolean canScrollDown;
    /**
     * Screen-Y limits computed by beginLongPressDrag from the view height.
     */
    private int scrollUpThreshold;
    private int scrollDownThreshold;
    private int scrollUpZone;
    private int scrollDownZone;
    private Handler handler;

    private Runnable autoScrollRunnable;

    /**
     * While true, every touch is intercepted and onTouchEvent drives the drag instead of the
     * children.
     */
    private boolean longPressActive;
    /**
     * Screen Y of the finger on release, used to scroll the released point back under it.
     */
    private float releaseY;

    private PatchedWorldView.SavedState pendingState;

    /**
     * Built lazily and dropped by clearContent, because each one targets the content layout that
     * existed when it was created.
     */
    private AnimatorSet zoomOutAnimator;
    private AnimatorSet zoomInAnimator;
    /**
     * Content layout height captured at ACTION_DOWN; -1 before the first touch.
     */
    private float contentHeight;
    /**
     * True while a zoom animation is running.
     */
    private boolean scaling;

    /**
     * 1 at rest and 0.5 while zoomed out for a long-press drag; touch deltas in Y are divided by
     * it.
     */
    private float zoomScale;

    private View.OnLongClickListener longClickListener;

    /**
     * Latest screen Y during a move, read by the auto-scroll runnable.
     */
    private float touchY;
    /**
     * Content height minus view height at ACTION_DOWN; auto-scroll stops scrolling down once
     * scrollY reaches it.
     */
    private int maxScrollY;

    private GestureDetector gestureDetector;

    private GestureDetector.SimpleOnGestureListener gestureListener;

    TextPatchPredicate textEditListener;
    protected WorldMaskView worldMaskView;
    /**
     * When true, buildContent lays a WorldMaskView over the world area.
     */
    private boolean useWorldMask;
    /**
     * When false, non-scrollable mode never routes moves into the drag-swap code.
     */
    private boolean supportSwap;

    /**
     * Shared by all three constructors. It sets the mutable defaults and builds the listeners,
     * which capture this view.
     */
    private void init() {
        this.scrollableOnYAxis = false;
        this.photoConfined = true;
        this.anchorMap = new SparseArray();
        this.canScrollUp = true;
        this.canScrollDown = true;
        this.handler = new Handler();
        // Scrolls the view while a photo is dragged near the top or bottom edge
        this.autoScrollRunnable = new Runnable() {
            // Steps in screen pixels per tick; they are converted to content units with zoomScale
            // below.
            int slowStep = 10;
            int fastStep = 40;
            int scrollStep = 0;

            @Override
            public void run() {
                // Removing pending copies keeps one tick queued at a time, since
                // updateDragAndScroll below posts the runnable again.
                PatchedWorldView.this.handler.removeCallbacks(PatchedWorldView.this.autoScrollRunnable);
                // Once the finger's content Y leaves the content, scrolling further that way is
                // blocked until a scroll in the other direction re-enables it.
                if (PatchedWorldView.this.touchWorldY < 0.0f) {
                    PatchedWorldView.this.canScrollUp = false;
                } else if (PatchedWorldView.this.touchWorldY > PatchedWorldView.this.contentHeight) {
                    PatchedWorldView.this.canScrollDown = false;
                }
                // A finger above scrollDownThreshold scrolls toward the top with a negative step,
                // but only when scrollY is above 0. With a height of 1500 the threshold is 500 and
                // the fast zone is 300, so touchY 250 gives -40 and touchY 400 gives -10.
                if (PatchedWorldView.this.touchY < ((float) PatchedWorldView.this.scrollDownThreshold) && PatchedWorldView.this.touchWorldY > 0.0f && PatchedWorldView.this.canScrollUp && PatchedWorldView.this.getScrollY() > 0) {
                    PatchedWorldView.this.canScrollDown = true;
                    this.scrollStep = PatchedWorldView.this.touchY < ((float) PatchedWorldView.this.scrollDownZone) ? -this.fastStep : -this.slowStep;
                } else if (PatchedWorldView.this.touchY <= ((float) PatchedWorldView.this.scrollUpThreshold) || PatchedWorldView.this.touchWorldY >= PatchedWorldView.this.contentHeight || !PatchedWorldView.this.canScrollDown || PatchedWorldView.this.getScrollY() >= PatchedWorldView.this.maxScrollY) {
                    this.scrollStep = 0;
                    PatchedWorldView.this.handler.removeCallbacks(PatchedWorldView.this.autoScrollRunnable);
                } else {
                    PatchedWorldView.this.canScrollUp = true;
                    // Below the lower threshold, for example 1000 of 1500, the step is +10, and
                    // +40 past the fast zone at 1200.
                    this.scrollStep = PatchedWorldView.this.touchY > ((float) PatchedWorldView.this.scrollUpZone) ? this.fastStep : this.slowStep;
                }
                // Converts screen pixels to content units: at zoomScale 0.5, a 40-pixel step moves
                // touchWorldY and dragY by 80.
                float step = ((float) this.scrollStep) / PatchedWorldView.this.zoomScale;
                PatchedWorldView.this.touchWorldY = PatchedWorldView.this.touchWorldY + step;
                PatchedWorldView.this.dragY = PatchedWorldView.this.dragY + step;
                PatchedWorldView.this.smoothScrollBy(0, this.scrollStep);
                PatchedWorldView.this.updateDragAndScroll();
            }
        };
        // -1 marks that no touch has measured the content yet.
        this.contentHeight = -1.0f;
        this.scaling = false;
        this.zoomScale = 1.0f;
        // Started by a long press on a poster in scrollable mode.
        this.longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // With one photo or fewer there is nothing to swap, so the long press is consumed
                // without a drag.
                if (PatchedWorldView.this.photoAmount <= 1) {
                    return true;
                }
                if (PatchedWorldView.this.draggedView == null) {
                    return false;
                }
                // Already zoomed out, so the drag starts at once; otherwise zoomOut starts it when
                // the animation begins.
                if (PatchedWorldView.this.zoomScale == 0.5f) {
                    PatchedWorldView.this.beginLongPressDrag();
                } else {
                    PatchedWorldView.this.zoomOut(true);
                }
                return true;
            }
        };
        this.gestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return super.onDoubleTap(e);
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // In scrollable mode, a tap goes to the view registered with setTouchOriginalOwner
                // if there is one; any other tap clears the checked view.
                if (PatchedWorldView.this.scrollableOnYAxis) {
                    if (PatchedWorldView.this.touchOwner != null) {
                        PatchedWorldView.this.touchOwner.dispatchSingleTap(e);
                        PatchedWorldView.this.touchOwner = null;
                    } else {
                        PatchedWorldView.this.setCheckedIndex(-1);
                    }
                } else {
                    PatchedWorldView.this.setCheckedIndex(-1);
                }

                return super.onSingleTapUp(e);
            }
        };
        // ScrollView skips onDraw by default; this is needed for the world drawable to paint.
        setWillNotDraw(false);
        this.checkListener = new CheckListener();
        this.gestureDetector = new GestureDetector(getContext(), this.gestureListener);
    }

    /**
     * Only poster photo and boundary patches get this view as their PatchSelector. This lets them
     * call back into relayout, hit-testing and touch-ownership methods below.
     */
    protected void attachAwareComponent(@NonNull PatchView view) {
        VisualPatch patch = view.getPatch();
        if ((patch instanceof PosterPhotoPatch) || (patch instanceof BoundaryPatch)) {
            view.setPatchAwareComponent(this);
        }

    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast assumes the state came from this class's onSaveInstanceState.
        PatchedWorldView.SavedState savedState = (PatchedWorldView.SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        // Applied later in resizeWorld, because the checked id needs rebuilt patch views to exist.
        this.pendingState = savedState;
    }

    /**
     * Drops every child and every cache that describes them. Callers rebuild through buildContent
     * before the caches are used again.
     */
    protected final void clearContent() {
        removeAllViewsInLayout();
        this.contentLayout = null;
        this.zoomOutAnimator = null;
        this.zoomInAnimator = null;
        this.editButtons.clear();
        this.patchViews.clear();
        this.patchBounds.clear();
        this.anchorMap.clear();
    }

    protected void postInvalidateMask() {
        if (this.worldMaskView != null) {
            this.worldMaskView.postInvalidate();
        }
    }

    public void clearChecked() {
        setCheckedIndex(-1);
    }

    /**
     * The argument is a view id, not a position. Asking for the id already checked returns without
     * notifying. Passing -1 always unchecks and notifies, even when nothing was checked.
     */
    private void updateChecked(int preCheckedId, boolean updateListener) {
        if (preCheckedId != -1 && preCheckedId == this.checkedId) {
            return;
        }
        if (this.checkedId != -1) {
            setViewChecked(this.checkedId, false);
        }
        if (preCheckedId != -1) {
            setViewChecked(preCheckedId, true);
        }
        setCheckedIndexAndNotify(preCheckedId, updateListener);
        postInvalidateMask();
    }

    /**
     * Stores the id with no view changes; updateListener false lets callers reset the selection
     * silently.
     */
    private void setCheckedIndexAndNotify(int preCheckedId, boolean updateListener) {
        this.checkedId = preCheckedId;
        if (updateListener && this.onCheckedChangeListener != null) {
            this.onCheckedChangeListener.onCheckedChanged(this, this.checkedId);
        }

    }

    /**
     * Recreates every patch view from the model at the given scale. Old views, mask and animators
     * are discarded first, so zoomScale takes the argument here.
     */
    private void applyZoom(float zoomScale) {
        this.clearContent();
        this.worldMaskView = null;
        this.zoomScale = zoomScale;
        if (this.patchedWorld != null) {
            // Holds the layered list's monitor while iterating, so code that changes the list
            // under the same lock cannot interleave.
            synchronized (patchedWorld.getLayeredPatches()) {
                LinkedList layeredPatches = patchedWorld.getLayeredPatches();
                for (VisualPatch patch : (LinkedList<VisualPatch>) layeredPatches) {
                    if (patch.representWithViewWhenVisualize()) {
                        // The patch's position in the layered list becomes its key in patchViews
                        // and patchBounds.
                        int layerIndex = layeredPatches.indexOf(patch);
                        boolean fillWidthWorld = patchedWorld.getWorldExtendMode() == 3;
                        PatchView patchView = this.createPatchView(patch, fillWidthWorld);
                        this.patchViews.put(layerIndex, patchView);
                        this.patchBounds.put(layerIndex, new RectF());
                    }
                }
            }
            this.buildContent(zoomScale);
            // Posted so the layout pass runs after the new children are attached.
            this.post(this::requestLayout);
            if (this.scrollableOnYAxis) {
                // zoomIn only animates when zoomScale is not 1 or an animation is running, so this
                // animates a zoomed rebuild back to full size.
                this.postDelayed(this::zoomIn, 50L);
            }
        }
    }

    /**
     * The inset is a fraction of world width: a ratio of 0.05 on a 1080-wide world gives 54. It is
     * applied on both axes to indented patches the filter accepts (a null filter accepts all), and
     * each affected view is laid out again.
     */
    public void applyInsetToIndented(float leftTopRatio, @Nullable VisualPatchFilter filters) {
        if (this.patchedWorld != null) {
            int inset = (int)(leftTopRatio * ((float)this.patchedWorld.getWorldWidth()));

            for (int pi = 0; pi < this.patchViews.size(); pi++) {
                PatchView patchView = this.patchViews.valueAt(pi);
                if (patchView != null) {
                    VisualPatch patch = patchView.getPatch();
                    boolean acceptPatch = filters == null || filters.accepts(patch);
                    if (acceptPatch && patch != null && patch.hasIndent()) {
                        patch.recuperativeInset(inset, inset);
                        this.layoutPatchView(patchView);
                    }
                }
            }
        }
    }

    protected PatchView createPatchView(@NonNull VisualPatch patch, boolean fillWidthWorld) {
        return new PatchView(this.getContext(), patch, fillWidthWorld);
    }

    /**
     * Pivot X is the view centre and pivot Y the last drag centre, so scaling keeps the last drag
     * point in place.
     */
    private void buildContent(float zoomScale) {
        this.contentLayout = new FrameLayout(this.getContext());

        this.contentLayout.setPivotX((float) (this.getWidth() / 2));
        this.contentLayout.setPivotY(dragCenter.y);
        this.contentLayout.setScaleX(zoomScale);
        this.contentLayout.setScaleY(zoomScale);
        this.addView(this.contentLayout);
        // Sized before layoutPatchView runs, because that method writes anchorIndexes by position.
        this.anchorIndexes = new int[this.patchViews.size()];
        for (int i = 0; i < this.patchViews.size(); ++i) {
            PatchView patchView = this.patchViews.valueAt(i);
            if (patchView != null) {
                // In scrollable mode a poster becomes draggable by long click only when there is
                // more than one photo; a single photo is just made clickable.
                if (patchView.getPatch() instanceof PosterPhotoPatch && this.scrollableOnYAxis) {
                    if (this.photoAmount > 1) {
                        patchView.setOnLongClickListener(this.longClickListener);
                    } else if (this.photoAmount == 1) {
                        patchView.setClickable(true);
                    }
                }

                ViewGroup.MarginLayoutParams params = this.layoutPatchView(patchView);
                if (params != null) {
                    this.contentLayout.addView(patchView, params);
                } else {
                    this.contentLayout.addView(patchView);
                }

                if (patchView.getPatch() instanceof PosterPhotoPatch) {
                    // Poster ids default to their patch index; checkedId, setViewChecked and the
                    // saved state all use that id.
                    if (patchView.getId() == View.NO_ID) {
                        patchView.setId(patchView.getPatch().getPatchIndex());
                    }
                    patchView.setOnCheckedChangeWidgetListener(this.checkListener);
                }

                this.attachAwareComponent(patchView);
            }
        }

        // The mask is added after all patch views so it sits above them, sized to the world
        // rectangle.
        if (this.useWorldMask) {
            this.worldMaskView = new WorldMaskView(this.getContext());
            this.worldMaskView.setPatchedWorld(this.patchedWorld);
            this.worldMaskView.setPatchedWorldMaskDrawable(new PatchedWorldDrawable2(this.patchedWorld));
            ViewGroup.MarginLayoutParams params = new FrameLayout.LayoutParams(this.worldBounds.width(), this.worldBounds.height());
            params.leftMargin = this.worldBounds.left;
            params.topMargin = this.worldBounds.top;
            this.contentLayout.addView(this.worldMaskView, params);
        }
    }

    /**
     * Looks the id up through the whole hierarchy and ignores matches that are not PatchViews.
     */
    private void setViewChecked(int id, boolean checked) {
        View view = this.findViewById(id);
        if (view != null && view instanceof PatchView) {
            ((PatchView) view).setChecked(checked);
        }

    }

    public PatchView getCheckedPatchView() {
        if (this.checkedId != -1) {
            View view = this.findViewById(this.checkedId);
            if (view instanceof PatchView) {
                return (PatchView) view;
            }
        }
        return null;
    }

    /**
     * All three constructors set identical defaults before init; -1 marks checkedId and the photo
     * and expression counts as unset.
     */
    public PatchedWorldView(Context context) {
        super(context);
        this.editButtons = new ArrayList();
        this.worldBounds = new Rect();
        this.patchViews = new SparseArray();
        this.patchBounds = new SparseArray();
        this.dragCenter = new PointF();
        this.checkedId = -1;
        this.handlingCheck = false;
        this.touchedPatchView = null;
        this.touchOwner = null;
        this.useWorldMask = false;
        this.worldMaskView = null;
        this.supportSwap = true;
        this.expressionAmount = -1;
        this.photoAmount = -1;
        this.init();
    }

    public PatchedWorldView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.editButtons = new ArrayList();
        this.worldBounds = new Rect();
        this.patchViews = new SparseArray();
        this.patchBounds = new SparseArray();
        this.dragCenter = new PointF();
        this.checkedId = -1;
        this.handlingCheck = false;
        this.touchedPatchView = null;
        this.touchOwner = null;
        this.useWorldMask = false;
        this.worldMaskView = null;
        this.supportSwap = true;
        this.expressionAmount = -1;
        this.photoAmount = -1;
        this.init();
    }

    public PatchedWorldView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.editButtons = new ArrayList();
        this.worldBounds = new Rect();
        this.patchViews = new SparseArray();
        this.patchBounds = new SparseArray();
        this.dragCenter = new PointF();
        this.checkedId = -1;
        this.handlingCheck = false;
        this.touchedPatchView = null;
        this.touchOwner = null;
        this.useWorldMask = false;
        this.worldMaskView = null;
        this.supportSwap = true;
        this.expressionAmount = -1;
        this.photoAmount = -1;
        this.init();
    }

    /**
     * Does nothing until the view has a size. Drag state is reset first, so zoomScale is 1 while
     * the world scale is recomputed and the views are rebuilt.
     */
    public void resizeWorld(float scale, boolean forceResizeWorld) {
        if (this.getWidth() != 0 && this.getHeight() != 0) {
            this.resetDragState();
            this.updateWorldScale();
            this.applyZoom(scale);
            // Only a forced full-size rebuild jumps back to the top; other resizes keep the scroll
            // position.
            if (scale == 1.0f && forceResizeWorld) {
                this.scrollTo(0, 0);
            }

            // pendingState is cleared only once views exist, so a restore that arrives before any
            // world is set is retried on the next resize.
            if (this.pendingState != null && this.pendingState.checkedId >= 0) {
                this.setCheckedIndex(this.pendingState.checkedId);
                if (this.patchViews.size() > 0) {
                    this.pendingState = null;
                }
            }
        }
    }

    public void resetZoom(boolean forceResizeWorld) {
        this.resizeWorld(1.0f, forceResizeWorld);
    }

    /**
     * Maps the patch's world bound into view pixels, stores the result as margins and in
     * patchBounds at the view's position, and returns the layout params. It returns null for a
     * view without a patch.
     */
    private ViewGroup.MarginLayoutParams layoutPatchView(@NonNull PatchView patchView) {
        VisualPatch patch = patchView.getPatch();
        if (patch != null) {
            Rect scaledRegion = new Rect();
            patch.mapBoundInOtherWorld(this.worldBounds, this.worldScale, scaledRegion);
            ViewGroup.MarginLayoutParams params = new FrameLayout.LayoutParams(scaledRegion.width(), scaledRegion.height());
            params.leftMargin = scaledRegion.left;
            params.topMargin = scaledRegion.top;
            // Position of this view in patchViews; its patchBounds entry at the same position is
            // updated in place.
            int index = this.patchViews.indexOfValue(patchView);
            this.patchBounds.valueAt(index).set((float) params.leftMargin, (float) params.topMargin, (float) (params.leftMargin + params.width), (float) (params.topMargin + params.height));
            List indexes;
            // Posters keep a bottom margin; every other patch is registered under its anchor
            // address for animateSwap.
            if (patch instanceof PosterPhotoPatch) {
                params.bottomMargin = patch.getMarginBottom();
            } else {
                int anchorIndex = patch.getAnchorPatchAddress();
                this.anchorIndexes[index] = anchorIndex;
                indexes = this.anchorMap.get(anchorIndex);
                if (indexes == null) {
                    indexes = new ArrayList();
                    this.anchorMap.put(anchorIndex, indexes);
                }
                // Layout runs again on relayout and inset changes, so positions are added to an
                // anchor list only once.
                if (!indexes.contains(index)) {
                    indexes.add(index);
                }
            }

            if (patch instanceof TextPatch && ((TextPatch) patch).isEditable()) {
                TextPatch textPatch = (TextPatch) patch;
                ImageView imageView = new ImageView(this.getContext());
                imageView.setOnClickListener(clickedView -> onTextEditClicked(textPatch, clickedView));
                imageView.setBackgroundResource(R.drawable.dash_rect);
                Animation animation = AnimationUtils.loadAnimation(this.getContext(), R.anim.anim_in);
                animation.setFillAfter(true);
                imageView.setAnimation(animation);
                // A horizontal text patch gets an edit button half its height.
                int height = textPatch.isVertical() ? RelativeLayout.LayoutParams.MATCH_PARENT : scaledRegion.height() / 2;
                RelativeLayout.LayoutParams pl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
                pl.addRule(RelativeLayout.CENTER_IN_PARENT);
                if (!this.editButtons.contains(imageView)) {
                    this.editButtons.add(imageView);
                }

                // The tag marks an attached button, so later layouts only reuse the new params
                // instead of attaching a second button.
                if (patchView.findViewWithTag("textEditable") == null) {
                    patchView.addView(imageView, pl);
                    imageView.setTag("textEditable");
                } else {
                    imageView.setLayoutParams(pl);
                }
            }

            // Passes the same scale and bounds to the view so it can map its own content.
            patchView.setWorldBound(this.worldScale, this.worldBounds);
            patchView.setLayoutParams(params);
            return params;
        }
        return null;
    }

    // Lets the listener handle the edit first, otherwise the owning patch view does
    private void onTextEditClicked(TextPatch patch, View view) {
        boolean handled = false;
        if (this.textEditListener != null) {
            handled = this.textEditListener.onTextEditClick(patch);
        }
        if (!handled) {
            ViewParent parent = view.getParent();
            if (parent instanceof PatchView) {
                ((PatchView) parent).showTextEditor();
            }
        }
    }

    /**
     * Extend modes 0 and 1 centre-fit the root patch in the view. Mode 3 scales the root patch's
     * intrinsic width to the view width, with the world's bottom patch involved in the height. Any
     * other mode leaves worldScale and worldBounds unchanged.
     */
    public void updateWorldScale() {
        if (this.patchedWorld != null) {
            VisualPatch rootPatch = this.patchedWorld.getRootPatch();
            int worldExtendMode = this.patchedWorld.getWorldExtendMode();
            switch (worldExtendMode) {
                case 0:
                case 1: {
                    this.worldScale = rootPatch.centeredMatchInTargetWorld(this.getWidth(), this.getHeight(), this.worldBounds);
                    return;
                }
                case 3:
                    this.worldScale = PatchedWorld.calculateAndScaleRectToMatchWidthInRect(rootPatch.getIntrinsicWidth(), this.getWidth(), this.patchedWorld.getWorldBottomPatch(), this.worldBounds);
                    return;
            }
        }

    }

    /**
     * Returns null when no world drawable has been set.
     */
    public Bitmap renderBitmapScaled(float scale) {
        return this.patchedWorldDrawable != null ? this.patchedWorldDrawable.renderToBitmap(scale) : null;
    }

    public Bitmap renderBitmapSized(int width, int height) {
        return this.patchedWorldDrawable != null ? this.patchedWorldDrawable.renderToBitmap(width, height) : null;
    }

    public PatchedWorldDrawable getPatchedWorldDrawable() {
        return this.patchedWorldDrawable;
    }

    public PatchedWorld getPatchedWorld() {
        return this.patchedWorld;
    }

    public SparseArray<PatchView> getPatchViews() {
        return this.patchViews;
    }

    /**
     * Returns the previous world, or null when the same instance is passed again. It loads the new
     * world's bitmaps, replaces the drawable and silently clears the check, but does not rebuild
     * views; resizeWorld does that.
     */
    public PatchedWorld swapPatchedWorld(PatchedWorld swap) {
        PatchedWorld old = null;
        if (this.patchedWorld != swap) {
            old = this.patchedWorld;
            this.patchedWorld = swap;
            if (this.patchedWorld != null) {
                this.patchedWorld.loadAndChildPatchManagedBitmapAndDrawables(this.getContext());
            }

            PatchedWorldDrawable pwd = null;
            if (this.patchedWorld != null) {
                pwd = new PatchedWorldDrawable(swap);
            }

            this.setPatchedWorldDrawable(pwd);
            this.setCheckedIndexAndNotify(-1, false);
        }

        return old;
    }

    public void setPatchedWorldDrawable(PatchedWorldDrawable patchedWorldDrawable) {
        if (this.patchedWorldDrawable != patchedWorldDrawable) {
            this.patchedWorldDrawable = patchedWorldDrawable;
        }
    }

    @Override
    public void invalidate() {
        super.invalidate();
        if (this.worldMaskView != null) {
            this.worldMaskView.invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.patchedWorldDrawable != null) {
            // in the view's size: drawn in software, the canvas is the whole window's
            this.patchedWorldDrawable.drawWorld(canvas, false, this.getWidth(), this.getHeight());
        }
    }

    public void setPhotoPatchConfined(boolean confined) {
        this.photoConfined = confined;
    }

    public boolean isWorldScrollableOnYAxis() {
        return this.scrollableOnYAxis;
    }

    public void setWorldScrollableOnYAxis(boolean scrollableOnAxis) {
        this.scrollableOnYAxis = scrollableOnAxis;
    }

    /**
     * Steals the gesture only in scrollable mode while no poster is selected. During a long-press
     * drag it always intercepts; otherwise ScrollView decides.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!this.hasSelectedPoster() && this.scrollableOnYAxis) {
            return this.longPressActive || super.onInterceptTouchEvent(ev);
        } else {
            return false;
        }
    }

    /**
     * Walks the views by position, so views with any layer key are found.
     */
    public boolean hasSelectedPoster() {
        for(int i =0; i<patchViews.size(); i++){
            PatchView patchView = patchViews.valueAt(i);
            if(patchView.getPatch() instanceof PosterPhotoPatch && patchView.isSelected()){
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first patch view whose translate gesture handler claims the event, in patchViews
     * order.
     */
    private PatchView findViewAcceptingEvent(MotionEvent e) {
        for (int i = 0; i < this.patchViews.size(); ++i) {
            PatchView view = this.patchViews.valueAt(i);
            if (view != null && view.isTouchedByTranslator(e, TranslateGestureHandler.class)) {
                return view;
            }
        }
        return null;
    }

    /**
     * Runs before children see the event. It updates drag bookkeeping, then always forwards to
     * ScrollView. Without a content layout it behaves as a plain ScrollView.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (this.contentLayout == null) {
            return super.dispatchTouchEvent(e);
        } else {

            boolean actionDown = e.getActionMasked() == MotionEvent.ACTION_DOWN;
            boolean actionUpOrCancel = e.getActionMasked() == MotionEvent.ACTION_CANCEL || e.getActionMasked() == MotionEvent.ACTION_UP;

            if (actionUpOrCancel) {
                this.touchedPatchView = null;
                if (this.scrollableOnYAxis) {
                    this.canScrollUp = true;
                    this.canScrollDown = true;
                    this.zoomIn();
                    // finishLongPress is delayed 50 ms so onTouchEvent can record releaseY first
                    // for the same release.
                    this.postDelayed(this::finishLongPress, 50L);
                }

            }

            // Outside a press in fixed mode, any drag in progress is dropped unless swapping is
            // enabled and some patch's translate handler claims the event.
            if (!actionDown && !this.scrollableOnYAxis && (!this.supportSwap || this.findViewAcceptingEvent(e) == null)) {
                if (this.hoveredView != null) {
                    this.hoveredView.setInvadedIndicator(false);
                }

                if (this.dragImageView != null) {
                    this.releaseDragView();
                }
            } else {
                switch (e.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN: {
                        if (this.contentLayout.getChildCount() == 0)
                            break;
                        this.lastTouchX = e.getX();
                        this.lastTouchY = e.getY();
                        this.touchWorldX = this.lastTouchX;
                        // Converts to content Y: touchY 300 with scrollY 200 at zoomScale 0.5
                        // gives (300 + 200) / 0.5 = 1000.
                        this.touchWorldY = (this.lastTouchY + (float) this.getScrollY()) / zoomScale;
                        this.contentHeight = (float) this.contentLayout.getHeight();
                        this.maxScrollY = (int) (this.contentHeight - (float) this.getHeight());
                        if (this.photoConfined) {
                            this.pressedIndex = this.findPosterIndexAt(this.touchWorldX, this.touchWorldY);
                            if (this.pressedIndex != -1) {
                                this.draggedView = this.getPatchViewAt(this.pressedIndex);
                                // The drag image starts at the pressed poster's cached top-left.
                                RectF bounds = this.patchBounds.valueAt(this.pressedIndex);
                                if (bounds != null) {
                                    this.dragX = bounds.left;
                                    this.dragY = bounds.top;
                                }
                            }
                        }
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        float mx = e.getX();
                        this.touchY = e.getY();
                        float dx = mx - this.lastTouchX;
                        float dy = this.touchY - this.lastTouchY;
                        this.lastTouchX = mx;
                        this.lastTouchY = this.touchY;
                        this.touchWorldX += dx;
                        // Only the vertical delta is divided by zoomScale; horizontal movement
                        // stays in screen pixels.
                        this.touchWorldY += dy / zoomScale;
                        this.dragX += dx;
                        this.dragY += dy / zoomScale;
                        // Fixed mode only: the drag image is created hidden on the first move and
                        // shown once the finger reaches another poster.
                        if (!this.scrollableOnYAxis && this.photoConfined && this.draggedView != null) {
                            this.showDragImage(false);
                            this.updateDragImagePosition();
                            this.updateHoverTarget();
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        // Releasing during the zoom-out animation cancels it and restores full
                        // size at once.
                        if (this.zoomOutAnimator != null && this.zoomOutAnimator.isRunning()) {
                            this.zoomOutAnimator.cancel();
                            this.zoomIn();
                            this.finishLongPress();
                        }

                        if (!this.scrollableOnYAxis && this.photoConfined) {
                            // Swaps with the poster under the finger before the dragged view is
                            // put back.
                            this.finishDragSwap();
                            if (this.hoveredView != null) {
                                this.hoveredView.setInvadedIndicator(false);
                            }

                            this.releaseDragView();
                        }
                        break;
                    }
                    default:
                        break;
                }
            }

            // Forwards the event to the listener only while the owning child reports an active
            // content gesture.
            if (this.worldAwareComponent != null && this.touchedPatchView != null && this.touchedPatchView.isContentGestureActive()) {
                this.worldAwareComponent.onPatchViewTouched(this.touchedPatchView, e);
            }

            return super.dispatchTouchEvent(e);
        }
    }

    private void setCheckedId(int checkedId) {
        this.setCheckedIndexAndNotify(checkedId, true);
    }

    /**
     * Feeds the gesture detector first so single taps are seen even when the event is consumed
     * below.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.gestureDetector != null) {
            this.gestureDetector.onTouchEvent(event);
        }

        if (this.longPressActive) {
            switch (event.getActionMasked()) {
                // The raw values are MotionEvent.ACTION_UP (1), ACTION_CANCEL (3) and ACTION_MOVE
                // (2).
                case 1:
                case 3:
                    this.releaseY = event.getY();
                    this.finishLongPress();
                    break;
                case 2:
                    if (this.longPressActive) {
                        this.updateDragAndScroll();
                    }
            }

            // Consumed while the long press is active, so ScrollView does not also scroll.
            return true;
        } else {
            if (event.getActionMasked() == MotionEvent.ACTION_CANCEL || event.getActionMasked() == MotionEvent.ACTION_UP) {
                // Outside a long press, a release drops any drag image without moving the dragged
                // view back.
                this.releaseDraggedViewQuietly();
            }

            return super.onTouchEvent(event);
        }
    }

    /**
     * Creates the drag image on first call and moves it to dragX, dragY. backward true makes it
     * visible immediately, as in a long press; false keeps it hidden until updateHoverTarget shows
     * it.
     */
    private void showDragImage(boolean backward) {
        if (this.dragImageView == null) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(this.draggedView.getWidth(), this.draggedView.getHeight());
            this.dragImageView = new ImageView(this.getContext());
            this.contentLayout.addView(this.dragImageView, params);
            this.dragImageView.setVisibility(backward ? View.VISIBLE : View.INVISIBLE);
        }

        this.dragImageView.setAlpha(0.5f);
        // The dragged patch must be an ImagePatch for this cast.
        this.dragImageView.setImageBitmap(((ImagePatch) this.draggedView.getPatch()).getImage());
        this.dragImageView.setX(this.dragX);
        this.dragImageView.setY(this.dragY);
        this.dragCenter.set(this.dragImageView.getX() + (float) (this.dragImageView.getWidth() / 2), this.dragImageView.getY() + (float) (this.dragImageView.getHeight() / 2));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldWidth, int oldHeight) {
        super.onSizeChanged(w, h, oldWidth, oldHeight);
        // The first sizing, from 0×0, forces a scroll to the top; later size changes rebuild at
        // full scale without forcing it.
        if (w != oldWidth || h != oldHeight) {
            this.resetZoom(oldWidth == 0 && oldHeight == 0);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        PatchedWorldView.SavedState savedState = new PatchedWorldView.SavedState(parcelable);
        savedState.checkedId = this.checkedId;
        return savedState;
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // While zoomed, scroll positions beyond half the content height are ignored, limiting how
        // far the smaller content scrolls.
        if (this.zoomScale != 1.0F) {
            if (this.contentLayout == null || scrollY <= this.contentLayout.getHeight() / 2) {
                super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
            }
        } else {
            super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        }

    }

    /**
     * Returns the position of the topmost poster containing the point, judged by child order in
     * the content layout, or -1. Edges do not count: with a rectangle from 100 to 400 in y, y =
     * 100 misses and y = 101 hits.
     */
    private int findPosterIndexAt(float x, float y) {
        int index = -1;
        if (this.contentLayout != null && this.patchViews.size() != 0) {
            int highestLayer = -1;

            for (int i = 0; i < this.patchViews.size(); ++i) {
                boolean overPoster = false;
                PatchView view = this.patchViews.valueAt(i);
                if (view.getPatch() instanceof PosterPhotoPatch) {
                    RectF bounds = this.patchBounds.valueAt(i);
                    // When scrolling on Y only the vertical position decides the hit
                    if (this.scrollableOnYAxis && y > bounds.top && y < bounds.bottom || !this.scrollableOnYAxis && x > bounds.left && x < bounds.right && y > bounds.top && y < bounds.bottom) {
                        overPoster = true;
                    }

                    if (overPoster) {
                        int layer = this.contentLayout.indexOfChild(view);
                        if (index == -1 || highestLayer < layer) {
                            highestLayer = layer;
                            index = i;
                        }
                    }
                }
            }

            return index;
        } else {
            return index;
        }
    }

    /**
     * Restores the no-drag state and full zoom; resizeWorld calls it before recomputing the world
     * scale.
     */
    private void resetDragState() {
        this.hoveredView = null;
        this.draggedView = null;
        this.hoverIndex = -1;
        this.pressedIndex = -1;
        this.lastTouchY = 0.0F;
        this.lastTouchX = 0.0F;
        this.touchWorldY = 0.0F;
        this.touchWorldX = 0.0F;
        this.scaling = false;
        this.zoomScale = 1.0F;
    }

    /**
     * Keeps dragCenter in step with the image; the centre uses integer halves of its size.
     */
    private void updateDragImagePosition() {
        if (this.dragImageView != null) {
            this.dragImageView.setX(this.dragX);
            this.dragImageView.setY(this.dragY);
            this.dragCenter.set(this.dragImageView.getX() + (float) (this.dragImageView.getWidth() / 2), this.dragImageView.getY() + (float) (this.dragImageView.getHeight() / 2));
        }

    }

    /**
     * Once the finger leaves the pressed poster, the real view is hidden and the drag image shown.
     * The poster under the finger, if any, is marked invaded and the previous mark is removed.
     * Back over the pressed poster, the last hovered mark is cleared.
     */
    private void updateHoverTarget() {
        PatchView lastHovered = this.hoveredView;
        this.hoverIndex = this.findPosterIndexAt(this.touchWorldX, this.touchWorldY);
        if (this.hoverIndex != this.pressedIndex) {
            this.dragImageView.setVisibility(View.VISIBLE);
            this.draggedView.setVisibility(View.INVISIBLE);
            this.draggedView.setDragging(true);
            this.hoveredView = this.getPatchViewAt(this.hoverIndex);
            if (this.hoveredView != null) {
                this.hoveredView.setInvadedIndicator(true);
            }

            if (lastHovered != this.hoveredView && lastHovered != null) {
                lastHovered.setInvadedIndicator(false);
            }

            if (this.worldMaskView != null) {
                this.worldMaskView.invalidate();
            }
        } else if (lastHovered != null) {
            lastHovered.setInvadedIndicator(false);
            if (this.worldMaskView != null) {
                this.worldMaskView.invalidate();
            }
        }

    }

    /**
     * Each call schedules the next auto-scroll tick in 15 ms. Since the runnable calls back into
     * this method, ticks repeat until finishLongPress removes them.
     */
    private void updateDragAndScroll() {
        this.updateDragImagePosition();
        this.animateSwapIfCrossed();
        if (this.scrollableOnYAxis) {
            this.handler.postDelayed(this.autoScrollRunnable, 15L);
        }

    }

    /**
     * Runs on release in fixed mode: final image position, then the model swap.
     */
    private void finishDragSwap() {
        this.updateDragImagePosition();
        this.swapDraggedWithHover();
    }

    /**
     * Swaps the two posters' exchangeable content in the model when the finger ends on a different
     * poster. Both views then reset to their bounds, and the check is cleared. Otherwise the
     * poster under the finger only loses its invaded mark.
     */
    private void swapDraggedWithHover() {
        this.hoverIndex = this.findPosterIndexAt(this.touchWorldX, this.touchWorldY);
        PatchView anchorView;
        if (this.hoverIndex != this.pressedIndex && this.pressedIndex != -1 && this.hoverIndex != -1 && this.draggedView != null) {
            anchorView = this.getPatchViewAt(this.hoverIndex);
            if (anchorView != null) {
                ((PosterPhotoPatch) this.draggedView.getPatch()).swapExchangeable((PosterPhotoPatch) anchorView.getPatch());
                this.draggedView.resetToBound();
                anchorView.resetToBound();
                this.clearChecked();
                this.invalidate();
            }
        } else {
            anchorView = this.getPatchViewAt(this.hoverIndex);
            if (anchorView != null) {
                anchorView.setInvadedIndicator(false);
                anchorView.invalidate();
            }

        }
    }

    private void releaseDragView() {
        this.releaseDraggedView();
    }

    /**
     * Package-private end of a long-press drag. It reopens both scroll directions, stops
     * auto-scroll and restores the dragged view before longPressActive is cleared, because the
     * restore reads that flag.
     */
    final void finishLongPress() {
        this.canScrollUp = true;
        this.canScrollDown = true;
        this.handler.removeCallbacks(this.autoScrollRunnable);
        this.releaseDraggedViewAndRestore();
        this.longPressActive = false;
    }

    /**
     * Thresholds are fractions of view height: for 1500 pixels, the drag zones sit at 500 and 1000
     * and the fast zones at 300 and 1200. The real view is hidden and the drag image shown at
     * once.
     */
    private void beginLongPressDrag() {
        if (this.draggedView != null) {
            this.longPressActive = true;
            int scrollMaxY = this.getHeight();
            this.scrollDownThreshold = scrollMaxY / 3;
            this.scrollUpThreshold = scrollMaxY / 3 * 2;
            this.scrollDownZone = scrollMaxY / 5;
            this.scrollUpZone = scrollMaxY / 5 * 4;
            this.draggedView.setVisibility(View.INVISIBLE);
            this.showDragImage(true);
        }
    }

    /**
     * Runs when not at full size or while a zoom animation is running. The animator set is built
     * once per content layout and restarted on later calls.
     */
    final void zoomIn() {
        if (this.zoomScale != 1.0F || this.scaling) {
            if (this.zoomInAnimator == null) {
                this.zoomInAnimator = new AnimatorSet();
                ObjectAnimator xZoom = ObjectAnimator.ofFloat(this, "scaleX", new float[]{1.0F}).setDuration(500L);
                ObjectAnimator yZoom = ObjectAnimator.ofFloat(this.contentLayout, "scaleY", new float[]{1.0F}).setDuration(500L);
                this.zoomInAnimator.playTogether(new Animator[]{xZoom, yZoom});
                this.zoomInAnimator.addListener(new Animator.AnimatorListener() {
                    // Identifies the content layout the animation was started on
                    int contentHash = -1;

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // zoomScale returns to 1 only if the content layout was not replaced
                        // during the animation; scaling is cleared either way.
                        if (PatchedWorldView.this.contentLayout != null && PatchedWorldView.this.contentLayout.hashCode() == this.contentHash) {
                            PatchedWorldView.this.zoomScale = 1.0F;
                        }

                        PatchedWorldView.this.scaling = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        PatchedWorldView.this.scaling = true;
                        this.contentHash = PatchedWorldView.this.contentLayout.hashCode();
                    }
                });
            }

            this.zoomInAnimator.start();
            if (this.worldAwareComponent != null) {
                this.worldAwareComponent.onZoomIn(this);
            }

        }
    }

    /**
     * Puts the dragged view back at its cached bounds and removes the drag image. It requires
     * contentLayout to be non-null.
     */
    private void releaseDraggedView() {
        if (this.draggedView != null) {
            this.draggedView.setVisibility(View.VISIBLE);
            this.draggedView.setDragging(false);
            if (this.pressedIndex != -1) {
                this.draggedView.setX(this.patchBounds.valueAt(this.pressedIndex).left);
                this.draggedView.setY(this.patchBounds.valueAt(this.pressedIndex).top);
            }
        }

        this.contentLayout.removeView(this.dragImageView);
        this.dragImageView = null;
        this.draggedView = null;
        this.hoveredView = null;
        if (this.worldMaskView != null) {
            this.worldMaskView.invalidate();
        }

    }

    /**
     * Like releaseDraggedView, but also syncs the view's bound back to the world. The live-swapped
     * bounds therefore become the patch's position.
     */
    private void releaseDraggedViewAndRestore() {
        if (this.draggedView != null) {
            this.draggedView.setVisibility(View.VISIBLE);
            this.draggedView.setDragging(false);
            if (this.pressedIndex != -1) {
                this.draggedView.setX(this.patchBounds.valueAt(this.pressedIndex).left);
                this.draggedView.setY(this.patchBounds.valueAt(this.pressedIndex).top);
                this.draggedView.syncBoundToWorld();
            }
        }

        this.contentLayout.removeView(this.dragImageView);
        this.dragImageView = null;
        this.draggedView = null;
        this.hoveredView = null;
        // Scrolls so the released content point sits under the finger: touchWorldY 1200 and
        // releaseY 400 give scrollY 800.
        if (this.longPressActive) {
            this.contentLayout.setPivotX((float) (this.getWidth() / 2));
            this.contentLayout.setPivotY(this.touchWorldY);
            this.scrollTo(0, (int) (this.touchWorldY - this.releaseY));
        }

    }

    /**
     * Only unhides the dragged view and removes the image; position and mask are left as they are.
     */
    private void releaseDraggedViewQuietly() {
        if (this.draggedView != null) {
            this.draggedView.setVisibility(View.VISIBLE);
            this.draggedView.setDragging(false);
        }

        this.contentLayout.removeView(this.dragImageView);
        this.dragImageView = null;
        this.draggedView = null;
        this.hoveredView = null;
    }

    /**
     * Already at 0.5 with no animation running, a long press starts the drag directly. Otherwise
     * the content is pivoted at the finger and animated to half size, and the drag starts when the
     * animation starts.
     */
    private void zoomOut(final boolean isLongPress) {
        if (this.zoomScale == 0.5F && !this.scaling) {
            if (isLongPress) {
                this.beginLongPressDrag();
            }
        } else {
            this.contentLayout.setPivotX((float) (this.getWidth() / 2));
            this.contentLayout.setPivotY(this.touchWorldY);
            if (!isLongPress) {
                // A zoom-out that is not from a long press also scrolls down by a quarter of the
                // view height.
                this.scrollTo(0, this.getHeight() / 4);
            }

            // Built once per content layout; clearContent drops it so the next build targets the
            // new layout.
            if (this.zoomOutAnimator == null) {
                this.zoomOutAnimator = new AnimatorSet();
                ObjectAnimator xZoom = ObjectAnimator.ofFloat(this, "scaleX", new float[]{0.5F}).setDuration(500L);
                ObjectAnimator yZoom = ObjectAnimator.ofFloat(this.contentLayout, "scaleY", new float[]{0.5F}).setDuration(500L);
                this.zoomOutAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        PatchedWorldView.this.zoomScale = 0.5F;
                        PatchedWorldView.this.scaling = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        if (isLongPress) {
                            PatchedWorldView.this.beginLongPressDrag();
                        }

                        PatchedWorldView.this.scaling = true;
                    }
                });
                this.zoomOutAnimator.playTogether(new Animator[]{xZoom, yZoom});
            }

            this.zoomOutAnimator.start();
            if (this.worldAwareComponent != null) {
                this.worldAwareComponent.onZoomOut(this);
            }

        }
    }

    /**
     * Live swap during a long-press drag. hoverIndex keeps its last value when the finger is over
     * no poster. The swap waits until the finger has crossed far enough into the neighbour, so the
     * new bounds already contain the finger and the next call finds no crossing.
     */
    private void animateSwapIfCrossed() {
        int index = this.findPosterIndexAt(this.touchWorldX, this.touchWorldY);
        if (index != -1) {
            this.hoverIndex = index;
        }

        if (this.hoverIndex != this.pressedIndex && this.pressedIndex != -1 && this.hoverIndex != -1) {
            PatchView referenceView = this.getPatchViewAt(this.hoverIndex);
            int pressedIndex = this.pressedIndex;
            int hoverIndex = this.hoverIndex;
            RectF pb = this.patchBounds.valueAt(pressedIndex);
            RectF hb = this.patchBounds.valueAt(hoverIndex);
            if (pb != null && hb != null) {
                // Type 1 means the pressed poster starts above the hovered one (dragging down);
                // type 0 means it starts below.
                int type = pb.top < hb.top ? 1 : 0;
                // Example: pressed 0–300 and hovered 300–800 give type 1, which swaps once
                // touchWorldY reaches 0 + 500. Bounds become 500–800 for pressed and 0–500 for
                // hovered, so the finger at 500 is now inside the pressed poster.
                if (type != 1 || this.touchWorldY >= pb.top + hb.height()) {
                    if (type != 0 || this.touchWorldY <= hb.top + pb.height()) {
                        this.swapBounds(pressedIndex, hoverIndex, type);
                        this.animateSwap(pressedIndex, hoverIndex, type);
                        if (referenceView != null) {
                            referenceView.animate().x(this.patchBounds.valueAt(hoverIndex).left).y(this.patchBounds.valueAt(hoverIndex).top).setDuration(400L);
                            this.hoveredView = this.getPatchViewAt(this.hoverIndex);
                        }

                        if (this.draggedView != null) {
                            this.draggedView.animate().x(this.patchBounds.valueAt(pressedIndex).left).y(this.patchBounds.valueAt(pressedIndex).top).setDuration(400L);
                        }
                    }
                }
            }
        }
    }

    // Moves the patches anchored to the two swapped posters along with them
    private void animateSwap(int a, int b, @IntRange(from = 0L,to= 3L) int type) {
        // The argument a is the pressed poster's position and b the hovered one's; their bounds
        // have already been swapped by swapBounds.
        RectF boundA = this.patchBounds.valueAt(a);
        RectF boundB = this.patchBounds.valueAt(b);
        // The size difference moves anchored patches: heights 300 and 500 give dy = -200, which
        // type 1 flips to 200.
        float dy = boundA.height() - boundB.height();
        float dx = boundA.width() - boundB.width();
        List connectA = this.anchorMap.get(a);
        List connectB = this.anchorMap.get(b);
        // Patches anchored to one poster now record the other poster as their anchor.
        if (connectA != null) {
            Iterator iterator = connectA.iterator();

            while (iterator.hasNext()) {
                Integer thisIndex = (Integer) iterator.next();
                this.anchorIndexes[thisIndex] = b;
            }
        }

        if (connectB != null) {
            Iterator iterator = connectB.iterator();

            while (iterator.hasNext()) {
                Integer thisIndex = (Integer) iterator.next();
                this.anchorIndexes[thisIndex] = a;
            }
        }

        // Type 1 moves the hovered poster's attachments vertically; type 0 moves the pressed
        // poster's.
        List connectChange;
        List connectKeep;
        if (type == 1) {
            dy = -dy;
            dx = -dx;
            connectChange = connectB;
            connectKeep = connectA;
        } else {
            connectChange = connectA;
            connectKeep = connectB;
        }

        float leftChange;
        if (connectChange != null) {
            Iterator iterator = connectChange.iterator();

            while (iterator.hasNext()) {
                Integer thisIndex = (Integer) iterator.next();
                PatchView view = this.patchViews.valueAt(thisIndex);
                boolean leftAligned = false;
                VisualPatch posterBuilder = view.getPatch();
                // Head or footing image patches never move; anchor types 1 and 3 also shift by the
                // width difference.
                if (!(posterBuilder instanceof ImagePatch) || !((ImagePatch) posterBuilder).isHeadOrFooting()) {
                    if (posterBuilder.getAnchorType() == 1 || posterBuilder.getAnchorType() == 3) {
                        leftAligned = true;
                    }

                    RectF bounds = this.patchBounds.valueAt(thisIndex);
                    leftChange = leftAligned ? dx : 0.0F;
                    bounds.offset(leftChange, dy);
                    view.animate().x(bounds.left).y(bounds.top).setDuration(400L);
                }
            }
        }

        // The other poster's attachments only shift horizontally, and only for anchor types 1 and
        // 3.
        if (connectKeep != null) {
            Iterator iterator = connectKeep.iterator();

            while (iterator.hasNext()) {
                Integer thisIndex = (Integer) iterator.next();
                PatchView view = this.patchViews.valueAt(thisIndex);
                boolean alignRight = false;
                VisualPatch posterBuilder = view.getPatch();
                if (!(posterBuilder instanceof ImagePatch) || !((ImagePatch) posterBuilder).isHeadOrFooting()) {
                    if (posterBuilder.getAnchorType() == 1 || posterBuilder.getAnchorType() == 3) {
                        alignRight = true;
                    }

                    RectF bounds = this.patchBounds.valueAt(thisIndex);
                    leftChange = alignRight ? dx : 0.0F;
                    bounds.offset(leftChange, 0.0F);
                    view.animate().x(bounds.left).y(bounds.top).setDuration(400L);
                }
            }
        }

        // The anchor lists follow their posters, so a later swap starts from the new arrangement.
        this.anchorMap.put(a, connectB);
        this.anchorMap.put(b, connectA);
    }

    /**
     * Exchanges two rectangles while keeping each rectangle's own size. Type 0 puts A at B's top
     * and ends B at A's old bottom; type 1 is the mirror. Types 2 and 3 are the horizontal
     * versions using the right edges. The only caller passes 0 or 1.
     */
    private void swapBounds(int indexA, int indexB, @IntRange(from = 0L,to= 3L) int type) {

        RectF boundA = this.patchBounds.valueAt(indexA);
        RectF boundB = this.patchBounds.valueAt(indexB);
        float leftA = boundA.left;
        float topA = boundA.top;
        float rightA = boundA.right;
        float bottomA = boundA.bottom;
        float leftB = boundB.left;
        float topB = boundB.top;
        float rightB = boundB.right;
        float bottomB = boundB.bottom;
        switch (type) {
            case 0:
                boundA.set(leftB, topB, boundA.width() + leftB, boundA.height() + topB);
                boundB.set(leftA, bottomA - boundB.height(), boundB.width() + leftA, bottomA);
                break;
            case 1:
                boundA.set(leftB, bottomB - boundA.height(), boundA.width() + leftB, bottomB);
                boundB.set(leftA, topA, boundB.width() + leftA, boundB.height() + topA);
                break;
            case 2:
                boundA.set(leftB, topB, boundA.width() + leftB, boundA.height() + topB);
                boundB.set(rightA - boundB.width(), topA, rightA, boundB.height() + topA);
                break;
            case 3:
                boundA.set(rightB - boundA.width(), topB, rightB, boundA.height() + topB);
                boundB.set(leftA, topA, boundB.width() + leftA, boundB.height() + topA);
        }

    }

    /**
     * Takes a position, not a key: position -1 gives null, and any other position returns the view
     * stored there.
     */
    public PatchView getPatchViewAt(int patchIndex) {
        if (patchIndex == -1) {
            return null;
        } else {
            int index = this.patchViews.keyAt(patchIndex);
            return this.patchViews.get(index);
        }
    }

    public int getCheckedId() {
        return this.checkedId;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.onCheckedChangeListener = listener;
    }

    /**
     * Despite the name, the argument is a view id, the same one used by checkedId.
     */
    public void setCheckedIndex(int index) {
        this.updateChecked(index, true);
    }

    public int getPhotoAmount() {
        return this.photoAmount;
    }

    public void setPhotoAmount(int photoAmount) {
        this.photoAmount = photoAmount;
    }

    public void setExpressionAmount(int amount) {
        this.expressionAmount = amount;
    }

    public int getExpressionAmount() {
        return this.expressionAmount;
    }

    public void setUseWorldMaskView(boolean useWorldMaskView) {
        this.useWorldMask = useWorldMaskView;
    }

    public void setSupportSwapPatchPhoto(boolean supportSwap) {
        this.supportSwap = supportSwap;
    }

    /**
     * Reloads and restarts the entry animation on every edit button.
     */
    public void playEditAnimations() {
        Iterator iterator = this.editButtons.iterator();

        while (iterator.hasNext()) {
            ImageView aEditButton = (ImageView) iterator.next();
            Animation animation = AnimationUtils.loadAnimation(this.getContext(), R.anim.anim_in);
            animation.setFillAfter(true);
            aEditButton.startAnimation(animation);
        }

    }

    public void setTextEditOnClickListener(TextPatchPredicate listener) {
        this.textEditListener = listener;
    }

    /**
     * Accepted only for a direct child of the content layout; other views are ignored.
     */
    public void setTouchOriginalOwner(PatchView patchView) {
        if (this.contentLayout != null && this.contentLayout.indexOfChild(patchView) != -1) {
            this.touchOwner = patchView;
        }

    }

    /**
     * Matches the poster's patch index, not its position in patchViews.
     */
    @Nullable
    public PatchView getPosterViewByIndex(int index) {
        for (int i = 0; i < this.patchViews.size(); ++i) {
            PatchView view = this.patchViews.valueAt(i);
            VisualPatch patch = view.getPatch();
            if (patch instanceof PosterPhotoPatch) {
                if (((PosterPhotoPatch) patch).getPatchIndex() == index) {
                    return view;
                }
            }
        }

        return null;
    }

    /**
     * Returns the first view, in patchViews order, that reports an ongoing interaction.
     */
    private PatchView getPatchViewConsumingTouch() {

        for(int i=0; i< patchViews.size(); i++){
            PatchView patchView = patchViews.valueAt(i);
            if(patchView.isInteracting()){
                return patchView;
            }
        }
        return null;

    }

    public void setWorldAwareComponent(PatchedWorldListener component) {
        this.worldAwareComponent = component;
    }

    /**
     * Lays the given views out again from their patches, then redraws the world and mask.
     */
    @Override
    public void relayoutPatchViews(PatchView... views) {
        if (views != null) {
            for (PatchView view : views) {
                this.layoutPatchView(view);
            }
        }

        this.invalidate();
    }

    /**
     * Reorders only the model's layer list; the view hierarchy keeps its order until the content
     * is rebuilt.
     */
    @Override
    public void bringPatchViewToFront(PatchView patchView) {
        if (this.patchedWorld != null) {
            this.patchedWorld.bringLayeredPatchToFront(patchView.getPatch());
        }

    }

    /**
     * Finds another poster view under the event, skipping the caller and any view that has handed
     * the gesture to a child.
     */
    @Override
    public PatchView findPosterViewUnder(PatchView redundance, MotionEvent e) {
        synchronized (this) {
            for (int i = 0; i < this.patchViews.size(); ++i) {
                PatchView view = this.patchViews.valueAt(i);
                boolean comsiderable = view.getPatch() instanceof PosterPhotoPatch;
                if (comsiderable && view != redundance && !view.isDispatchedToChild()) {
                    if (view.isEventInsideViewQuad(e)) {
                        return view;
                    }
                }
            }

            return null;
        }
    }

    @Override
    public boolean collectPatchViews(@NonNull List<PatchView> container, @NonNull VisualPatchFilter... filters) {
        boolean matched = false;

        for (int i = 0; i < this.patchViews.size(); ++i) {
            PatchView view = this.patchViews.valueAt(i);
            VisualPatch patch = view.getPatch();
            boolean satisfy = true;

            for (VisualPatchFilter filter : filters) {
                if (!filter.accepts(patch)) {
                    satisfy = false;
                    break;
                }
            }

            if (satisfy) {
                container.add(view);
                matched = true;
            }
        }

        return matched;
    }

    @Override
    public boolean requestTouchOwnership(PatchView child, MotionEvent e) {
        synchronized (this) {
            PatchView prev = this.getPatchViewConsumingTouch();
            if (prev != null && prev != child) {
                return false;
            } else {
                this.touchedPatchView = child;
                return true;
            }
        }
    }
}
