/*
 * Names the processing stage an image is in, from the untouched original through previews,
 * intermediate steps and pre-processed or processed results, each tied to a summary string used
 * for comparison.
 */
package com.renvozo.image_process.types;

/**
 * 指定当前对图片进行操作的工作状态，用来区分各种操作后的图片。
 * 
 * */
public enum ImageState {

    /**
     * 原图状态下，还未对图片进行任何操作。
     */
    ORIGINAL("image_state_original"),
    /**
     * 适应屏幕展示预览图，还未进行美化操作。
     */
    FIT_PREVIEW("image_state_fit_preview"),

    /**
     * 中间处理状态，对一张图片经过多道算法操作后产生的中间状态。
     */
    INTERMEDIATE("image_state_intermediate"),

    /**
     * 美化处理后。
     */
    PROCESSED("image_state_processed"),

    /**
     * 美化处理后的预览图。
     */
    PREVIEW_PROCESSED("image_state_preview_processed"),

    /**
     * 美肤效果的预览图。
     */
    PREVIEW_SKIN_CARE("image_state_preview_skin_care"),

    /**
     * 美化预处理原图的预览图
     */
    PREVIEW__PRE_PROCESSED("image_state_preview_pre_processed"),

    /**
     * 美化预处理原图。
     */
    PRE_PROCESSED("image_state_pre_processed"),

    /**
     * 在中间状态时保存的temp数据。
     */
    PRE_PROCESSED_INTERMEDIATE("image_state_pre_processed_temp");

    /**
     * Distinct for every constant, so comparing summaries matches comparing the constants
     * themselves.
     */
    private String stateSummary;

    ImageState(String stateSummary) {
        this.stateSummary = stateSummary;
    }

    /**
     * Overloads rather than overrides Object.equals, so it is chosen only when the argument's
     * static type is ImageState; null gives false.
     */
    public boolean equals(ImageState state) {
        if (state != null && this.stateSummary.equals(state.stateSummary)) {
            return true;
        } else {
            return false;
        }
    }
}
