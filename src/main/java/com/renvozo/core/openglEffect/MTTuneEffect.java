/*
 * Adjusts individual faces through a native processor, queuing each draw on the renderer and then
 * requesting a redraw. setFaceData passes face data with the renderer's size, so the renderer must
 * have a nonzero size first. applyEffetTexture draws one face's settings from the destination
 * texture into the output. prepareDrawTexture first passes the source and destination textures to
 * copyTexture, then draws every other face's settings from source into destination. The target
 * face can then be adjusted alone by applyEffetTexture.
 */
package com.renvozo.core.openglEffect;

import com.renvozo.core.openglView.MTEffectBase;
import com.renvozo.core.openglView.MTRenderer;
import com.renvozo.core.openglView.MTSurfaceView;
import com.renvozo.core.processor.MTuneProcessor;
import com.renvozo.core.types.FaceData;

public class MTTuneEffect extends MTEffectBase {
	
	private MTuneProcessor mNativeProcessor = null;
	
	public MTTuneEffect(MTSurfaceView surfaceView) {
		if(surfaceView != null) {
			this.mSurfaceView = surfaceView;
		}
		mNativeProcessor = new MTuneProcessor();
	}

	@Override
	public void setRenderer(MTRenderer renderer) {
		if(renderer != null) {
			this.mRenderer = renderer;
			this.mRenderer.setEffect(this);
		}
	}

	@Override
	public void init() {
		if(mNativeProcessor != null) {
			mNativeProcessor.init();
		}
	}
		
	public void applyEffetTexture(final int faceID, final MTTuneEffectParam param) {
		if(mNativeProcessor != null && mSurfaceView != null && mRenderer != null && mRenderer.getHeight() > 0 && mRenderer.getWidth() > 0) {
			// Unlike the deformation effect, the redraw is requested only when work was actually
			// queued.
			if(param != null && mRenderer.getIsRunning() == false) {
				mRenderer.addDrawRun(new Runnable() {
					@Override
					public void run() {
						// Each group is sent by its Type ordinal: MT_EyeLift is 1, MT_NoseLift 2,
						// MT_MouthLift 3 and MT_FaceLift 4. The param arrays are read when the run
						// executes, not when it is queued.
						mNativeProcessor.setParameterValues(MTTuneEffectParam.Type.MT_EyeLift.ordinal(), param.eyeParam);
						mNativeProcessor.setParameterValues(MTTuneEffectParam.Type.MT_NoseLift.ordinal(), param.noseParam);
						mNativeProcessor.setParameterValues(MTTuneEffectParam.Type.MT_MouthLift.ordinal(), param.mouthParam);
						mNativeProcessor.setParameterValues(MTTuneEffectParam.Type.MT_FaceLift.ordinal(), param.faceParam);
						mNativeProcessor.drawToTexture(faceID, mRenderer.getTextureDes(), mRenderer.getWidth(), mRenderer.getHeight(), mRenderer.getTextureOut());
					}
				});
				mSurfaceView.requestRender();
			}
		}
	}	
	
	public void prepareDrawTexture(final int tarFaceID, final MTTuneEffectParam param[]) {
		if(mNativeProcessor != null && mSurfaceView != null && mRenderer != null && mRenderer.getHeight() > 0 && mRenderer.getWidth() > 0) {
			if(param != null) {
				mRenderer.addDrawRun(new Runnable() {
					@Override
					public void run() {
						mRenderer.getMTOpenGL().copyTexture(mRenderer.getTextureSrc(), mRenderer.getTextureDes());
						for(int i = 0; i < param.length; i++) {
							// Every face except the target is drawn; with tarFaceID 1 and entries
							// for faces 0, 1 and 2, only faces 0 and 2 are drawn.
							if( tarFaceID != param[i].faceID) {
								mNativeProcessor.setParameterValues(MTTuneEffectParam.Type.MT_EyeLift.ordinal(), param[i].eyeParam);
								mNativeProcessor.setParameterValues(MTTuneEffectParam.Type.MT_NoseLift.ordinal(), param[i].noseParam);
								mNativeProcessor.setParameterValues(MTTuneEffectParam.Type.MT_MouthLift.ordinal(), param[i].mouthParam);
								mNativeProcessor.setParameterValues(MTTuneEffectParam.Type.MT_FaceLift.ordinal(), param[i].faceParam);
								mNativeProcessor.drawToTexture(param[i].faceID, mRenderer.getTextureSrc(), mRenderer.getWidth(), mRenderer.getHeight(), mRenderer.getTextureDes());
							}
						}
					}
				});
				mSurfaceView.requestRender();
			}
		}
	}
	
	public void setFaceData(FaceData facedata) {
		// A null face data or a renderer that has no size yet is ignored without any error.
		if(mNativeProcessor != null && mRenderer != null && mRenderer.getHeight() > 0 && mRenderer.getWidth() > 0) {
			if(facedata != null) {
				mNativeProcessor.setFaceData(facedata, mRenderer.getWidth(), mRenderer.getHeight());
			}
		}
	}
	
	@Override
	public void release() {
		if(mNativeProcessor != null) {
			mNativeProcessor.release();
		}
	}
}
