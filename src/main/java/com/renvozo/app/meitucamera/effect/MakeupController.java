/*
 * Collects parsed makeup data and a face lift level, and hands both to a MakeupRealTimeRenderer
 * when applyAll runs.
 */
package com.renvozo.app.meitucamera.effect;

import com.renvozo.makeup.parse.MakeupData;
import com.renvozo.makeup.parse.MakeupDataHelper;
import com.renvozo.makeup.render.MakeupRealTimeRenderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MakeupController {

    private MakeupRealTimeRenderer renderer = null;

    /**
     * Grows with each added makeup; nothing here removes entries, so applyAll loads every makeup
     * added so far.
     */
    private final ArrayList<MakeupData> makeups = new ArrayList();

    private float faceLift = 0;

    public MakeupController(MakeupRealTimeRenderer renderer) {
        this.renderer = renderer;
    }

    /** ------------Makeup functions------------ */
    public void applyAll() {
        // An empty list or a missing renderer makes this a no-op, including the face lift values.
        if(renderer != null && !makeups.isEmpty()
                && makeups.size() > 0) {
            // The renderer receives a read-only view of the list, not a copy.
            List<MakeupData> makeupList = Collections.unmodifiableList(makeups);
            renderer.loadMakeupEffect(makeupList);
            // The same faceLift value goes to all five face-lift types.
            setFaceLiftValue(MakeupRealTimeRenderer.FaceLiftType.FL_EYE_TRANS, faceLift);
            setFaceLiftValue(MakeupRealTimeRenderer.FaceLiftType.FL_SCALE_ALANASI, faceLift);
            setFaceLiftValue(MakeupRealTimeRenderer.FaceLiftType.FL_FACE_TRANS, faceLift);
            setFaceLiftValue(MakeupRealTimeRenderer.FaceLiftType.FL_JAW_TRANS, faceLift);
            setFaceLiftValue(MakeupRealTimeRenderer.FaceLiftType.FL_MOUTH_TRANS, faceLift);
        }
    }

    /**
     * Only stores the level; it reaches the renderer on the next applyAll.
     */
    public void setFaceLift(final float level) {
        if(faceLift != level) {
            faceLift = level;
        }
    }

    public void addMakeup(MakeupData makeup) {
        if(makeup != null) {
            makeups.add(makeup);
        }
    }

    /**
     * A null string is ignored, and a null parse result is dropped by addMakeup.
     */
    public void addMakeupFromString(final String makeup) {
        if(makeup != null) {
            MakeupData makeupData = MakeupDataHelper.parserMakeupData(makeup, null, null);
            addMakeup(makeupData);
        }
    }

    public void setFaceLiftValue(MakeupRealTimeRenderer.FaceLiftType type, float value) {
        if(renderer != null) {
            renderer.setFaceLiftParam(type, value);
        }
    }
}
