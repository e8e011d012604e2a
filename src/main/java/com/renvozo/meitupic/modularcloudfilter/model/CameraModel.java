/*
 * A single public field carries the tip text that the camera shows.
 */
package com.renvozo.meitupic.modularcloudfilter.model;

import com.renvozo.webview.utils.UnProguard;

/**
 * The page's request to open the camera, with the tip the camera shows.
 */
public class CameraModel implements UnProguard {
    public String cameraTips;
}
