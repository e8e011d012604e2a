/*
 * Connects the presenter base class to an EffectTuneGroup built from the same dict. Every render
 * request first re-queues the group's full chain pass, so the chain is redrawn with the current
 * uniform values.
 */
package com.renvozo.library.opengl.effect;

import android.content.Context;

import com.renvozo.core.parse.MteDict;
import com.renvozo.library.opengl.MTGLSurfaceView;
import com.renvozo.library.opengl.config.RenderConfig;
import com.renvozo.library.opengl.presenter.BaseTunePresenter;
import com.renvozo.library.opengl.effect.tune.EffectTuneGroup;
import com.renvozo.library.opengl.listener.MTGLBaseListener;
import com.renvozo.library.opengl.tune.BaseTune;

public class TuneEffect extends BaseTunePresenter {

    public TuneEffect(Context context, MteDict dict, MTGLSurfaceView surfaceView, RenderConfig renderConfig) {
        super(context, surfaceView, renderConfig, dict);
    }

    protected EffectTuneGroup buildTuneGroup(){
        return new EffectTuneGroup(context, dict);
    }

    @Override
    protected MTGLBaseListener createListener() {
        return null;
    }

    /**
     * refresh() comes before super.requestRender() so the chain pass is already queued when the
     * frame is drawn.
     */
    @Override
    public void requestRender() {
        ((EffectTuneGroup)tuneGroup).refresh();
        super.requestRender();
    }

    @Override
    protected BaseTune createTuneGroup() {
        return buildTuneGroup();
    }
}
