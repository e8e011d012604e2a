package com.renvozo.mtmvcore.backend.android;

/**
 * Stand-in for the MV engine's surface configuration (absent): colour bits and immersive mode.
 */
public class AndroidApplicationConfiguration {
    public int r;
    public int g;
    public int b;
    public int a;
    public boolean useImmersiveMode;
}
