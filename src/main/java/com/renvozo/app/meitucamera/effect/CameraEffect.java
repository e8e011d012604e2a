/*
 * Runs the camera's GPU effect chain on frames shown in an MTSurfaceView: face lift, beauty,
 * filter and makeup passes run in that order inside renderFrame. These passes ping-pong between
 * the renderer's source, destination and output textures and a private temp texture. Public
 * setters either configure the controllers directly or queue GL work with the renderer's
 * addDrawRun, and most do nothing until a renderer with a positive size is set. updateFrame feeds
 * each image and its face data, which the filter and makeup passes later read, and sets the
 * too-dark flag that switches the face lift off. init prepares the renderers, and release deletes
 * this class's framebuffer and textures and releases the makeup renderer.
 */
package com.renvozo.app.meitucamera.effect;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.renvozo.core.facedetect.MTFaceUtils;
import com.renvozo.core.openglView.MTEffectBase;
import com.renvozo.core.openglView.MTOpenGLUtil;
import com.renvozo.core.openglView.MTRenderer;
import com.renvozo.core.openglView.MTSurfaceView;
import com.renvozo.core.processor.MteBaseEffectUtil;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.makeup.render.MakeupRealTimeRenderer;
import com.renvozo.render.FilterRender;

public class CameraEffect extends MTEffectBase {
    /**
     * The individual renderers are created per constructor flag, so any of them may be null and
     * each pass checks before use.
     */
    private RendererSet renderers = null;
    private MakeupRealTimeRenderer makeupRenderer = null;
    private MakeupController makeupController =  null;
    private FilterController filterController = null;

    /**
     * Private copy of the latest face data, read by the makeup pass; it stays null until a frame
     * arrives with face data.
     */
    private FaceData faceData = null;
    /**
     * True when the last frame was judged too dark; it skips the face lift and makes the beauty
     * pass start from the unprocessed source.
     */
    private boolean faceTooDark = false;

    /**
     * Zero means no framebuffer has been created yet, and -1 marks no texture for the two fields
     * below; release restores these sentinels.
     */
    private int framebuffer = 0;
    private int overlayTexture = -1;
    private int tempTexture = -1;

    /**
     * A null surface view is not registered and makes updateFrame ignore frames. Makeup objects
     * exist only when useMakeupAR is true, while the renderer set and filter controller are always
     * built.
     */
    public CameraEffect(final MTSurfaceView mSurfaceView, final boolean useFilter, final boolean useBeauty,
                        final boolean useDark, final boolean useBlur, final boolean useFaceLift,
                        final boolean useMakeupAR) {
        if(mSurfaceView != null) {
            this.mSurfaceView = mSurfaceView;
            this.mSurfaceView.setViewType(this);
        }
        if(useMakeupAR) {
            makeupRenderer = new MakeupRealTimeRenderer();
            makeupController = new MakeupController(makeupRenderer);
        }
        this.renderers = new RendererSet(useFilter, useBeauty, useDark, useBlur, useFaceLift);
        this.filterController = new FilterController(renderers);
    }

