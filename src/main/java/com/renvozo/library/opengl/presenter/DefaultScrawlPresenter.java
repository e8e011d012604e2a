/*
 * Scrawl presenter that always uses a plain ScrawlTuneGroup built from the presenter's context.
 */
package com.renvozo.library.opengl.presenter;

import android.content.Context;

import com.renvozo.library.opengl.MTGLSurfaceView;
import com.renvozo.library.opengl.config.RenderConfig;
import com.renvozo.library.opengl.tune.BaseTune;
import com.renvozo.library.opengl.tune.ScrawlTuneGroup;
import com.renvozo.library.opengl.widget.UpShowView;

public class DefaultScrawlPresenter extends ScrawlPresenter {


    public DefaultScrawlPresenter(Context context, MTGLSurfaceView mSurfaceView, UpShowView
            upShowView, RenderConfig config) {
        super(context, mSurfaceView, upShowView, config);
    }

    /**
     * Called during the base constructor, so an override must not depend on this subclass's own
     * fields.
     */
    protected ScrawlTuneGroup createScrawlTuneGroup() {
        return new ScrawlTuneGroup(context);
    }

    @Override
    protected BaseTune createTuneGroup() {
        return createScrawlTuneGroup();
    }
}
