/*
 * Stand-in for the GL filter renderer of the real-time effect engine (not in the first commit,
 * served by no registry). It applies no filter: a frame comes back as its input texture.
 */
package com.renvozo.render;

import android.graphics.RectF;

import com.renvozo.core.MTFilterType;
import com.renvozo.core.types.FaceData;
import com.renvozo.parse.FilterData;

public class FilterRender {

    public interface Callback {
    }

    public void setCallback(Callback callback) {
    }

    public void setOrientation(int orientation) {
    }

    public void setFilterScaleType(MTFilterType.MTFilterScaleType scaleType) {
    }

    public void setDisPlayView(RectF displayRect) {
    }

    public void setBodyTexture(int textureId) {
    }

    public void setFilterData(FilterData filterData) {
    }

    public void setIntensity(float intensity) {
    }

    public void setFaceData(FaceData faceData) {
    }

    public int renderToTexture(int srcFbo, int srcTexture, int dstFbo, int dstTexture, int width, int height) {
        return srcTexture;
    }
}
