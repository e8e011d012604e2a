/*
 * Counts started and resumed activities and turns the transitions into single observer
 * notifications: the first start, last stop, first resume and last pause each fire once. Start,
 * stop, resume-count and pause updates are posted to ThreadManager, while onResume, onCreate and
 * onDestroy dispatch on the calling thread. Each path calls markPending under lock right before
 * dispatching, because LifecycleSubject only notifies when that flag is set.
 */
package com.renvozo.library.analytics.lifecycle;

import android.app.Activity;
import android.content.Intent;

import com.renvozo.library.analytics.thread.ThreadManager;

public class LifecycleDispatcher extends LifecycleSubject {

    private final Object lock = new Object();

    /**
     * -1 means no start has been seen yet; the first posted onStart lifts it to 0 before counting.
     */
    private int startCount = -1;

    private int resumeCount = -1;

    public LifecycleDispatcher() {
        super();
    }

    public void onPause() {
        ThreadManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    resumeCount--;
                    if (resumeCount == 0) {
                        markPending();
                        dispatchPause();
                    }
                }
            }
        });
    }

    public void onResume() {
        synchronized (lock) {
            markPending();
            dispatchResume();
        }
    }
    public void onActivityResumed(Activity activity) {
        // The intent is read on the calling thread before the work is posted.
        final Intent intent = activity == null ? null : activity.getIntent();

        ThreadManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (resumeCount == -1) {
                        resumeCount = 0;
                    }
                    resumeCount++;
                    // Only the 0 to 1 transition delivers an intent. The first resumed activity's
                    // intent reaches observers, and later ones are ignored until the count returns
                    // to 0.
                    if (resumeCount == 1) {
                        markPending();
                        dispatchIntent(intent);
                    }
                }
            }
        });
    }

    public void onStart() {
        ThreadManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (startCount == -1) {
                        startCount = 0;
                    }
                    ++startCount;
                    if (startCount == 1) {
                        markPending();
                        dispatchStart();
                    }
                }
            }
        });
    }

    public void onStop() {
        ThreadManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    --startCount;
                    if (startCount == 0) {
                        markPending();
                        dispatchStop();
                    }
                }
            }
        });
    }

    public void onCreate(int orientation) {
        synchronized (lock) {
            // Fires only for the value 80 and when the resume count is exactly 0, meaning resumes
            // and pauses have balanced. Before any resume the count is -1 and nothing happens.
            if (orientation == 80 && resumeCount == 0) {
                markPending();
                dispatchCreate();
            }
        }
    }

    public void onDestroy() {
        synchronized (lock) {
            markPending();
            dispatchDestroy();
        }
    }
}
