/*
 * Scrawl presenter whose tune group is a ChannelMixScrawlGroup built from the presenter's context.
 * The three-argument constructor passes a null config, which falls back to ScrawlPresenter's
 * default history setup.
 */
package com.renvozo.library.opengl.presenter;

import android.content.Context;

import com.renvozo.library.opengl.MTGLSurfaceView;
import com.renvozo.library.opengl.config.RenderConfig;
import com.renvozo.library.opengl.tune.BaseTune;
import com.renvozo.library.opengl.tune.ChannelMixScrawlGroup;
import com.renvozo.library.opengl.widget.UpShowView;

public class AltScrawlPresenter extends ScrawlPresenter {

    public AltScrawlPresenter(Context context, MTGLSurfaceView mSurfaceView, UpShowView upShowView) {
        this(context, mSurfaceView, upShowView, null);
    }

    public AltScrawlPresenter(Context context, MTGLSurfaceView mSurfaceView, UpShowView upShowView, RenderConfig config) {
        super(context, mSurfaceView, upShowView, config);
    }

    /**
     * Runs from the base constructor, so an override can rely only on fields the base constructor
     * has already set, such as context.
     */
    protected ChannelMixScrawlGroup createChannelMixGroup() {
        return new ChannelMixScrawlGroup(context);
    }

    @Override
    protected BaseTune createTuneGroup() {
        return createChannelMixGroup();
    }
}
