/*
 * Listens to device orientation and keeps a mode code plus the rotation of every added view in
 * step with it. attach creates the OrientationEventListener once and enables it, detach only
 * disables it, and register and unregister simply call those two. Each callback rotates all views
 * from the old mode to the new one and only then stores the new mode, so applyVisibility always
 * compares against the previous value.
 */
package com.renvozo.app.meitucamera.widget;

import android.view.OrientationEventListener;
import android.view.View;

import com.renvozo.library.application.BaseApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 跟随设备方向的手势模式：256 竖屏，257 左横，258 右横，259 倒置；attach 后加入的 view 随之转向
 */
public class GestureModeSource {
    private final List<View> views = new ArrayList<>();
    private int mode = 256;
    private OrientationEventListener listener;

    public GestureModeSource add(View view) {
        if (view != null) {
            views.add(view);
        }
        return this;
    }

    public int getMode() {
        return mode;
    }

    static List<View> getViews(GestureModeSource source) {
        return source.views;
    }

    static int getMode(GestureModeSource source) {
        return source.mode;
    }

    /** Turns the view upright for the mode. */
    static void applyVisibility(View view, int oldMode, int mode) {
        // Views turn only when the mode changes, so readings within one sector do nothing, and a
        // view added later stays at its current rotation until the next change.
        if (oldMode != mode) {
            view.setRotation(mode == 257 ? 90 : mode == 258 ? -90 : mode == 259 ? 180 : 0);
        }
    }

    public void attach() {
        if (listener == null) {
            listener = new OrientationEventListener(BaseApplication.getApplication()) {
                @Override
                public void onOrientationChanged(int orientation) {
                    if (orientation == ORIENTATION_UNKNOWN) {
                        return;
                    }
                    // For example, 100 degrees gives 258 and a -90 rotation, 180 gives 259, 300
                    // gives 257, and both 350 and 10 fall through to 256.
                    int newMode = orientation >= 45 && orientation < 135 ? 258
                            : orientation >= 135 && orientation < 225 ? 259
                            : orientation >= 225 && orientation < 315 ? 257 : 256;
                    for (View view : views) {
                        applyVisibility(view, mode, newMode);
                    }
                    mode = newMode;
                }
            };
        }
        listener.enable();
    }

    public void detach() {
        if (listener != null) {
            listener.disable();
        }
    }

    public void register() {
        attach();
    }

    public void unregister() {
        detach();
    }
}
