/*
 * Groups child tunes with a set of textures, each attached to its own framebuffer. Indices below
 * textureCount are offsetX by offsetY, and the extra indices after them may be half that size.
 * setTransform forwards the transform to the children and rebuilds every fbo; draw records the
 * input texture and buffers, then runs the queued draw tasks, which bind fbos by index and copy
 * textures with textureTune. Init, input size, program cache and release go to every child in the
 * order added, starting with textureTune, which the constructor adds first.
 */
package com.renvozo.library.opengl.tune;

import android.content.Context;
import android.opengl.GLES20;

import com.renvozo.core.types.NativeBitmap;
import com.renvozo.library.opengl.MTGLRenderer;
import com.renvozo.library.opengl.shader.ShaderProgramCache;
import com.renvozo.library.opengl.utils.Rotation;
import com.renvozo.library.opengl.utils.TextureCoordsUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

public class BaseTuneGroup extends BaseTune {
    /**
     * Parallel arrays in which textures[i] is the colour attachment of framebuffers[i]; both stay
     * null until a transform with non-zero size arrives.
     */
    protected int[] framebuffers = null;
    protected int[] textures = null;
    /**
     * Input of the latest draw call, kept for the tasks that run during it.
     */
    protected int inputTextureId = 0;
    private int textureCount;
    protected int extraTextureCount;
    protected int extraTextureWidth;
    protected int extraTextureHeight;
    protected List<BaseTune> childGroups;
    protected FloatBuffer inputVertexBuffer;
    protected FloatBuffer inputTexCoordBuffer;

    /**
     * Full-screen quad used when drawing into fbos.
     */
    protected final FloatBuffer defaultVertexBuffer;
    protected final FloatBuffer defaultTexCoordBuffer;
    protected TextureTune textureTune;
    protected ShowMode showMode = ShowMode.SHOW_REDRAW;

    /**
     * The counts are stored after chaining and are first read by initTextures during setTransform.
     */
    public BaseTuneGroup(Context context, String vs, String fs, int textureCount,int extraTextureCount) {
        this(context, vs, fs, null);
        this.textureCount = textureCount;
        this.extraTextureCount = extraTextureCount;
    }

