/*
 * Base for expandable lists of materials that batches item insertions into throttled RecyclerView
 * notifications and tracks a loading flag. Callers report inserted positions with scheduleNotify,
 * and the handler runs the update at most about once a second, then resets the pending range.
 */
package com.renvozo.meitupic.modularmaterialcenter.manager;

import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.ImageView;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.modularmaterialcenter.widget.recycleview.BaseExpandableRecycleListAdapter;

import java.util.Set;

public abstract class MaterialExpandableAdapter<VGH extends RecyclerView.ViewHolder, VCH extends RecyclerView.ViewHolder> extends BaseExpandableRecycleListAdapter<VGH, VCH> {
    private static final String TAG = MaterialExpandableAdapter.class.getSimpleName();

    protected boolean isLoading = false;
    protected Callback callback;
    /**
     * First position of the pending batch, or -1 when nothing is pending.
     */
    private int startPosition = -1;
    private int pendingCount = 0;

    /**
     * The delay is 1000 ms minus the time since the last update: if that ran 400 ms ago, the
     * update waits 600 ms; if it ran 1200 ms ago, it is posted now. lastUpdateTime starts at 0, so
     * the first call posts immediately. Each call cancels the earlier post, so rapid calls merge
     * into one update.
     */
    public void scheduleNotify(int position) {
        accumulateRange(position);
        long start = System.currentTimeMillis();
        long detal = 1000L - (start - lastUpdateTime);
        handler.removeCallbacks(updateRunnable);
        if (detal <= 0) {
            handler.post(updateRunnable);
        } else {
            handler.postDelayed(updateRunnable, detal);
        }
    }

    private long lastUpdateTime;
    /**
     * Created with the Looper of the thread that builds the adapter, which is where the updates
     * run.
     */
    private Handler handler = new Handler();

    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            lastUpdateTime = System.currentTimeMillis();

            if (startPosition < 0) {
                return;
            }

            refreshItemPositions();
            Debug.logInfo(TAG, "mStartPosition: " + startPosition + " ItemCount:" + getItemCount() + " needUpdateCount:" + pendingCount);
            // Example: with start 3, 2 pending and 10 items, this inserts positions 3 and 4 and
            // marks the 5 items from 5 to 9 as changed.
            notifyItemRangeInserted(startPosition, pendingCount);
            notifyItemRangeChanged(startPosition + pendingCount, getItemCount() - startPosition - pendingCount);
            startPosition = -1;
            pendingCount = 0;
        }
    };

    public void clearSelection(Set<Integer> updateSet, int mode) {
        if (updateSet.size() > 0) {
            refreshItemPositions();
            updateSet.clear();
            notifyDataSetChanged();
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
        Log.v(TAG, " ### setmHelper ### mHelper = [" + callback + "]");
    }

    protected void accumulateRange(int position) {
        // Only the first position is kept; later calls just grow the count, so batched positions
        // are expected to follow on from it.
        if (startPosition < 0) {
            startPosition = position;
        }
        pendingCount++;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
        // onLoadingChanged is called only when loading ends.
        if (!loading) {
            onLoadingChanged(loading);
        }
    }

    public abstract boolean canSelectMaterial(MaterialEntity m);

    public boolean isLoading() {
        return isLoading;
    }

    public abstract void onLoadingChanged(boolean loading);

    public interface Callback {
        void loadThumbnail(String url, ImageView imageView);

        void onSelectionChanged(int total, int selected);
    }
}
