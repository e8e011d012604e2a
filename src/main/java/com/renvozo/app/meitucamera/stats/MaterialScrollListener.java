/*
 * Collects the adapter positions that come into view while a sticker list scrolls and, on request,
 * logs an exposure event for each visible sticker. onScrolled calls updateVisibleRange, which adds
 * every position from the first to the last visible item to a set whenever that range changes.
 * reportExposure sorts the set and maps each position to an entry of the list given to
 * setMaterials by subtracting startPosition. It then logs each entry with a non-zero material id
 * and clears the set. The materials list is shared with setMaterials and guarded by locking on it.
 */
package com.renvozo.app.meitucamera.stats;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.renvozo.analytics.EventLogger;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 贴纸列表滚动监听器，用于监听贴纸列表滚动时贴纸的检测，并上报EVENT
 */
public class MaterialScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Compared in onScrolled, where the early return happens only when the clock reads earlier
     * than the stored time.
     */
    private long lastScrollTime = 0;

    // 可见Item范围
    private int firstPosition;
    private int lastPosition;

    /**
     * Accumulates across scrolls until reportExposure clears it, so a position is reported once
     * per report cycle however often it scrolls past.
     */
    private final Set<Integer> visiblePositions = new HashSet<>(); // 所有可见的位置

    // 当前的贴纸数据
    private final List<MaterialEntity> materials = new ArrayList<>();

    // 贴纸开始位置
    private int startPosition;

    public MaterialScrollListener() {
        super();
    }

    public MaterialScrollListener(int startPosition) {
        super();
        // Adapter position minus this value indexes materials; the no-argument constructor leaves
        // it at 0.
        this.startPosition = startPosition;
    }

    // 更新可见范围
    private void updateVisibleRange(@NonNull RecyclerView recyclerView) {
        int firstVisiblePosition = 0, lastVisiblePosition = 0;
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            firstVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            lastVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
        }
        else if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            // For a staggered grid, the range ends are the first span's first visible position and
            // the last span's last visible position; any other layout manager leaves both ends at
            // 0.
            firstVisiblePosition = ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPositions(null)[0];
            int[] lastPositions = ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPositions(null);
            lastVisiblePosition = lastPositions[lastPositions.length - 1];
        }

        // 如果可见范围没有变化则返回
        if (lastPosition == lastVisiblePosition && firstPosition == firstVisiblePosition) {
            Debug.a("MaterialListOnScrollListener", "visible range not changed, skip");
            return;
        }

        lastPosition = lastVisiblePosition;
        firstPosition = firstVisiblePosition;


        Debug.a("MaterialListOnScrollListener", "first: " + firstVisiblePosition + " ;last: " + lastVisiblePosition);
        // 记录可见范围内的所有位置
        for (int i = firstPosition; i <= lastPosition; i++) {
            visiblePositions.add(i);
        }

    }

    // 获取已排序可见列表
    private List<Integer> getSortedVisiblePositions() {
        List<Integer> positions = new ArrayList<>(visiblePositions.size());
        positions.addAll(visiblePositions);
        Collections.sort(positions);
        return positions;
    }

    // 重置可见范围监听
    private void resetVisibleRange() {
        visiblePositions.clear();
        firstPosition = 0;
        lastPosition = 0;
    }

    // 上报可见列表贴纸曝光事件
    public void reportExposure() {

        List<Integer> positions = getSortedVisiblePositions();
        if (positions == null || positions.size() == 0) {
            return;
        }

        int position;
        long materialId;
        for (int i = 0; i < positions.size(); i++) {
            // 上报EVENT
            HashMap<String, String> props = new HashMap<>();
            position = positions.get(i);
            props.put("位置ID", String.valueOf(position));

            // For example, with startPosition 2, adapter position 5 reads materials index 3; a
            // position outside the list or a null entry leaves the id at 0, so nothing is logged
            // and the props hold the adapter position only.
            int realPosition = position - startPosition;
            materialId = 0;
            // Locks the same list that setMaterials refills, so the bounds check and the get
            // cannot see the list half-replaced.
            synchronized (materials) {
                if (realPosition >= 0 && realPosition <= materials.size() - 1) {
                    MaterialEntity material = materials.get(realPosition);
                    if (material != null) {
                        materialId = material.getMaterialId();
                    }
                }
            }

            if (materialId != 0) {
                props.put("动态贴纸", String.valueOf(materialId));
                EventLogger.logEventWithParams(CameraStatsEvents.CAMERA_AR_EFFECT_SHOW, props);
            }
        }

        // 重置可见范围
        resetVisibleRange();

    }

    public void setMaterials(@Nullable List<MaterialEntity> materials) {
        // Copies the given entries into the listener's own list under its lock; null empties it,
        // so later reports log nothing.
        synchronized (this.materials) {
            this.materials.clear();
            if (materials != null) {
                this.materials.addAll(materials);
            }
        }
    }

    /**
     * Callback method to be invoked when RecyclerView's scroll state changes.
     *
     * @param recyclerView The RecyclerView whose scroll state has changed.
     * @param newState     The new scroll state for RecyclerView.
     */
    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        switch (newState) {
            default:
                break;
        }
    }

    /**
     * Callback method to be invoked when the RecyclerView has been scrolled. This will be
     * called after the scroll has completed.
     * <p>
     * This callback will also be called if visible item range changes after a layout
     * calculation. In that case, dx and dy will be 0.
     *
     * @param recyclerView The RecyclerView which scrolled.
     * @param dx           The amount of horizontal scroll.
     * @param dy           The amount of vertical scroll.
     */
    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        long curTime = System.currentTimeMillis();
        if (curTime - lastScrollTime < 0) {
            return;
        } else {
            lastScrollTime = curTime;
        }
        // Runs on every scroll callback, including layout passes where dx and dy are 0, so the
        // recorded range also follows data changes.
        updateVisibleRange(recyclerView);
    }
}
