package com.renvozo.glx;

/**
 * Surface size and rendering mode; when continuous rendering is off, frames are drawn only after
 * requestRendering().
 */
public interface Graphics {

    int getWidth();

    int getHeight();

    /**
     * Requests a new rendering in case continuous rendering is disabled.
     * This is similar to {@link android.view.View#invalidate()};
     */
    void requestRendering();

    /**
     * Sets whether to continuously call {@link ApplicationListener#render()}
     *
     * @param isContinuous Whether rendering should be continuous.
     */
    void setContinuousRendering(boolean isContinuous);

    /**
     * Returns whether the rendering is continuous or not.
     * @return true when continuous rendering, false otherwise.
     */
    boolean isContinuousRendering();
}
