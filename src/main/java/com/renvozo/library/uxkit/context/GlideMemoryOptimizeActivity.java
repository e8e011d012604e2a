/*
 * Releases Glide memory in background screens once the app's heap use passes 80% of the VM limit.
 * Each new activity checks heap use in onCreate. Past the limit, it posts a TrimMemoryEvent on the
 * default EventBus. Every created instance's EventHolder receives the event and calls
 * releaseMemory, which acts only while that activity is stopped. The limit and the posted flag are
 * static, so all subclasses share one threshold and one trigger state.
 */
package com.renvozo.library.uxkit.context;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.bumptech.glide.manager.SupportRequestManagerFragment;
import com.renvozo.library.glide.GlideHelper;
import com.renvozo.library.util.ui.activity.TypeOpenFragmentActivity;

import java.util.List;

/**
 * 在内存占用超过阈值时，通知释放 Glide 占用的内存
 */
public abstract class GlideMemoryOptimizeActivity extends TypeOpenFragmentActivity {
    class TrimMemoryEvent {
    }

    /**
     * Receives TrimMemoryEvent on the bus and releases this activity's Glide memory.
     */
    public static class EventHolder {
        private final GlideMemoryOptimizeActivity activity;

        EventHolder(GlideMemoryOptimizeActivity activity) {
            this.activity = activity;
        }

        /**
         * ThreadMode.MAIN delivers on the main thread, so the fragment manager is read there even
         * if the event was posted from another thread.
         */
        @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
        public void onEvent(TrimMemoryEvent event) {
            activity.releaseMemory();
        }
    }

    private static final float TRIM_MEMORY_RATE = 0.8f;
    private static int sMemoryLimit;
    private static boolean sPostMemoryTrimEvent = false;

    private EventHolder mEventHolder = new EventHolder(this);
    private boolean mIsStarted;

    private void releaseMemory() {
        // Started activities are skipped, so only activities between onStop and onStart give up
        // their cache.
        if (!mIsStarted) {
            Log.e("jdoe", "GlideMemoryOptimizeActivity releaseMemory: " + this.toString());
            GlideHelper.with((Context) this).clearMemory();
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if (fragments != null && !fragments.isEmpty()) {
                for (Fragment fragment : fragments) {
                    // Glide's own request-manager fragment is skipped, so only the app's fragments
                    // have their context cleared.
                    if (!(fragment instanceof SupportRequestManagerFragment)) {
                        GlideHelper.with(fragment.getContext()).clearMemory();
                    }
                }
            }
        }
    }

    /**
     * 已用内存超过阈值时发送 TrimMemoryEvent
     */
    private void tryTrimMemory() {
        final Runtime runtime = Runtime.getRuntime();
        final long maxMemory = runtime.maxMemory();
        // Computed once per process; with a 256 MB heap the limit is about 204 MB.
        if (sMemoryLimit == 0) {
            sMemoryLimit = (int) (TRIM_MEMORY_RATE * maxMemory);
        }
        final long usedMemory = runtime.totalMemory() - runtime.freeMemory();
        // After a post, the flag stays set while use is under the limit. The next check that finds
        // use above the limit only clears the flag, and the check after that posts again.
        if (sPostMemoryTrimEvent) {
            sPostMemoryTrimEvent = usedMemory < sMemoryLimit;
        } else {
            if (usedMemory > sMemoryLimit) {
                org.greenrobot.eventbus.EventBus.getDefault().post(new TrimMemoryEvent());
                sPostMemoryTrimEvent = true;
                Log.e("onCreate", "GlideMemoryOptimizeActivity TrimMemoryEvent: " );
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check runs before register, so the new activity never receives its own event.
        tryTrimMemory();
        org.greenrobot.eventbus.EventBus.getDefault().register(mEventHolder);
    }

    @Override
    protected void onDestroy() {
        org.greenrobot.eventbus.EventBus.getDefault().unregister(mEventHolder);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mIsStarted = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        mIsStarted = false;
    }
}
