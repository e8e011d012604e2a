package com.renvozo.library.uxkit.widget;

public interface DragImageListener {
    /**
     * 拖拽开始
     */
    void onDragStart();

    /**
     * 拖拽中
     *
     * @param p 实时位置，
     */
    void onDragMove(float[] p);

    /**
     * 拖拽结束
     */
    void onDragFinish();

    /**
     * DragImageGestureListener calls this on a touch-down that is outside every entity.
     */
    void onDragCancel();

    /**
     * 已有标签被点击
     *
     * @param index 被点击标签位置
     */
    void onItemTapped(int index);

    /**
     * 已有标签触发长点击
     */
    void onLongPressStart();

    /**
     * 已有标签被选中
     *
     * @param index 被选中标签位置
     */
    void onItemSelected(int index);

    void onEdgeDrag(float[] p);

    void onRotate(float[] p);
}
