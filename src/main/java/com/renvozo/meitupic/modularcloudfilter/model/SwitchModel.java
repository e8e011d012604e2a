/*
 * Public fields filled from the page's switchCategory command by WebParamParser for
 * SwitchSettingsCallback; the class has no logic of its own.
 */
package com.renvozo.meitupic.modularcloudfilter.model;

import com.renvozo.webview.utils.UnProguard;

/**
 * The settings of the category the page switched to (see CloudFilterConfig.CloudFilterSettings).
 */
public class SwitchModel implements UnProguard {
    public int categoryId;
    public boolean isSketchSelfie;
    public boolean multiFace;
    public String cameraTips;
    public boolean redEnvelope;
}
