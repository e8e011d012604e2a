/*
 * Drives makeup rendering for one image by combining a MakeupAdvanceSurface with the shared
 * MtImageControl singleton. loadImage feeds an image and face data to both, then turns off the
 * surface's built-in beautify options. The current part type and face index then select what
 * applyMakeup, setPartColor, setPartAlpha and clearMakeup act on. The last applied id, folder and
 * file are remembered so that repeating them is skipped; changing the face index or clearing
 * makeup forgets them. Images are read back from the singleton, which release also frees.
 */
package com.renvozo.meitupic.modularbeautify.makeup;

import android.graphics.Bitmap;

import com.renvozo.core.processor.MteHairDrawProcessor;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.makeup.image.MtImageControl;
import com.renvozo.makeup.parse.MakeupData;
import com.renvozo.makeup.parse.MakeupDataHelper;
import com.renvozo.makeup.parse.MakeupEffectColor;
import com.renvozo.makeup.render.MakeupAdvanceRender;
import com.renvozo.makeup.render.MakeupSetting;
import com.renvozo.makeup.surface.MakeupAdvanceSurface;

public class MakeupEngine {
    /**
     * Id of the last applied makeup; 0 means none is remembered.
     */
    private int makeupId = 0;
    private String makeupDir = null;
    private String makeupFile = null;
    /**
     * Part being edited; -1 until setPartType is called.
     */
    private int partType = -1;
    /**
     * Single element holding the face index, passed to the surface as an array.
     */
    private int[] partIndices;
    private MakeupAdvanceSurface surface;
    public static float presetColors[][] = {
            {113, 60, 45},
            {0, 0, 0},
            {151, 78, 48},
            {105, 28, 25},
            {178, 119, 71}
    };

    /**
     * Number of presetColors rows that detectHairColor scans; matches the five rows above.
     */
    public static int colorCount = 5;
    MakeupEffectColor effectColor;
    private int hairColorIndex;

    public MakeupEngine() {
        this.partIndices = new int[] { 0 };
        this.surface = null;
        this.effectColor = null;
        this.hairColorIndex = 0;
        this.surface = new MakeupAdvanceSurface();
    }

    private boolean isSurfaceReady() {
        if (this.surface != null) {
            return true;
        }
        return false;
    }

    /**
     * Switches off every automatic beautify option and sets the beauty alpha to 0; runs after each
     * loadImage.
     */
    private void applyDefaultSettings() {
        if (!this.isSurfaceReady()) {
            return;
        }
        final MakeupSetting nSetting = new MakeupSetting();
        nSetting.setbAutoContrast(false);
        nSetting.setbAdjustTune(false);
        nSetting.setbCleanFleck(false);
        nSetting.setbProtectMidEyebrow(false);
        nSetting.setbBrightEye(false);
        nSetting.setbDarkCircles(false);
        nSetting.setbCulateBeautify(false);
        nSetting.setbThinFace(false);
        nSetting.setbBigEye(false);
        nSetting.setbTune(false);
        nSetting.setbTeethWhiten(false);
        nSetting.setnBeautyAlpha(0);
        nSetting.setHalfFace(false);
        nSetting.setMakeupTest(false);
        nSetting.setAddExtWhite(false);
        this.surface.DoAdvancedMeiYanProc(nSetting);
    }

    /**
     * Returns 70 when there is no surface, when the same makeup is already applied, or when the
     * data cannot be parsed. Otherwise it returns the makeup alpha read from the parsed data.
     */
    public int applyMakeup(int makeupId, String makeDir, String makeFile){

        if (!this.isSurfaceReady()) {
            return 70;
        }

        // A matching id with a null folder or file counts as unchanged, so the call is skipped
        // without parsing.
        if (this.makeupId == makeupId && (makeDir == null || this.makeupDir.equals(makeDir)) && (makeFile == null || this.makeupFile.equals(makeFile))) {
            return 70;
        }

        // Stored before parsing, so after a failed parse the same arguments are still treated as
        // already applied.
        this.makeupDir = makeDir;
        this.makeupFile = makeFile;
        this.makeupId = makeupId;
        int type = this.partType;
        // Only the parser sees part type 2 as 1; the surface below still receives 2. For example,
        // mouth (2) is parsed as type 1 but drawn as part 2.
        if (this.partType == 2) {
            type = this.partType - 1;
        }
        final MakeupData makeupData = MakeupDataHelper.parserMakeupData(makeDir, makeFile, makeFile, 0, type, this.makeupId);
        if (makeupData == null) {
            return 70;
        }
        final int makeupAlpha = makeupData.getMakeupAlpha();
        this.surface.setMakingUpPart(makeupData, this.partType, this.partIndices);
        return makeupAlpha;
    }

    public void updateEffect() {
        if (!this.isSurfaceReady()) {
            return;
        }
        this.surface.updateMuEffect();
    }

    /**
     * Moving to another face forgets the remembered makeup, so the next applyMakeup with the same
     * id is not skipped.
     */
    public void setPartIndex(int index) {
        if (!this.isSurfaceReady() || this.partIndices[0] == index) {
            return;
        }
        this.makeupDir = null;
        this.makeupFile = null;
        this.makeupId = 0;
        this.partIndices[0] = index;
    }

