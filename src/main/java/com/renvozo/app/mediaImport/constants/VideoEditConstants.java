package com.renvozo.app.mediaImport.constants;

import com.renvozo.library.util.display.DensityUtils;

/**
 * <p>video edit</p>
 *
 * @description video edit
 */

public class VideoEditConstants
{

    /**
     * 按钮宽度
     */
    public static final int buttonWidth = DensityUtils.dip2px(48f);

    /**
     * left / right thumb
     */
    public static final int handleWidth = DensityUtils.dip2px(20f);

    /**
     * 最小视频宽度
     */
    public static final int minVideoWidth = buttonWidth * 4;

    /**
     * 边缘padding
     */
    public static final int edgePadding = DensityUtils.dip2px(16f);

    /**
     * left / right thumb + button width
     */
    public static final int handleTotalWidth = handleWidth + buttonWidth;

    /**
     * 屏幕宽度
     */
    public static final int screenWidth = DensityUtils.getScreenWidth();

    /**
     * 最大视频宽度（屏幕宽度, 减去两个按钮的宽度）
     */
    public static final int trackWidth = screenWidth - buttonWidth * 2;

    /**
     * 默认拖动模式
     */
    /** Names the seek fragment reads: thumbnail and handle widths, the list's edge spacer, the seek range. */
    public static final int THUMBNAIL_WIDTH = buttonWidth;
    public static final int HANDLE_WIDTH = handleWidth;
    public static final int EDGE_ITEM_WIDTH = handleTotalWidth;
    public static final int SEEK_MAX = screenWidth;

    public static final SeekMode defaultSeekMode = SeekMode.MODE_CENTER;

    /**
     * 根据视频时长计算出的拖动参数
     */
    public static class SeekSpec
    {

        /**
         * 视频时长(单位：ms)
         */
        public long timeMs;

        /**
         * 每个帧图对应的时长，1s, 2s, 3s, 4s, 5s...(单位：ms)
         */
        public long intervalMs;

        /**
         * 每1s级别帧图宽度 (单位：px) 1s级别拖动时的最小值
         */
        public int tickWidth;

        /**
         * 15s对应的帧图宽度 (单位：px) 拖动时的最大值
         */
        public int fullWidth;

        /**
         * 从帧图展示位置，转化为实际上的ms
         */
        public float scale;

        /**
         * 重新绘制缩放条长度的单位：px
         */
        public long barLength;
    }

    /**
     * 拖动模式
     */
    public enum SeekMode
    {
        /**
         * 跟随模式
         * ------------------------------------------> length: screenWidth
         * 00:00------|______________________|-----00:41
         */
        MODE_FOLLOW,

        /**
         * 居中模式
         * ------------------------------------------> length: screenWidth
         * 00:00------ |______________________| ---- 00:03
         */
        MODE_CENTER
    }

    /**
     * Derives the trim-bar geometry from the video length. One thumbnail cell is always
     * buttonWidth wide and stands for intervalMs of video, so every pixel width below is a
     * multiple or fraction of buttonWidth. Example for 41000 ms: intervalMs is min((1 + 2) * 1000,
     * 5000) = 3000, tickWidth is buttonWidth / 3, fullWidth is buttonWidth * 5, scale is 3000 /
     * buttonWidth ms per px, and barLength is fullWidth because 41000 exceeds 15000.
     */
    public static SeekSpec computeSeekSpec(long timeMs)
    {
        // A new SeekSpec is built on every call, so callers never share or mutate a common
        // instance.
        SeekSpec config = new SeekSpec();
        //单位ms
        config.timeMs = timeMs;

        // 每20s时长增加1s间隔，最多5s
        config.intervalMs = Math.min((1 + (timeMs / 20000)) * 1000, 5000);

        // 1s级别的帧图单位px
        config.tickWidth = (int) (buttonWidth * (1000f / config.intervalMs));
        // 15s级别的帧图单位px
        config.fullWidth = (int) (buttonWidth * (15000f / config.intervalMs));

        // This holds the same value as fullWidth, the pixel length of 15 s at the current
        // interval.
        int tickWidth = (int) (buttonWidth * (15000f / config.intervalMs));
        // The pixel length of the whole video. It is cast to float before dividing so that lengths
        // shorter than one interval are not truncated to zero.
        int barLength = (int) (buttonWidth * (config.timeMs / (float) config.intervalMs));

        // 从帧图展示位置，转化为实际上的ms
        config.scale = (config.intervalMs / (float) buttonWidth);

        // 超过15s时取15s对应的长度
        config.barLength = timeMs > 15000 ? tickWidth : barLength;
        // For a timeMs of zero, barLength is 0 and intervalMs stays at 1000, so no division by
        // zero occurs.
        return config;
    }
}
