/*
 * Creates each of five renderers only when its flag is set and exposes them as public fields that
 * may be null. The controllers and CameraEffect check these fields before every use.
 */
package com.renvozo.app.meitucamera.effect;

import com.renvozo.render.FaceLiftRender;
import com.renvozo.render.FilterRender;
import com.renvozo.render.MTBeautyRender;
import com.renvozo.render.MTBlurAlongRender;
import com.renvozo.render.StyleRender;

public class RendererSet {
    public FilterRender filterRenderer = null;
    public MTBeautyRender beautyRenderer = null;
    public StyleRender darkRenderer = null;
    public MTBlurAlongRender blurRenderer = null;
    public FaceLiftRender faceLiftRenderer = null;

    /**
     * The flags map one to one to the fields, and a false flag leaves that field null.
     */
    public RendererSet(boolean useFilter, boolean useBeauty, boolean useDark, boolean useBlur, boolean useFaceLift) {
        if (useFilter) {
            this.filterRenderer = new FilterRender();
        }
        if (useBeauty) {
            this.beautyRenderer = new MTBeautyRender();
        }
        if (useDark) {
            this.darkRenderer = new StyleRender();
        }
        if(useBlur) {
            this.blurRenderer = new MTBlurAlongRender();
        }
        if (useFaceLift) {
            this.faceLiftRenderer = new FaceLiftRender();
        }
    }

    /**
     * The filter renderer gets no setup here; the beauty renderer is given its beauty type and
     * enabled, and the dark, blur and face lift renderers have init called.
     */
    public void initRenderers() {
        if(this.beautyRenderer != null) {
            this.beautyRenderer.setBeautyType(MTBeautyRender.BeautyType.Beauty_ScaleBeautyLevel);
            this.beautyRenderer.setEnabled(true);
        }
        if(this.darkRenderer != null) {
            this.darkRenderer.init();
        }
        if(this.blurRenderer != null) {
            this.blurRenderer.init();
        }
        if (this.faceLiftRenderer != null) {
            this.faceLiftRenderer.init();
        }
    }
}
