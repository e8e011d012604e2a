/*
 * Keeps the filter, beauty, dark-style, blur and face-lift renderers of a RendererSet in step with
 * the current settings. setFilter is the main path: it detects a change, parses the filter data
 * and pushes strength, beauty, dark style and blur to the renderers. The beautyChanged flag
 * records a pending beauty change, which CameraEffect's renderFrame reads and clears.
 */
package com.renvozo.app.meitucamera.effect;

import com.renvozo.core.types.FaceData;
import com.renvozo.parse.FilterData;
import com.renvozo.parse.FilterDataHelper;
import com.renvozo.render.FilterRender;

public class FilterController {

    /**
     * -1 means no filter size has been stored, and CameraEffect skips its filter pass while width
     * is not positive.
     */
    private int width = -1;

    private int height = -1;

    private String folder = null;

    private String filterName = null;

    private int beautyLevel = 0;

    /**
     * Set by setBeautyLevel when the level changes, and cleared by renderFrame after a beauty
     * pass.
     */
    private boolean beautyChanged = false;

    private boolean darkFirst = false;

    private RendererSet renderers = null;

    public FilterController(RendererSet renderers) {
        this.renderers = renderers;
    }

    private void setDarkStyle(String darkStyle) {
        if(renderers.darkRenderer != null) {
            renderers.darkRenderer.setStyle(darkStyle);
        }
    }

    /**
     * Filter-related calls need a filter renderer; the other setters test only their own renderer.
     */
    private boolean isReady() {
        if(renderers == null || renderers.filterRenderer == null) {
            return false;
        }
        return true;
    }

    public int getWidth() {
        return width;
    }

    /**
     * level is a percentage: 30 becomes 0.3.
     */
    public void setEffectLevel(float level) {
        if(renderers.faceLiftRenderer != null) {
            renderers.faceLiftRenderer.setLevel(level / 100.0f);
        }
    }

    /** ------------Filter functions------------ */
    public void setFilterStrength(final int strength) {
        // strength is a percentage: 80 becomes an intensity of 0.8.
        if(renderers.filterRenderer != null) {
            renderers.filterRenderer.setIntensity(strength / 100.0f);
        }
    }

    public void setFilter(final int width, final int height, final String folder,
                          final String filterName, final int filterStrength,
                          final int beautyLevel, final boolean blurEnabled, final boolean darkEnabled) {
        if (isReady()) {
            // The first call passes because width starts at -1, unless -1 is passed; a null stored
            // folder or name never counts as a change on its own.
            if (this.width != width || this.height != height
                    || (this.folder != null && !this.folder.equals(folder))
                    || (this.filterName != null && !this.filterName.equals(filterName))) {
                // The new values are stored before parsing, so a repeated call with the same
                // arguments does nothing even when parsing returned null.
                this.width = width;
                this.height = height;
                this.folder = folder;
                this.filterName = filterName;
                FilterData filterData = FilterDataHelper.parserFilterData(filterName, folder, width, height);
                // When parsing yields nothing, the renderers keep their previous filter data and
                // settings.
                if(filterData != null) {
                    darkFirst = (filterData.getDarkOrder() == 0);
                    renderers.filterRenderer.setFilterData(filterData);
                    setFilterStrength(filterStrength);
                    setBeautyLevel(beautyLevel);
                    setDarkStyle(filterData.getDarkStyle());
                    setDarkStyleEnabled(darkEnabled);
                    setBlurEnabled(blurEnabled);
                }
            }
        }
    }

    /**
     * Null face data is ignored, and the renderer keeps what it had.
     */
    public void applyFaceData(final FaceData faceData, final int orientation) {
        if (this.isReady()) {
            if (faceData != null) {
                renderers.filterRenderer.setFaceData(faceData);
                renderers.filterRenderer.setOrientation(orientation);
            }
        }
    }

    public void setFilterCallback(final FilterRender.Callback filterCallback) {
        if (renderers.filterRenderer != null && filterCallback != null) {
            renderers.filterRenderer.setCallback(filterCallback);
        }
    }

    public void setBlurEnabled(boolean blur) {
        if(renderers.blurRenderer != null) {
            renderers.blurRenderer.setEnabled(blur);
        }
    }

    /**
     * Level is a percentage: 50 becomes 0.5 with sharpness 0.6, while 0 sets sharpness to 0.
     */
    public void setBeautyLevel(final int level) {
        if (renderers.beautyRenderer != null && this.beautyLevel != level) {
            if(level == 0) {
                renderers.beautyRenderer.setSharpness(level);
            } else {
                renderers.beautyRenderer.setSharpness(0.6f);
            }
            this.beautyChanged = true;
            this.beautyLevel = level;
            renderers.beautyRenderer.setBeautyLevel(level / 100.0f);
        } else {
            // A call with the current level, or without a beauty renderer, clears the flag, so it
            // also cancels a change that renderFrame has not yet handled.
            this.beautyChanged = false;
        }
    }

    public void setDarkStyleEnabled(final boolean darkEnabled) {
        if(renderers.darkRenderer != null) {
            renderers.darkRenderer.setEnabled(darkEnabled);
        }
    }

    /** ------------Getters & Setters------------ */
    public boolean getBeautyChanged() {
        return beautyChanged;
    }

    public int getBeautyLevel() {
        return beautyLevel;
    }

    public void setBeautyChanged(boolean changed) {
        this.beautyChanged = changed;
    }
}