    protected BaseTuneGroup(Context context, String vs, String fs, List<BaseTune> childGroups) {
        super(context, vs, fs);
        this.childGroups = childGroups;
        if (this.childGroups == null) {
            this.childGroups = new ArrayList<BaseTune>();
        }
        defaultVertexBuffer = ByteBuffer.allocateDirect(MTGLRenderer.VERTEX_COORDS.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        defaultVertexBuffer.put(MTGLRenderer.VERTEX_COORDS).position(0);

        final float[] textureCoords = TextureCoordsUtil.getCoords(Rotation.NORMAL, false, true);
        defaultTexCoordBuffer = ByteBuffer.allocateDirect(textureCoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        defaultTexCoordBuffer.put(textureCoords).position(0);

        textureTune = new TextureTune(context);
        addChild(textureTune);
    }

    /**
     * Hook called after every fbo has been created.
     */
    protected void onTexturesReady() {
    }

    // create a texture and a framebuffer for each fbo index
    private void initTextures() {
        // A zero size returns before deleting, so existing fbos are kept and none are created.
        if(offsetX == 0 || offsetY == 0) {
            return;
        }
        if (framebuffers != null) {
            deleteTextures();
        }
        textures = new int[textureCount + extraTextureCount];
        framebuffers = new int[textureCount + extraTextureCount];
        // extra textures are halved when the output is larger than 400
        if (extraTextureCount > 0) {
            // With either side over 400, 1080 by 720 gives 540 by 360; 400 by 300 stays full size.
            if (offsetX > 400 || offsetY > 400) {
                extraTextureWidth = (int) (offsetX / 2f);
                extraTextureHeight = (int) (offsetY / 2f);
            } else {
                extraTextureWidth = offsetX;
                extraTextureHeight = offsetY;
            }
        }
        for (int i = 0; i < (textureCount + extraTextureCount); ++i) {
            GLES20.glGenTextures(1, textures, i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            if(i < textureCount) {
                // Allocates storage only, with no pixels; linear filtering and edge clamping
                // follow.
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, offsetX, offsetY,
                        0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            } else {
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, extraTextureWidth, extraTextureHeight,
                        0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            }
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_S,GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_T,GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

            GLES20.glGenFramebuffers(1, framebuffers, i);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[i]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, textures[i], 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
        onTexturesReady();
    }

    /**
     * Returns to the default framebuffer with the input size as the viewport, after fbo passes
     * have set their own viewports.
     */
    protected void resetViewport() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, inputWidth, inputHeight);
    }

    protected void deleteTextures(){
        if (textures != null) {
            GLES20.glDeleteTextures(textures.length, textures, 0);
            textures = null;
        }
        if (framebuffers != null) {
            GLES20.glDeleteFramebuffers(framebuffers.length, framebuffers, 0);
            framebuffers = null;
        }
    }

    protected void drawInputTexture() {
        bindFbo(0);
        textureTune.draw(inputTextureId, defaultVertexBuffer, defaultTexCoordBuffer, true);
    }

    /**
     * Queued rather than run, so the copy into fbo 0 happens in the next draw, once the input
     * texture is known.
     */
    public void initGroup() {
        addDrawTask(new Runnable() {
            @Override
            public void run() {
                drawInputTexture();
            }
        });
    }

    public ShowMode getShowMode() {
        return showMode;
    }

    @Override
    protected void onInit() {
        super.onInit();
        // Children are initialised after this group's own init.
        for (BaseTune tune : childGroups) {
            tune.init();
        }
    }

    @Override
    public void setInputSize(int inputWidth, int inputHeight) {
        super.setInputSize(inputWidth, inputHeight);
        for (BaseTune tune : childGroups) {
            tune.setInputSize(inputWidth, inputHeight);
        }
    }

    @Override
    public void setTransform(int x, int y, float scaleX, float scaleY) {
        // Children receive the transform before initTextures reallocates every fbo at the new
        // size, which drops earlier fbo contents. This method makes GL calls, so the GL context
        // must be current.
        super.setTransform(x, y, scaleX, scaleY);
        for (BaseTune tune : childGroups) {
            tune.setTransform(x, y, scaleX, scaleY);
        }
        initTextures();
    }

    @Override
    public void draw(int texture, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        super.draw(texture, vertexBuffer, textureBuffer);
        // Stored before runDrawTasks so the queued tasks see this frame's input.
        inputTextureId = texture;
        inputVertexBuffer = vertexBuffer;
        inputTexCoordBuffer = textureBuffer;
        runDrawTasks();
    }

    /**
     * Reads fbo 0 as RGBA into an int array of offsetX * offsetY, then rebinds the screen.
     */
    public void readToBitmap(NativeBitmap nativeBitmap) {
        if (nativeBitmap == null) {
            return;
        }
        bindFbo(0);
        IntBuffer iVal = IntBuffer.allocate(offsetX * offsetY);
        GLES20.glReadPixels(0, 0, offsetX, offsetY, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, iVal);
        resetViewport();
        nativeBitmap.setPixels(iVal.array(),offsetX,offsetY,0);
    }

    @Override
    public void setProgramBuilder(ShaderProgramCache programBuilder) {
        super.setProgramBuilder(programBuilder);
        for (BaseTune tune : childGroups) {
            tune.setProgramBuilder(programBuilder);
        }
    }

    public void setShowMode(ShowMode mode) {
        this.showMode = mode;
    }

    public void addChild(BaseTune tune) {
        if (tune != null) {
            childGroups.add(tune);
        }
    }

    /**
     * Only textureTune receives the matrix, because the base version is not called.
     */
    @Override
    public void setMatrix(float[] texMatrix) {
        textureTune.setMatrix(texMatrix);
    }

    /**
     * Takes effect at the next initTextures.
     */
    public void setExtraTextureCount(int extraTextureCount) {
        this.extraTextureCount = extraTextureCount;
    }

    public int[] getTextures() {
        return textures;
    }

    @Override
    protected void onRelease() {
        deleteTextures();
        for (BaseTune tune : childGroups) {
            tune.release();
        }
        super.onRelease();
    }

    /**
     * Ignores invalid indices; the viewport matches the texture size of the section that the index
     * falls in.
     */
    protected void bindFbo(int fboIndex) {
        if (!isValidFbo(fboIndex)) {
            return;
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[fboIndex]);
        if(fboIndex < textureCount) {
            GLES20.glViewport(0, 0, offsetX, offsetY);
        } else {
            GLES20.glViewport(0, 0, extraTextureWidth, extraTextureHeight);
        }
    }

    /**
     * Returns false before the fbos exist or after deleteTextures.
     */
    public boolean isValidFbo(int index) {
        return framebuffers != null && index >= 0 && index < framebuffers.length;
    }

    public enum ShowMode {
        SHOW_ORI, SHOW_REDRAW, SHOW_SCRAWL, SHOW_BLUR_AREA, SHOW_BLUR_AREA_AND_SCRAWL
    }

    /**
     * Draws fbo 0 to the screen using the input's vertex and texture buffers.
     */
    protected void drawResult() {
        resetViewport();
        textureTune.draw(textures[0], inputVertexBuffer, inputTexCoordBuffer);
    }

    protected void drawOriginal() {
        resetViewport();
        textureTune.draw(inputTextureId, inputVertexBuffer, inputTexCoordBuffer);
    }
}
