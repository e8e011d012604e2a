/*
 * Tracks activities by an integer open type and closes groups of them together. Subclasses whose
 * isAutoCloseActivity returns true add themselves to a static weak-reference registry, keyed by
 * hashCode, in onCreate and remove themselves in onDestroy. The close methods walk that registry
 * and finish the entries that match. The open type is read from the launching intent or from saved
 * state, and it is passed to child activities through PARAM_OPEN_TYPE unless it is the default 3.
 */
package com.renvozo.library.util.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import java.lang.ref.WeakReference;

public abstract class TypeOpenFragmentActivity extends BaseFragmentActivity {
    public static final String PARAM_OPEN_TYPE = "default_open_type";
    /**
     * Weak references keep the registry from holding activities alive, and every access
     * synchronizes on this array.
     */
    private static final SparseArray<WeakReference<TypeOpenFragmentActivity>> taskActivities = new SparseArray<WeakReference<TypeOpenFragmentActivity>>();
    private int mOpenType = 0x03;

    public abstract boolean isAutoCloseActivity();

    private static void closeAllActivities(TypeOpenFragmentActivity openningActivity, int openType) {
        synchronized (taskActivities) {
            // Iterating from the end lets the current entry be removed without shifting entries
            // not yet visited; null references and activities already finishing are skipped.
            for (int i = taskActivities.size() - 1; i >= 0; i--) {
                WeakReference<TypeOpenFragmentActivity> weakActivity = taskActivities.valueAt(i);
                TypeOpenFragmentActivity activity = null;

                if (weakActivity != null) {
                    activity = weakActivity.get();
                }

                if (activity != null && !activity.isFinishing()) {
                    // A negative openType matches every type.
                    if (openType >= 0 && openType != activity.getOpenType())
                        continue;

                    // openningActivity is the one to spare, and null spares none; identity is
                    // compared by hashCode.
                    if (openningActivity == null || activity.hashCode() != openningActivity.hashCode()) {
                        activity.finish();
                        taskActivities.remove(activity.hashCode());
                    }
                }
            }
        }
    }

    public static void finishAllActivities() {
        closeAllActivities(null, -1);
    }

    /**
     * 关闭所有type与openType相同的auto-activity, 不包括自己.
     *
     * @param openType 小于0表示不跟type对比
     */
    public void autoCloseActivityExceptOpenType(int openType) {
        closeAllActivities(openType, false);
    }

    /**
     * 关闭所有auto-activity(包含自己)
     */
    public void closeAllActivities() {
        closeAllActivities(-1, true);
    }

    /**
     * 关闭所有type与openType相同的auto-activity
     *
     * @param openType        小于0表示不需要跟type对比，关掉所有auto-activity
     * @param exceptMySelfAct true表示连自己一起关掉，false表示不包括自己
     */
    public void closeAllActivities(int openType, boolean exceptMySelfAct) {
        // true passes null so that this activity is closed too; false passes this so that it is
        // spared.
        TypeOpenFragmentActivity actExceptMe = (exceptMySelfAct) ? null : this;
        closeAllActivities(actExceptMe, openType);
    }

    public void closeAllActivities(boolean exceptMySelfAct) {
        closeAllActivities(-1, exceptMySelfAct);
    }

    public int getOpenType() {
        return mOpenType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // Both paths fall back to 3 when no value is present.
            mOpenType = getIntent().getIntExtra(PARAM_OPEN_TYPE, 3);
        } else {
            mOpenType = savedInstanceState.getInt(PARAM_OPEN_TYPE, 3);
        }

        if (isAutoCloseActivity()) {
            synchronized (taskActivities) {
                taskActivities.append(this.hashCode(), new WeakReference<TypeOpenFragmentActivity>(this));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isAutoCloseActivity()) {
            synchronized (taskActivities) {
                taskActivities.remove(this.hashCode());
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(PARAM_OPEN_TYPE, mOpenType);
    }

    public void setOpenType(int openType) {
        mOpenType = openType;
    }

    @Override
    public void startActivity(Intent intent) {
        // The default 3 is never written, so a child launched without the extra also falls back to
        // 3 in its onCreate.
        if (mOpenType != 3) {
            intent.putExtra(PARAM_OPEN_TYPE, mOpenType);
        }
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (mOpenType != 3) {
            intent.putExtra(PARAM_OPEN_TYPE, mOpenType);
        }
        super.startActivityForResult(intent, requestCode);
    }
}
