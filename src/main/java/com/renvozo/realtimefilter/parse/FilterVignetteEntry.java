/*
 * Fixed vignette settings read from a filter's Vignette dictionary; every value is stored as
 * given, without validation.
 */
package com.renvozo.realtimefilter.parse;

/**
 * 滤镜的暗角(边框)设置。
 */
public class FilterVignetteEntry {
    /**
     * The image path joined to the material directory, or null when the plist named no image.
     */
    private final String vignetteImagePath;
    /**
     * Read from the Alpha key without any default.
     */
    private final float vignetteAlpha;
    /**
     * Read from the After key and kept as a raw int.
     */
    private final int vignetteAfterFlag;
    /**
     * Read from the SwitchDo key; the field below comes from SwitchFollow. Both are raw ints.
     */
    private final int vignetteSwitchDo;
    private final int vignetteSwitchFollow;

    public FilterVignetteEntry(String vignetteImagePath, float vignetteAlpha, int vignetteAfterFlag,
                               int vignetteSwitchDo, int vignetteSwitchFollow) {
        this.vignetteImagePath = vignetteImagePath;
        this.vignetteAlpha = vignetteAlpha;
        this.vignetteAfterFlag = vignetteAfterFlag;
        this.vignetteSwitchDo = vignetteSwitchDo;
        this.vignetteSwitchFollow = vignetteSwitchFollow;
    }

    public String getVignetteImagePath() {
        return vignetteImagePath;
    }

    public float getVignetteAlpha() {
        return vignetteAlpha;
    }

    public int getVignetteAfterFlag() {
        return vignetteAfterFlag;
    }

    public int getVignetteSwitchDo() {
        return vignetteSwitchDo;
    }

    public int getVignetteSwitchFollow() {
        return vignetteSwitchFollow;
    }
}
