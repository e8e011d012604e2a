/*
 * Holds the fixed settings of one filter effect, as built by FilterConfigParser, plus one mutable
 * alpha that starts at the default.
 */
package com.renvozo.realtimefilter.parse;

/**
 * 滤镜中的一个效果:效果配置文件、可选的美妆文件、模糊开关和默认透明度。路径都已是完整路径。
 */
public class FilterConfigEntry {
    /**
     * The material directory exactly as given to the parser, without any file name joined to it.
     */
    private final String effectPackageDirectory;
    /**
     * Like the other two paths, this is the resolved full path, or null when the plist gave no
     * name.
     */
    private final String configPath;
    private final String makeupFilePath;
    private final String renderConfig;
    private final int blurSwitchDo;
    private final int blurSwitchFollow;
    /**
     * The Alpha value from the plist, or 1 when the plist leaves Alpha out.
     */
    private final float defaultAlpha;
    /**
     * The current alpha, changed by setAlpha; defaultAlpha stays untouched, so callers can restore
     * it.
     */
    private float alpha;

    public FilterConfigEntry(String effectPackageDirectory, String configPath, String makeupFilePath,
                             String renderConfig, int blurSwitchDo, int blurSwitchFollow, float defaultAlpha) {
        this.effectPackageDirectory = effectPackageDirectory;
        this.configPath = configPath;
        this.makeupFilePath = makeupFilePath;
        this.renderConfig = renderConfig;
        this.blurSwitchDo = blurSwitchDo;
        this.blurSwitchFollow = blurSwitchFollow;
        this.defaultAlpha = defaultAlpha;
        // Starts equal to the default, so a fresh entry reports the same value from getAlpha and
        // getDefaultAlpha.
        this.alpha = defaultAlpha;
    }

    public String getEffectPackageDirectory() {
        return effectPackageDirectory;
    }

    public String getConfigPath() {
        return configPath;
    }

    public String getMakeupFilePath() {
        return makeupFilePath;
    }

    public String getRenderConfig() {
        return renderConfig;
    }

    public int getBlurSwitchDo() {
        return blurSwitchDo;
    }

    public int getBlurSwitchFollow() {
        return blurSwitchFollow;
    }

    public float getDefaultAlpha() {
        return defaultAlpha;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        // There is no range check; any float, negative or above 1, is stored.
        this.alpha = alpha;
    }
}
