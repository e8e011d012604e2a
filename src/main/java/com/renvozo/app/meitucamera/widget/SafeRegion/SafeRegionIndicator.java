/*
 * Overlay that slides a top panel down and a bottom panel up when tracked content enters the
 * danger strips along the edges. It posts a SafeRegionEvent on EventBus as each panel starts to
 * show or hide. setState turns a state value into a show or hide request for each panel.
 * scheduleTopPanel and scheduleBottomPanel debounce those requests and post one reusable Runnable
 * per panel to a main-thread Handler after 200 ms. A running task cancels the opposite animator
 * and starts the matching one, guarded by topShown and bottomShown. onSizeChanged keeps the two
 * danger rectangles, which SafeRegionHelper reads, in step with the view size.
 */
package com.renvozo.app.meitucamera.widget.SafeRegion;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvozo.app.meitucamera.CameraResources;
import com.renvozo.library.util.display.DensityUtils;

import org.greenrobot.eventbus.EventBus;

public class SafeRegionIndicator extends RelativeLayout {
    //防抖间隔
    private static final long SAFE_REGION_TOGGLE_INTERVAL = 200l;

    /**
     * Bound to the main looper, so the panel tasks and their animators run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    // 1：安全，2：顶部危险，4：底部危险，6：上下都危险
    private int state = 1;
    private final Paint paint = new Paint();
    private final RectF topDangerousRegion = new RectF();
    private final RectF bottomDangerousRegion = new RectF();
    /**
     * Panel heights in pixels, 64 dp and 176 dp (192 and 528 px at density 3); they set the panel
     * sizes, their hidden offsets and the danger strips.
     */
    private final int topMenuHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, getResources().getDisplayMetrics());
    private final int bottomMenuHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 176, getResources().getDisplayMetrics());
    private View topMenu;
    private View bottomMenu;
    private TextView nameView;
    /**
     * Package-private so AvatarTarget can set the loaded avatar.
     */
    ImageView avatarView;
    private ValueAnimator topShowAnimator;
    private ValueAnimator topHideAnimator;
    private ValueAnimator bottomShowAnimator;
    private ValueAnimator bottomHideAnimator;

    /**
     * True from the moment a show starts until a hide animation ends; the tasks use these flags to
     * skip repeated animations and events.
     */
    private boolean topShown;
    private boolean bottomShown;

    /**
     * One Runnable per panel; each posted run reads visible when it executes, so it acts on the
     * latest accepted request rather than the one current at posting.
     */
    private final TopPanelTask topPanelTask = new TopPanelTask();
    /**
     * Times of the last accepted, debounced request for each panel, checked against the 200 ms
     * interval.
     */
    public long lastTopToggleTime;
    private long lastBottomToggleTime;
    private final BottomPanelTask bottomPanelTask = new BottomPanelTask();

    public SafeRegionIndicator(Context context) {
        this(context, null, 0);
    }

    public SafeRegionIndicator(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SafeRegionIndicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // ViewGroups skip onDraw by default; this turns drawing back on.
        setWillNotDraw(false);
        setupViews();
    }

    private void setupViews() {
        paint.setAntiAlias(true);
        paint.setColor(Color.RED);
        paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));
        paint.setStyle(Paint.Style.STROKE);

        // Inflated with this as parent but not attached, so it gets RelativeLayout params that can
        // be cast and adjusted after addView.
        topMenu = LayoutInflater.from(getContext()).inflate(CameraResources.LayoutIds.meitu_camera__safe_region_top_menu, this, false);
        // Starts one panel height above the top edge, i.e. hidden; the show animator brings the
        // offset to 0.
        topMenu.setTranslationY(-topMenuHeight);
        addView(topMenu);
        RelativeLayout.LayoutParams topMenuLayoutParams = (RelativeLayout.LayoutParams) topMenu.getLayoutParams();
        // Panel width is the screen width, not this view's width.
        topMenuLayoutParams.width = DensityUtils.getScreenWidth();
        topMenuLayoutParams.height = topMenuHeight;
        topMenuLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        topMenu.setLayoutParams(topMenuLayoutParams);


        bottomMenu = LayoutInflater.from(getContext()).inflate(CameraResources.LayoutIds.meitu_camera__safe_region_bottom_menu, this, false);
        // Starts one panel height below the bottom edge, i.e. hidden.
        bottomMenu.setTranslationY(bottomMenuHeight);
        nameView = (TextView) bottomMenu.findViewById(CameraResources.IdIds.tvName);
        avatarView = (ImageView) bottomMenu.findViewById(CameraResources.IdIds.ivAvatar);
        addView(bottomMenu);

        RelativeLayout.LayoutParams bottomMenuLayoutParams = (RelativeLayout.LayoutParams) bottomMenu.getLayoutParams();
        bottomMenuLayoutParams.width = DensityUtils.getScreenWidth();
        bottomMenuLayoutParams.height = bottomMenuHeight;
        bottomMenuLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomMenu.setLayoutParams(bottomMenuLayoutParams);
    }

    private void scheduleTopPanel(int source, boolean visible) {
        // 来源为2时不做防抖判断
        if (source == 2) {
            topPanelTask.visible = visible;
            handler.postDelayed(topPanelTask, 200);
            return;
        }
        // A flip within 200 ms of the last accepted request removes the pending run and is itself
        // dropped, so neither change happens: show at t=0 then hide at t=100 leaves the panel as
        // it was. visible keeps the earlier value, so repeating that value at t=150 is accepted.
        if (visible != topPanelTask.visible && System.currentTimeMillis() - lastTopToggleTime < SAFE_REGION_TOGGLE_INTERVAL) {
            handler.removeCallbacks(topPanelTask);
            return;
        }
        topPanelTask.visible = visible;
        // Repeated identical requests each post another run; these are harmless because the task
        // checks the shown flag and whether the animator is running.
        handler.postDelayed(topPanelTask, SAFE_REGION_TOGGLE_INTERVAL);
        lastTopToggleTime = System.currentTimeMillis();
    }

    private void scheduleBottomPanel(int source, boolean visible) {
        // 来源为2时不做防抖判断
        if (source == 2) {
            bottomPanelTask.visible = visible;
            handler.postDelayed(bottomPanelTask, 200);
            return;
        }
        // Same debounce as the top panel, with its own task and timestamp, so the two panels
        // change independently.
        if (visible != bottomPanelTask.visible && System.currentTimeMillis() - lastBottomToggleTime < SAFE_REGION_TOGGLE_INTERVAL) {
            handler.removeCallbacks(bottomPanelTask);
            return;
        }
        bottomPanelTask.visible = visible;
        handler.postDelayed(bottomPanelTask, SAFE_REGION_TOGGLE_INTERVAL);
        lastBottomToggleTime = System.currentTimeMillis();
    }

    public void setState(int source, int state) {
        // Stored even when outside 1, 2, 4 and 6; such values schedule nothing.
        this.state = state;
        switch (this.state) {
            case 6: // 上下都危险
                scheduleTopPanel(source, true);
                scheduleBottomPanel(source, true);
                break;
            case 2: // 顶部危险
                scheduleTopPanel(source, true);
                scheduleBottomPanel(source, false);
                break;
            case 4: // 底部危险
                scheduleTopPanel(source, false);
                scheduleBottomPanel(source, true);
                break;
            case 1: // 安全
                scheduleTopPanel(source, false);
                scheduleBottomPanel(source, false);
                break;
            default:
                break;
        }
    }

    public RectF getBottomDangerousRegionRectF() {
        return bottomDangerousRegion;
    }

    public int getState() {
        return state;
    }

    public RectF getTopDangerousRegionRectF() {
        return topDangerousRegion;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();


    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pending runs are dropped so that no animation starts after the view leaves the window.
        handler.removeCallbacks(topPanelTask);
        handler.removeCallbacks(bottomPanelTask);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The strips match the panels: the top band is 64 dp high and the bottom band 176 dp. At h
        // = 1920 and density 3, the top strip ends at 192 and the bottom strip starts at 1392.
        topDangerousRegion.left = 0;
        topDangerousRegion.top = 0;
        topDangerousRegion.right = w;
        topDangerousRegion.bottom = topMenuHeight;

        bottomDangerousRegion.left = 0;
        bottomDangerousRegion.top = h - bottomMenuHeight;
        bottomDangerousRegion.right = w;
        bottomDangerousRegion.bottom = h;

    }

    /**
     * 防抖用的显示/隐藏底部菜单条的runnable
     */
    private class BottomPanelTask implements Runnable {
        boolean visible;

        @Override
        public void run() {
            // Cancelling a running hide fires its end listener, which clears bottomShown, so the
            // guard below lets the show start.
            if (visible) {
                //显示bottom menu
                if (bottomHideAnimator != null) {
                    bottomHideAnimator.cancel();
                }
                if (bottomShowAnimator == null) {
                    // A factor from 1 to 0, times the panel height, moves the panel from below the
                    // edge to its laid-out place; the animator is created once and reused.
                    bottomShowAnimator = ValueAnimator.ofFloat(1, 0);
                    bottomShowAnimator.setDuration(200);
                    bottomShowAnimator.setInterpolator(new DecelerateInterpolator());
                    bottomShowAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float progress = (float) animation.getAnimatedValue();
                            bottomMenu.setTranslationY(progress * bottomMenuHeight);
                        }
                    });
                }
                // The event is posted before the slide; bottomShown is set here and only the hide
                // animator's end clears it.
                if (!bottomShowAnimator.isRunning() && !bottomShown) {
                    bottomShown = true;
                    SafeRegionEvent safeRegionEvent = new SafeRegionEvent();
                    safeRegionEvent.bottomShown = true;
                    EventBus.getDefault().post(safeRegionEvent);
                    bottomShowAnimator.start();
                }
            } else {
                //隐藏bottom menu
                if (bottomShowAnimator != null) {
                    bottomShowAnimator.cancel();
                }
                // The hide runs the factor from 0 to 1 and clears bottomShown only when it ends,
                // so during a hide the panel still counts as shown.
                if (bottomHideAnimator == null) {
                    bottomHideAnimator = ValueAnimator.ofFloat(0, 1);
                    bottomHideAnimator.setDuration(200);
                    bottomHideAnimator.setInterpolator(new DecelerateInterpolator());
                    bottomHideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float progress = (float) animation.getAnimatedValue();
                            bottomMenu.setTranslationY(progress * bottomMenuHeight);
                        }
                    });
                    bottomHideAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            bottomShown = false;
                        }
                    });
                }
                // The hidden event goes out as the hide starts; bottomShown stays true until the
                // end listener fires.
                if (!bottomHideAnimator.isRunning() && bottomShown) {
                    {
                        SafeRegionEvent safeRegionEvent = new SafeRegionEvent();
                        safeRegionEvent.bottomHidden = true;
                        EventBus.getDefault().post(safeRegionEvent);
                    }

                    bottomHideAnimator.start();

                }
            }
        }
    }

    /**
     * 防抖用的显示/隐藏顶部菜单条的runnable
     */
    private class TopPanelTask implements Runnable {
        boolean visible;

        @Override
        public void run() {
            // Mirrors the bottom show with a negative offset, sliding the panel down from above
            // the top edge.
            if (visible) {
                //显示top menu
                if (topHideAnimator != null) {
                    topHideAnimator.cancel();
                }
                if (topShowAnimator == null) {
                    topShowAnimator = ValueAnimator.ofFloat(1, 0);
                    topShowAnimator.setDuration(200);
                    topShowAnimator.setInterpolator(new DecelerateInterpolator());
                    topShowAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float progress = (float) animation.getAnimatedValue();
                            topMenu.setTranslationY(progress * (-topMenuHeight));
                        }
                    });
                    topShowAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                        }
                    });
                }
                // topShown is set as the show starts, so later show runs do nothing until a hide
                // has finished.
                if (!topShowAnimator.isRunning() && !topShown) {
                    topShown = true;
                    {
                        SafeRegionEvent safeRegionEvent = new SafeRegionEvent();
                        safeRegionEvent.topShown = true;
                        EventBus.getDefault().post(safeRegionEvent);
                    }

                    topShowAnimator.start();
                }
            } else {
                //隐藏top menu
                if (topShowAnimator != null) {
                    topShowAnimator.cancel();
                }
                if (topHideAnimator == null) {
                    topHideAnimator = ValueAnimator.ofFloat(0, 1);
                    topHideAnimator.setDuration(200);
                    topHideAnimator.setInterpolator(new DecelerateInterpolator());
                    topHideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float progress = (float) animation.getAnimatedValue();
                            topMenu.setTranslationY(progress * (-topMenuHeight));
                        }
                    });
                    // Clearing topShown on end, including the end that cancel fires, lets a
                    // following show run pass its guard.
                    topHideAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            topShown = false;
                        }
                    });
                }
                if (!topHideAnimator.isRunning() && topShown) {
                    {
                        SafeRegionEvent safeRegionEvent = new SafeRegionEvent();
                        safeRegionEvent.topHidden = true;
                        EventBus.getDefault().post(safeRegionEvent);
                    }

                    topHideAnimator.start();

                }
            }
        }
    }


}
