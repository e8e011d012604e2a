/*
 * Base class for the camera activities. It registers a receiver for the close-system-dialogs
 * broadcast in onCreate and unregisters it in onDestroy. It keeps a paused flag between onPause
 * and onResume and reports both callbacks to the analytics agent. Once applyImmersiveMode has run,
 * it reapplies the immersive full-screen flags each time the window regains focus. Subclasses that
 * implement OptionListener subscribe to options through addUiListener, and every option recorded
 * there drops this activity in onDestroy.
 */
package com.renvozo.app.meitucamera;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;

import com.renvozo.app.meitucamera.stats.CameraStatsEvents;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.uxkit.util.option.Option;
import com.renvozo.library.uxkit.util.option.Option.OptionListener;
import com.renvozo.meitupic.materialcenter.core.redirect.AbsRedirectModuleActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.HashSet;
import java.util.Set;

public abstract class BaseActivity extends AbsRedirectModuleActivity {
    /**
     * True from onPause until the next onResume; read through getPaused.
     */
    protected boolean paused;
    private boolean restored = false;

    /**
     * Options this activity subscribed to through addUiListener; being a set, adding the same
     * option again leaves one entry for the unsubscribe loop in onDestroy.
     */
    protected final Set<Option> uiListeners = new HashSet<>();

    private HomeKeyReceiver homeKeyReceiver;

    private void registerHomeKeyReceiver() {
        homeKeyReceiver = new HomeKeyReceiver();
        registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    /**
     * Time of the previous isRepeatCall from any activity, shared by all of them and guarded by
     * the class lock.
     */
    private static long lastClickTime;

    /**
     * 清除短时间内重复点击
     */
    public static boolean isRepeatCall(long duration) {
        // Returns true when less than duration ms passed since the previous call, and always
        // restarts the timer; with duration 500, calls at 0, 300 and 600 ms give false, true,
        // true, because each call measures from the one just before it.
        boolean isRepeat;
        synchronized (BaseActivity.class) {
            isRepeat = System.currentTimeMillis() - lastClickTime < duration;
            lastClickTime = System.currentTimeMillis();
        }
        return isRepeat;
    }

    private boolean immersiveApplied;

    /*
     * Activity共用Mode
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void applyImmersiveMode() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        // Set only past the version check, so onWindowFocusChanged never reapplies the flags on
        // older systems or before the first explicit call.
        immersiveApplied = true;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION); // hide nav bar
    }

    public boolean getPaused() {
        return paused;
    }

    public BaseActivity addUiListener(@Nullable Option option) {
        // Ignored unless this activity is itself an OptionListener, since it registers itself;
        // returns this so calls can be chained.
        if (option != null && this instanceof OptionListener) {
            option.addListener((OptionListener) this);
            uiListeners.add(option);

        }

        return this;
    }

    private boolean immersiveOnFocus = true;

    public void setImmersiveOnFocus(boolean immersiveOnFocus) {
        this.immersiveOnFocus = immersiveOnFocus;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            restored = true;
        }

        // Paired with the unregisterReceiver call in onDestroy.
        registerHomeKeyReceiver();
        CameraStatsEvents.ensureInitialized();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches this activity from every option added through addUiListener.
        if (this instanceof OptionListener) {
            if (uiListeners.size() > 0) {
                for (Option option : uiListeners) {
                    option.removeListener((OptionListener) this);
                }
            }
        }

        unregisterReceiver(homeKeyReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        paused = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies the flags on every focus gain, but only after applyImmersiveMode has run once
        // and while setImmersiveOnFocus has not turned this off.
        if (hasFocus && immersiveOnFocus && immersiveApplied) {
            applyImmersiveMode();
        }
    }

    private class HomeKeyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Logs the broadcast action and, for close-system-dialogs, its reason extra; a missing
            // reason is grouped with homekey, and recentapps has its own branch.
            String action = intent.getAction();
            Debug.log("BaseActivity", "HomeKeyEventBroadCastReceiver action = " + action);

            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                Debug.log("BaseActivity", "HomeKeyEventBroadCastReceiver reason = " + reason);
                if (reason == null || reason.equals("homekey")) {
                    // 返回桌面
                } else if (reason.equals("recentapps")) {
                    // 最近任务列表(当前应用)
                } else {
                    // 系统对话框
                }
            }
        }
    }
}