    /**
     * Binds fbo, attaches tex as its first color attachment and leaves fbo bound; returns false
     * when the framebuffer is incomplete.
     */
    private boolean attachTexture(final int fbo, final int tex) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, tex, 0);
        if(GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER) != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            return false;
        }
        return true;
    }

    /**
     * A renderer with zero or negative size counts as absent, so most public methods do nothing
     * until a sized renderer is set.
     */
    private boolean isRendererReady() {
        if(mRenderer == null || mRenderer.getHeight() <= 0 || mRenderer.getWidth() <= 0) {
            return false;
        }
        return true;
    }

    private boolean areRenderersReady() {
        if(renderers == null || filterController == null) {
            return false;
        }
        return true;
    }

    private boolean isMakeupReady() {
        if(makeupRenderer == null || makeupController == null) {
            return false;
        }
        return true;
    }

    /**
     * Deletes the texture and resets the id to -1, so a second call does nothing; the temp texture
     * and framebuffer follow the same pattern.
     */
    private void releaseOverlayTexture() {
        if(overlayTexture != -1) {
            GLES20.glDeleteTextures(1, new int[]{overlayTexture}, 0);
            overlayTexture = -1;
        }
    }

    private void releaseTempTexture() {
        if(tempTexture != -1) {
            GLES20.glDeleteTextures(1, new int[]{tempTexture}, 0);
            tempTexture = -1;
        }
    }

    private void releaseFramebuffer() {
        if(framebuffer != 0) {
            GLES20.glDeleteFramebuffers(1, new int[]{framebuffer}, 0);
            framebuffer = 0;
        }
    }

    /**
     * Only the first call creates the framebuffer, using the renderer's source texture to test
     * completeness before unbinding; once the id is nonzero, later calls return true at once.
     */
    private boolean prepareFramebuffer() {
        if(framebuffer == 0) {
            int[] frameBuffers = new int[1];
            GLES20.glGenFramebuffers(1, frameBuffers, 0);
            framebuffer = frameBuffers[0];
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, mRenderer.getTextureSrc(), 0);
            if(GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER) != GLES20.GL_FRAMEBUFFER_COMPLETE) {
                return false;
            }
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
        return true;
    }

    /**
     * Loading is queued with addDrawRun rather than done here, so it happens when the renderer
     * runs its queued work.
     */
    public void applyMakeup() {
        if(isRendererReady() && isMakeupReady()) {
            mRenderer.addDrawRun(new Runnable() {
                @Override
                public void run() {
                    makeupController.applyAll();
                }
            });
        }
    }

    /** ------------Filter functions------------ */
    public void setFilterStrength(final int strength) {
        // Unlike setFilter, strength and beauty level go to the controller at once instead of
        // being queued on the renderer.
        if(areRenderersReady()) {
            filterController.setFilterStrength(strength);
        }
    }

    /**
     * Dropped when the renderer has no size yet; otherwise the controller call is queued, and the
     * controller reparses only when size, folder or filter name changed.
     */
    public void setFilter(final int width, final int height, final String folder, final String filterName,
                          final int filterStrength, final int beautyLevel,
                          final boolean blurEnabled, final boolean darkEnabled) {
        if(isRendererReady()) {
            if(areRenderersReady()) {
                mRenderer.addDrawRun(new Runnable() {
                    @Override
                    public void run() {
                        filterController.setFilter(width, height, folder, filterName,
                                filterStrength, beautyLevel, blurEnabled, darkEnabled);
                    }
                });
            }
        }
    }

    public void setBeautyLevel(final int level) {
        if(areRenderersReady()) {
            filterController.setBeautyLevel(level);
        }
    }

    /**
     * The queued draw shows the overlay only once setOverlay has loaded a texture; requestRender
     * asks the surface view for a new frame.
     */
    public void showOverlay() {
        if(isRendererReady()) {
            mRenderer.addDrawRun(new Runnable() {
                @Override
                public void run() {
                    if(overlayTexture != -1) {
                        mRenderer.showExtraTexture(true);
                        mRenderer.getMTOpenGL().drawToScreen(overlayTexture);
                    }
                }
            });
            mSurfaceView.requestRender();
        }
    }

    /**
     * A null bitmap is ignored; the previous overlay texture is deleted before the new one is
     * loaded, so at most one overlay texture exists.
     */
    public void setOverlay(final Bitmap bitmap, final boolean flip) {
        if(isRendererReady() && bitmap != null) {
            mRenderer.addDrawRun(new Runnable() {
                @Override
                public void run() {
                    releaseOverlayTexture();
                    overlayTexture = MTOpenGLUtil.loadTexture(bitmap, -1, flip);
                }
            });
        }
    }

    /**
     * Shows the new image, passes face data to the filter, and recomputes faceTooDark for the next
     * renderFrame.
     */
    public void updateFrame(final NativeBitmap image, final FaceData data, final int albumOrientation, final String brightness) {
        if (mSurfaceView != null && image != null) {
            mSurfaceView.setBitmap(image, null);
            if (areRenderersReady() && data != null) {
                // Face data is copied only when present; a frame without face data keeps the
                // previous copy.
                faceData = data.copy();
                MTFaceUtils.convertFaceDataByType(faceData, 0);
                filterController.applyFaceData(faceData, albumOrientation);
            }

            // -1 stands for no brightness value; a non-numeric string makes Integer.parseInt throw
            // NumberFormatException.
            int value = -1;

            if(brightness != null) {
                value = Integer.parseInt(brightness);
            }

            // With a reported brightness, the frame counts as too dark only above 500: "620" gives
            // true, "300" gives false.
            if(value > -1) {
                faceTooDark = value > 500;
            } else {
                // Without one, the fourth value from avgFaceBright decides, with below 75 meaning
                // too dark; with no face data the flag is false.
                faceTooDark = data != null && MteBaseEffectUtil.avgFaceBright(image, data, 0)[3] < 75;
            }
        }
    }

    /**
     * 设置滤镜回调
     */
    public void setFilterCallback(final FilterRender.Callback filterCallback) {
        if (areRenderersReady()) {
            filterController.setFilterCallback(filterCallback);
        }
    }

    /**
     * Each call appends one more parsed makeup to the controller's list; the face lift level is
     * only stored and takes effect on the next applyMakeup.
     */
    public void setMakeupConfig(final String makeupStrings, final float faceLiftLevel) {
        if (isMakeupReady()) {
            makeupController.addMakeupFromString(makeupStrings);
            makeupController.setFaceLift(faceLiftLevel);
        }
    }

    /**
     * Each pass reads one texture through one framebuffer and writes another through the second,
     * swapping texture ids so the chain's result moves forward.
     */
    public void renderFrame(final boolean asyncRendering) {
        if(isRendererReady()) {
            // With asyncRendering set and the renderer already running, the frame is skipped
            // rather than queued; render() always asks for this mode.
            if(!asyncRendering || !mRenderer.getIsRunning()) {
                mRenderer.addDrawRun(new Runnable() {
                    @Override
                    public void run() {
                        // framebufferSrc is this class's own framebuffer and framebufferDes is the
                        // renderer's; both must exist or no pass runs.
                        if (prepareFramebuffer()) {
                            final int framebufferSrc = framebuffer;
                            final int framebufferDes = mRenderer.getMTOpenGL().getFramebuffer();
                            if (framebufferSrc != 0 && framebufferDes != 0) {
                                if(areRenderersReady()) {
                                    // The temp texture is created once at the renderer size and
                                    // seeded from the source; later frames reuse the same texture.
                                    if (tempTexture == -1) {
                                        tempTexture = MTOpenGLUtil.loadTexture(mRenderer.getWidth(), mRenderer.getHeight());
                                        mRenderer.getMTOpenGL().copyTexture(mRenderer.getTextureSrc(), tempTexture);
                                    }
                                    // The face lift and beauty passes run only while
                                    // FilterController.setBeautyLevel has flagged a level change.
                                    if(filterController.getBeautyChanged()) {
                                        if(renderers.faceLiftRenderer != null && !faceTooDark) {
                                            // Sets the face lift to 30, which FilterController
                                            // scales to 0.3.
                                            filterController.setEffectLevel(30);
                                            // The lift reads a fresh copy of the source and writes
                                            // into the destination texture.
                                            final int textureSrc = MTOpenGLUtil.loadTexture(mRenderer.getWidth(), mRenderer.getHeight());
                                            mRenderer.getMTOpenGL().copyTexture(mRenderer.getTextureSrc(), textureSrc);

                                            attachTexture(framebufferSrc, textureSrc);
                                            attachTexture(framebufferDes, mRenderer.getTextureDes());

                                            int newRt = renderers.faceLiftRenderer.renderToTexture(
                                                            framebufferSrc, textureSrc, framebufferDes,
                                                            mRenderer.getTextureDes(), mRenderer.getWidth(),
                                                            mRenderer.getHeight()
                                            );

                                            // If the lift wrote back into its input, that texture
                                            // replaces the destination and the old destination is
                                            // deleted; otherwise the copy is deleted. Either way
                                            // mTextureDes holds the lifted image and no extra
                                            // texture remains.
                                            if (newRt == textureSrc) {
                                                final int temp = mRenderer.mTextureDes;
                                                mRenderer.mTextureDes = textureSrc;
                                                GLES20.glDeleteTextures(1, new int[]{temp}, 0);
                                            } else {
                                                GLES20.glDeleteTextures(1, new int[]{textureSrc}, 0);
                                            }
                                        }
                                        if (renderers.beautyRenderer != null && filterController.getBeautyLevel() > 0) {
                                            // When the frame is too dark, the lift was skipped, so
                                            // both textures are reset from the source before
                                            // beauty runs.
                                            if (faceTooDark) {
                                                mRenderer.getMTOpenGL().copyTexture(mRenderer.getTextureSrc(), mRenderer.getTextureDes());
                                                mRenderer.getMTOpenGL().copyTexture(mRenderer.getTextureSrc(), tempTexture);
                                            }

                                            attachTexture(framebufferSrc, tempTexture);
                                            attachTexture(framebufferDes, mRenderer.getTextureDes());
                                            // Beauty runs in the reverse direction, reading the
                                            // destination and writing the temp texture.
                                            int ret = renderers.beautyRenderer.renderToTexture(framebufferDes, mRenderer.getTextureDes(),
                                                    framebufferSrc, tempTexture, mRenderer.getWidth(), mRenderer.getHeight());
                                            // If the result landed back in the destination,
                                            // swapping the ids moves it into tempTexture; either
                                            // way the beauty output ends in tempTexture, which the
                                            // filter pass reads.
                                            if (ret == mRenderer.mTextureDes) {
                                                int temp = mRenderer.mTextureDes;
                                                mRenderer.mTextureDes = tempTexture;
                                                tempTexture = temp;
                                            }
                                            // The flag is cleared only after beauty runs;
                                            // otherwise temp is refreshed on every frame, from the
                                            // face lift result when the lift ran, else from the
                                            // source.
                                            filterController.setBeautyChanged(false);
                                        } else {
                                            // Without a beauty pass, temp is refreshed from the
                                            // lift result when the lift could have run, and from
                                            // the source otherwise.
                                            mRenderer.getMTOpenGL().copyTexture(renderers.faceLiftRenderer != null && !faceTooDark
                                                    ? mRenderer.getTextureDes() : mRenderer.getTextureSrc(), tempTexture);
                                        }
                                    }
                                    // getWidth() stays -1 until setFilter has stored a size, so no
                                    // filter runs before that; the attach calls happen only when
                                    // the earlier checks pass.
                                    if (renderers.filterRenderer != null && filterController.getWidth() > 0
                                            && attachTexture(framebufferSrc, tempTexture) && attachTexture(framebufferDes, mRenderer.getTextureDes())) {
                                        int ret = renderers.filterRenderer.renderToTexture(framebufferSrc, tempTexture,
                                                framebufferDes, mRenderer.getTextureDes(), mRenderer.getWidth(), mRenderer.getHeight());
                                        // If the filter wrote back into tempTexture, the ids are
                                        // swapped so mTextureDes ends with the filtered frame.
                                        if (ret == tempTexture) {
                                            int temp = tempTexture;
                                            tempTexture = mRenderer.mTextureDes;
                                            mRenderer.mTextureDes = temp;
                                        }
                                    } else {
                                        // With no filter, the temp content becomes the destination
                                        // unchanged.
                                        mRenderer.getMTOpenGL().copyTexture(tempTexture, mRenderer.getTextureDes());
                                    }
                                }
                                // Makeup needs face data from at least one earlier updateFrame; it
                                // reads the destination and writes the renderer's output texture.
                                if(isMakeupReady() && faceData != null) {
                                    if (attachTexture(framebufferDes, mRenderer.getTextureDes()) &&
                                            attachTexture(framebufferSrc, mRenderer.getTextureOut())) {
                                        int ret;
                                        makeupRenderer.updateFaceData(null, faceData, mRenderer.getWidth(), mRenderer.getHeight(), 0, true);
                                        ret = makeupRenderer.onDrawFrame(mRenderer.getTextureDes(), mRenderer.getTextureOut(),
                                                mRenderer.getWidth(), mRenderer.getHeight(), framebufferDes, framebufferSrc);
                                        // If the result landed back in the destination, swapping
                                        // with mtextureOut puts it in the output texture; either
                                        // way the made-up frame ends in mtextureOut.
                                        if (ret == mRenderer.mTextureDes) {
                                            int temp = mRenderer.mTextureDes;
                                            mRenderer.mTextureDes = mRenderer.mtextureOut;
                                            mRenderer.mtextureOut = temp;
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
                mSurfaceView.requestRender();
            }
        }
    }

    /**
     * Unlike showOverlay, this sets the renderer flag directly instead of queuing it.
     */
    public void hideOverlay() {
        if(isRendererReady()) {
            mRenderer.showExtraTexture(false);
            mSurfaceView.requestRender();
        }
    }

    public void render() {
        renderFrame(true);
    }

    /**
     * Sets up only the renderers that the constructor created.
     */
    @Override
    public void init() {
        if(renderers != null) {
            renderers.initRenderers();
        }
        if(makeupRenderer != null) {
            makeupRenderer.init();
        }
    }

    /**
     * Frees the GL objects this class owns and resets their sentinels; the next renderFrame
     * recreates the framebuffer and temp texture.
     */
    @Override
    public void release() {
        releaseOverlayTexture();
        releaseTempTexture();
        releaseFramebuffer();
        if(makeupRenderer != null) {
            makeupRenderer.release();
        }
    }

    /**
     * A null renderer is ignored; otherwise this effect registers itself with the renderer.
     */
    @Override
    public void setRenderer(MTRenderer mRenderer) {
        if(mRenderer != null) {
            this.mRenderer = mRenderer;
            this.mRenderer.setEffect(this);
        }
    }

}
