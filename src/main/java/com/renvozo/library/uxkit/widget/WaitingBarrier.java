/*
 * Blocks touches on an activity's content while work runs by laying a transparent full-size
 * overlay with a centred spinner over it. Calls to show and dismissDelayed each add one to a
 * reference count, and dismiss takes one away. The overlay is attached once while the count is
 * positive, and it is faded out and removed when dismiss brings the count to zero or below. All
 * posted work runs on the main looper through one handler, and hideBarrier clears every pending
 * post, so delayed shows, delayed reveals and posted titles are dropped once hiding starts.
 */
package com.renvozo.library.uxkit.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvozo.resources.R;
import com.renvozo.library.util.Debug.Debug;

import java.lang.ref.WeakReference;

public class WaitingBarrier {

    private static final String TAG = "WaitingBarrier";

    /**
     * Held weakly so a barrier that stays alive does not keep a closed activity in memory;
     * getActivity also treats a finishing or destroyed activity as absent.
     */
    private WeakReference<Activity> activityRef;

    private RelativeLayout barrierView;
    private View waitingView;

    /**
     * True from the moment the overlay is attached until hiding starts, so repeated shows do not
     * stack overlays.
     */
    private boolean added = false;
    private Handler handler;
    /**
     * Number of outstanding reservations; the overlay is only added while this is above zero and
     * is reset to zero when hiding starts.
     */
    private int refCount = 0;

    /**
     * Only read while the overlay is being built, so changing it later does not affect an overlay
     * already on screen.
     */
    private boolean visible = true;

    public WaitingBarrier(Activity activity){
        Debug.debug(TAG, "Dialog waiting create:[" + this + "]");
        this.activityRef = new WeakReference<>(activity);
        handler = new Handler(Looper.getMainLooper());
        refCount = 0;
    }

    /**
     * Does nothing while no overlay exists; an empty or null title hides the text view but keeps
     * its space.
     */
    private void setTitleText(final String title){
        if(barrierView != null){
            TextView titleView = barrierView.findViewById(R.id.title);
            if (titleView != null) {
                if (!TextUtils.isEmpty(title)) {
                    titleView.setVisibility(View.VISIBLE);
                    titleView.setText(title);
                } else {
                    titleView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    private void showBarrier(boolean once){
        Debug.debug(TAG, "Dialog waiting show:[increaseRefCount:"+once+"][isAdded:"+added+"][mRefCount:"+refCount+"]"+"[" + this + "]");
        if(once){
            // fromType is only written to the log, so the number passed here has no effect on
            // counting.
            reserve(2);
        }
        // Example: two show calls raise the count to 2 but only the first attaches the overlay;
        // one dismiss leaves 1 and the overlay stays, and the second reaches 0 and hides it.
        if(!added && refCount>0){
            try {
                Activity activity = getActivity();
                if(activity == null){
                    // Without a live activity nothing is attached and added stays false, so a
                    // later show can try again.
                    return;
                }
                ViewGroup decorView = (ViewGroup) activity.findViewById(android.R.id.content);
                barrierView = new RelativeLayout(activity);
                // Being clickable with an empty listener makes the overlay consume taps, so views
                // beneath it never receive them.
                barrierView.setClickable(true);
                barrierView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                barrierView.setBackgroundResource(android.R.color.transparent);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                barrierView.setLayoutParams(layoutParams);
                barrierView.setAlpha(0);
                decorView.addView(barrierView);
                barrierView.animate().setDuration(100).alpha(1).setInterpolator(new DecelerateInterpolator()).start();

                waitingView = View.inflate(activity, R.layout.uxkit_dialog__spinning_balls_wait_dialog_layout, null);
                RelativeLayout.LayoutParams waitingLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                waitingLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                waitingView.setLayoutParams(waitingLayoutParams);
                barrierView.addView(waitingView);
                if (!visible) {
                    waitingView.setVisibility(View.INVISIBLE);
                }
                added = true;
                Debug.debug(TAG, "Dialog show[" +this+"]");
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private Activity getActivity(){
        if(activityRef != null){
            Activity activity = activityRef.get();
            if(activity != null) {
                // isDestroyed exists only from API 17, so older versions check isFinishing alone.
                if (!activity.isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed())) {
                    return activity;
                }
            }
        }
        return null;
    }

    public void show() {
        showBarrier(true);
    }

    public void reserve(int fromType) {
        Debug.debug(TAG, "Dialog waiting show reserveOnce:[fromType:"+fromType+"][" + this + "]");
        refCount ++;
    }

    /**
     * Attaches the overlay at once so touches are blocked immediately, but with the spinner
     * hidden; the spinner is revealed after delay unless hideBarrier clears the post first.
     * visible is restored afterwards so later shows are unaffected.
     */
    public void showDelayed(long delay) {
        boolean wasVisible = visible;
        setVisible(false);
        show();
        setVisible(wasVisible);
        if (delay > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (waitingView != null) {
                        waitingView.setVisibility(View.VISIBLE);
                    }
                }
            }, delay);
        }
    }

    public void setTitle(final String title) {
        // Views may only be changed on the main thread, so calls from other threads are posted.
        if(Looper.getMainLooper().getThread() == Thread.currentThread()){
            setTitleText(title);
        }else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setTitleText(title);
                }
            });
        }
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void release(int fromType) {
        Debug.debug(TAG, "Dialog waiting show releaseOnce:[fromType:"+fromType+"][" + this + "]");
        refCount --;
    }

    /**
     * Counts a reservation now but attaches the overlay only after delay, so a dismiss that brings
     * the count to zero in that time cancels the post before anything appears; showBarrier(false)
     * avoids counting twice.
     */
    public void dismissDelayed(long delay) {
        reserve(3);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showBarrier(false);
            }
        }, delay);
    }

    public boolean isAdded() {
        return added;
    }

    public void dismiss() {
        release(3);
        Debug.debug(TAG, "Dialog waiting dismiss:[mRefCount:"+refCount+"][" + this + "]");
        if(refCount <= 0){
            hideBarrier();
        }
    }

    public void hideBarrier(){
        handler.removeCallbacksAndMessages(null);
        try {
            Activity activity = getActivity();
            if(activity != null) {
                Debug.debug(TAG, "Dialog waiting dismiss:[activity:"+activity+"][mBarrierContainer:"+barrierView+"][" + this + "]");
                final ViewGroup group = (ViewGroup) activity.findViewById(android.R.id.content);
                if (barrierView != null) {
                    // The state is reset at once and only the faded overlay is removed when its
                    // fade-out ends, so a show during the fade adds a new overlay.
                    final View fadingView = barrierView;
                    added = false;
                    refCount = 0;
                    barrierView.animate().alpha(0).setDuration(100).setInterpolator(new DecelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            Debug.info(TAG, "Dialog dismiss["+this+"]");
                            group.removeView(fadingView);
                        }
                    }).start();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
