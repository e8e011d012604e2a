/*
 * Base for effects, holding the renderer and surface view that each subclass sets and uses.
 */
package com.renvozo.core.openglView;

public abstract class MTEffectBase {
	
	public MTEffectBase() {
		mRenderer = null;
	}
	
	public abstract void setRenderer(MTRenderer renderer);
	public abstract void init();
	protected MTRenderer mRenderer;
	protected MTSurfaceView mSurfaceView = null;
	public abstract void release();

}
