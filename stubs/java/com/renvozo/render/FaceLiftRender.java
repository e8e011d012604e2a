/*
 * Stand-in for the GL face lift renderer of the real-time effect engine (not in the first commit,
 * served by no registry). It reshapes nothing: a frame comes back as its input texture.
 */
package com.renvozo.render;

public class FaceLiftRender {

    public void init() {
    }

    public void setLevel(float level) {
    }

    public int renderToTexture(int srcFbo, int srcTexture, int dstFbo, int dstTexture, int width, int height) {
        return srcTexture;
    }
}
