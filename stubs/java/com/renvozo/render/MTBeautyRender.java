/*
 * Stand-in for the GL beauty renderer of the real-time effect engine (not in the first commit,
 * served by no registry). It draws nothing: a frame comes back as its input texture.
 */
package com.renvozo.render;

public class MTBeautyRender {

    public enum BeautyType {
        Beauty_ScaleBeautyLevel
    }

    public void setBeautyType(BeautyType type) {
    }

    public void setEnabled(boolean enabled) {
    }

    public void setBeautyLevel(float level) {
    }

    public void setSkinSmoothLevel(float level) {
    }

    public void setSharpness(float sharpness) {
    }

    public int renderToTexture(int srcFbo, int srcTexture, int dstFbo, int dstTexture, int width, int height) {
        return srcTexture;
    }
}
