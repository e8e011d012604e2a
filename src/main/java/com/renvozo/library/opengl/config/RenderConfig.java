package com.renvozo.library.opengl.config;

/**
 * Rendering options read by the presenters while they are being constructed, so changes after
 * construction have no effect there.
 */
public class RenderConfig {

    /**
     * Background color channels as GL floats in [0, 1], shared by every instance; 0.941 is
     * 240/255.
     */
    public static float bgRed = 0.941f;
    public static float bgGreen = 0.941f;
    public static float bgBlue = 0.941f;

    //the size of cached fbo texture
    public int historySize = 5;
    /**
     * Passed to the scrawl presenter as the FBO stack's hasEyes flag, which decides whether one
     * extra texture is reserved.
     */
    public boolean enableTranslate = true;

    public boolean enableZoom = true;

    public boolean enableRotate = true;

    public boolean enableFling = true;

    /**
     * when set, the scrawl presenter refreshes the up-show view's clip area at each stroke start
     */
    public boolean useBlur = false;

    private boolean initialized = false;
    private boolean released = false;

    /**
     * Used to set your preferred background color, values outside [0, 255] are ignored
     * @param r [0, 255]
     * @param g [0, 255]
     * @param b [0, 255]
     */
    public static void setBackgroundColor(int r, int g, int b) {
        // The whole call is ignored if any one channel is out of range, so the color never changes
        // partially.
        if (r >= 0 && r <= 0xff && g >= 0 && g <= 0xff && b >= 0 && b <= 0xff) {
            // Example: r = 255 gives 1.0 and r = 128 gives about 0.502.
            bgRed = r / 255f;
            bgGreen = g / 255f;
            bgBlue = b / 255f;
        }
    }

    public boolean isReleased() {
        return released;
    }

    /**
     * Only sets a flag; whether it is set is checked when a scrawl presenter is constructed.
     */
    public void release() {
        this.released = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

}