    public void setFacePoints(FaceData facePoints) {
        if (!this.isSurfaceReady() || facePoints == null) {
            return;
        }
        this.surface.setFacePoint(facePoints, this.partIndices[0]);
    }

    public void loadImage(NativeBitmap bitmap, int maxImageSize, FaceData facePoints) {
        if (!this.isSurfaceReady() || bitmap == null || facePoints == null) {
            return;
        }
        MtImageControl.instance().setMaxShowSize(maxImageSize);
        MtImageControl.instance().loadFromImageNativeBitmap(bitmap);
        this.surface.loadImage(MtImageControl.instance(), facePoints, this.partIndices[0]);
        this.applyDefaultSettings();
    }

    public void setGLRunListener(final MakeupAdvanceRender.OnGLRunListener listener) {
        if (!this.isSurfaceReady() || listener == null) {
            return;
        }
        this.surface.setOnGLRunListener(listener);
    }

    public void setPartColor(float presetColor[]) {
        if (!this.isSurfaceReady() || presetColor == null) {
            return;
        }
        // Created once and reused, so an alpha set earlier through setPartAlpha stays on it when
        // the color changes.
        if (this.effectColor == null) {
            this.effectColor = new MakeupEffectColor();
        }
        this.effectColor.setRGB(presetColor);
        this.surface.setMakingUpPartColor(this.effectColor, this.partType, this.partIndices);
    }

    // Picks the preset color whose weighted brightness is closest to the average hair color.
    public float[] detectHairColor(final NativeBitmap sourceBitmap, final NativeBitmap hairMaskBitmap) {
        float[] color = null;
        if (this.isSurfaceReady() && sourceBitmap != null && hairMaskBitmap != null) {
            final float[] avgHairColor = MteHairDrawProcessor.avgHairColor(sourceBitmap, hairMaskBitmap);
            if (avgHairColor == null) {
                return color;
            }
            final float r = avgHairColor[0];
            final float g = avgHairColor[1];
            final float b = avgHairColor[2];
            // Reset only once an average exists; a null average leaves the previous index in
            // place.
            this.hairColorIndex = 0;
            // The weights are 0.3, 0.6 and 0.1 for red, green and blue, and the strict comparison
            // keeps the earlier preset on ties. Example: an average of (90, 30, 30) weighs 48, and
            // the presets weigh 74.4, 0, 96.9, 50.8 and 131.9, so the smallest gap, 2.8, picks
            // index 3.
            final float matchColorDistance = 255.0f;
            float minDistance = matchColorDistance;
            for (int iter = 0; iter < colorCount; ++iter) {
                final float colorDistance = Math.abs(0.3f * presetColors[iter][0] + 0.6f * presetColors[iter][1] + 0.1f * presetColors[iter][2] - (r * 0.3f + g * 0.6f + b * 0.1f));
                if (minDistance > colorDistance) {
                    minDistance = colorDistance;
                    this.hairColorIndex = iter;
                }
            }
            // Returns the presetColors row itself, not a copy; the result stays null when an input
            // or the average is null.
            color = presetColors[this.hairColorIndex];
        }
        return color;
    }

    public Bitmap getFullResultImage() {
        if (!this.isSurfaceReady()) {
            return null;
        }
        return MtImageControl.instance().getImage(2, 1.0f);
    }

    public void setPartType(int partType) {
        if (!this.isSurfaceReady() || this.partType == partType) {
            return;
        }
        this.partType = partType;
    }

    public Bitmap getOriginalImage() {
        if (!this.isSurfaceReady()) {
            return null;
        }
        return MtImageControl.instance().getShowImage(0);
    }

    public void setPartAlpha(int alpha) {
        if (!this.isSurfaceReady()) {
            return;
        }
        // The alpha is kept on the color object only if a color was set before.
        if (this.effectColor != null) {
            this.effectColor.setAlpha(alpha);
        }
        this.surface.setPartMakeupAlpha(this.partType, alpha, this.partIndices);
    }

    public Bitmap getResultImage() {
        if (!this.isSurfaceReady()) {
            return null;
        }
        return MtImageControl.instance().getShowImage(2);
    }

    public void clearMakeup() {
        if (!this.isSurfaceReady()) {
            return;
        }
        final String s = null;
        // Forgetting the remembered makeup lets the same id be applied again later.
        this.makeupId = 0;
        this.makeupFile = s;
        this.makeupDir = s;
        this.surface.clearPartMakeup(this.partType, this.partIndices);
    }

    public int getHairColorIndex() {
        return this.hairColorIndex;
    }

    public void resetGlPool() {
        if (!this.isSurfaceReady()) {
            return;
        }
        this.surface.resetGlPool();
    }

    public void release() {
        if (this.isSurfaceReady()) {
            this.surface.onDestroy();
        }
        // The singleton is released even when there is no surface; getOriginalImage and
        // getResultImage read from it.
        MtImageControl.instance().release();
    }
}
