/*
 * Applies a deformation to the renderer's textures by queuing work on the renderer through
 * addDrawRun and then asking the surface view to redraw. The constructor keeps the view and
 * creates the native processor, and setRenderer links the renderer back to this effect.
 * applyEffetTexture draws from the destination texture into the output texture, while
 * prepareDrawTexture passes the output and destination textures to copyTexture.
 */
package com.renvozo.core.openglEffect;

import com.renvozo.core.openglView.MTEffectBase;
import com.renvozo.core.openglView.MTRenderer;
import com.renvozo.core.openglView.MTSurfaceView;
import com.renvozo.core.processor.ImageDeformationProcessor;

public class MTDeformationEffect extends MTEffectBase {
	
	public enum Type {
		MT_HORIZONTAL, MT_VERTICAL, MT_CENTER,
	}
	
	private ImageDeformationProcessor mNativeProcessor = null;

	public MTDeformationEffect(MTSurfaceView surfaceView) {
		if(surfaceView != null) {
			this.mSurfaceView = surfaceView;
		}
		mNativeProcessor = new ImageDeformationProcessor();
	}

	@Override
	public void setRenderer(MTRenderer renderer) {
		if(renderer != null) {
			this.mRenderer = renderer;
			this.mRenderer.setEffect(this);
		}
	}

	@Override
	public void init() {}
		
	public void applyEffetTexture(final Type type, final float effectValue) {
		// If the processor, view or renderer is missing, or the renderer has zero width or height,
		// nothing is queued or rendered.
		if(mNativeProcessor != null && mSurfaceView != null && mRenderer != null && mRenderer.getHeight() > 0 && mRenderer.getWidth() > 0) {
			// Work is queued only while the renderer reports it is not running, but the redraw
			// below is requested either way.
			if(mRenderer.getIsRunning() == false) {
				mRenderer.addDrawRun(new Runnable() {
					@Override
					public void run() {
						// The native side gets the enum ordinal: MT_HORIZONTAL is 0, MT_VERTICAL 1
						// and MT_CENTER 2, so reordering the constants changes the mode sent.
						mNativeProcessor.setModelValues(type.ordinal());
						mNativeProcessor.setEffectValues(effectValue);
						mNativeProcessor.drawToTexture(mRenderer.getTextureDes(), mRenderer.getWidth(), mRenderer.getHeight(), mRenderer.getTextureOut());
					}
				});
			}
			mSurfaceView.requestRender();
		}
	}	
	
	public void prepareDrawTexture() {
		if(mSurfaceView != null && mRenderer != null) {
			mRenderer.addDrawRun(new Runnable() {
				@Override
				public void run() {
					mRenderer.getMTOpenGL().copyTexture(mRenderer.getTextureOut(), mRenderer.getTextureDes());
				}
			});
			mSurfaceView.requestRender();
		}
	}
	
	
	@Override
	public void release() {
		if(mNativeProcessor != null) {
			mNativeProcessor.release();
		}
	}
}
