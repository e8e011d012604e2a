/*
 * Renders one bitmap texture through a filter on the GLSurfaceView render thread. Other threads
 * never touch GL directly: setImage, updateImage and setFilter queue runnables that onDrawFrame
 * drains before drawing, and runOnDrawEnd tasks run after it. The surface size comes from
 * onSurfaceChanged and the image size from setImage; updateVertices needs both before it can
 * shrink the full-screen quad so the image keeps its aspect ratio. onSurfaceCreated must run
 * before any drawing, since it initialises the filter's program.
 */
package com.renvozo.library.opengl;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.renvozo.library.opengl.config.RenderConfig;
import com.renvozo.library.opengl.shader.ShaderProgramCache;
import com.renvozo.library.opengl.tune.BaseTune;
import com.renvozo.library.opengl.utils.Rotation;
import com.renvozo.library.opengl.utils.TextureCoordsUtil;
import com.renvozo.library.opengl.utils.TextureUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 绘制图片纹理的渲染器
 */

public class MTGLRenderer implements GLSurfaceView.Renderer {

    /**
     * 缺省的顶点
     */
    public static final float[] VERTEX_COORDS = new float[] {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    /** 顶点坐标数组 **/
    private float[] vertexCoords = VERTEX_COORDS;


    /**
     * 在绘制前运行
     */
    private final Queue<Runnable> runOnDrawQueue = new LinkedList<>();
    /**
     * 在绘制结束后运行
     */
    private final Queue<Runnable> runOnDrawEndQueue = new LinkedList<>();
    /**
     * Direct buffers in native byte order, 4 bytes per float, as GL reads them from outside the
     * Java heap.
     */
    private final FloatBuffer vertexBuffer;
    private final FloatBuffer textureBuffer;
    /**
     * A value of 0 means no texture has been loaded yet, and onDrawFrame skips the draw.
     */
    private int textureId = 0;

    private BaseTune filter;//显示的滤镜
    private int surfaceWidth = 0;//绘制窗口宽度
    private int surfaceHeight = 0;//绘制窗口高度
    private int imageWidth = 0;//当前资源宽度
    private int imageHeight = 0;//当前资源高度
    /**
     * Both stay 1 until updateVertices has run with the surface and image sizes known.
     */
    private float scaleY = 1.0f;
    private float scaleX = 1.0f;
    /**
     * Set when the surface is created and cleared after the first real draw.
     */
    private boolean pendingFirstFrame = false;

    private RenderListener listener = null;


    /**
     * One cache is handed to every filter this renderer installs, so they all share it.
     */
    private ShaderProgramCache renderState = new ShaderProgramCache();
    public MTGLRenderer(BaseTune filter) {
        this.filter = filter;//设置显示滤镜
        vertexBuffer = ByteBuffer.allocateDirect(VERTEX_COORDS.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(VERTEX_COORDS);
        textureBuffer = ByteBuffer.allocateDirect(TextureCoordsUtil.TEXTURE_COORDS.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(TextureCoordsUtil.TEXTURE_COORDS);
    }

    /**
     * 执行等待渲染的事件
     *
     * @param queue 事件队列
     */
    private void runAll(Queue<Runnable> queue) {
        // Tasks run while the lock is held, so runOnDraw from another thread waits until the queue
        // is drained; a task that queues more work on this same queue gets it run in this same
        // pass.
        synchronized (queue) {
            while (!queue.isEmpty()) {
                queue.poll().run();
            }
        }
    }

    /**
     * 更新顶点坐标
     */
    protected void updateVertices() {
        // Whichever of setImage and onSurfaceChanged supplies its size second does the real
        // computation.
        if (surfaceWidth == 0 || surfaceHeight == 0 || imageWidth == 0 || imageHeight == 0) {
            return;
        }
        // The larger ratio makes the scaled image cover the surface, so w2 and h2 are at least the
        // surface size. Example: surface 1080x1920, image 1000x1000 gives bestS 1.92 and w2 = h2 =
        // 1920.
        float bestS = Math.max(surfaceWidth / (float) imageWidth, surfaceHeight / (float) imageHeight);
        int w2 = Math.round(imageWidth * bestS);
        int h2 = Math.round(imageHeight * bestS);
        // In that example scaleX = 1920/1920 = 1 and scaleY = 1920/1080 ≈ 1.78.
        scaleX = h2 / (float) surfaceHeight;
        scaleY = w2  / (float) surfaceWidth;

        float[] textureCoords = TextureCoordsUtil.getCoords(Rotation.NORMAL, false, false);
        // Dividing x by 1 and y by 1.78 gives a quad of ±1 by ±0.5625, which is 1080 by 1080
        // pixels, so the square image keeps its shape.
        vertexCoords = new float[]{
            VERTEX_COORDS[0] / scaleX,
            VERTEX_COORDS[1] / scaleY,
            VERTEX_COORDS[2] / scaleX,
            VERTEX_COORDS[3] / scaleY,
            VERTEX_COORDS[4] / scaleX,
            VERTEX_COORDS[5] / scaleY,
            VERTEX_COORDS[6] / scaleX,
            VERTEX_COORDS[7] / scaleY,
        };
        // Buffers are rewritten from the start and rewound to 0 so the next draw reads all eight
        // values.
        vertexBuffer.clear();
        vertexBuffer
            .put(vertexCoords)
            .position(0);
        textureBuffer.clear();
        textureBuffer.put(textureCoords)
            .position(0);
    }

    public void setImage(Bitmap bitmap, boolean isRecycle)
    {
        // The bitmap is checked only here; the texture upload runs later, on the GL thread.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }

        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // The old texture is freed before the new one replaces textureId, so it does not
                // leak.
                TextureUtils.deleteTexture(textureId);
                imageWidth = bitmap.getWidth();
                imageHeight = bitmap.getHeight();
                textureId = TextureUtils.loadTexture(bitmap, isRecycle);
                // Sizes must be set first, and scales recomputed before the filter gets them.
                updateVertices();
                filter.setTransform(imageWidth,imageHeight,scaleX,scaleY);
                if (listener != null)
                {
                    // Called on the GL thread.
                    listener.onImageLoaded();
                }
            }
        });
    }

    public void setListener(RenderListener listener)
    {
        this.listener = listener;
    }

    public void setFilter(final BaseTune filter)
    {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // The old filter is released only after the new one is in place, and before the
                // new one is initialised.
                final BaseTune oldFilter = MTGLRenderer.this.filter;
                MTGLRenderer.this.filter = filter;
                if (oldFilter != null)
                {
                    oldFilter.release();
                }
                MTGLRenderer.this.filter.setProgramBuilder(renderState);
                MTGLRenderer.this.filter.init();
                // Makes the new program current so the size and transform calls that follow act on
                // it.
                GLES20.glUseProgram(MTGLRenderer.this.filter.getProgramId());
                MTGLRenderer.this.filter.setInputSize(surfaceWidth, surfaceHeight);
                MTGLRenderer.this.filter.setTransform(imageWidth, imageHeight, scaleX, scaleY);
                if (listener != null)
                {
                    listener.onFilterChanged();
                }
            }
        });
    }

    /**
     * The task runs only when onDrawFrame is next called; in RENDERMODE_WHEN_DIRTY that needs a
     * render request.
     */
    public void runOnDraw(final Runnable runnable) {
        synchronized (runOnDrawQueue) {
            runOnDrawQueue.add(runnable);
        }
    }

    /**
     * Not queued: it acts at once on the filter current at call time, so a setFilter still in the
     * queue installs a filter without this matrix.
     */
    public void setFilterMatrix(final float[] matrix){
        filter.setMatrix(matrix);
    }

    /**
     * 替换纹理图片，不更新尺寸
     *
     * @param bitmap
     */
    public void updateImage(final Bitmap bitmap,  final boolean isRecycle) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }

        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // Image size and vertices are kept, so a bitmap of another size is drawn into the
                // old quad.
                TextureUtils.deleteTexture(textureId);
                textureId = TextureUtils.loadTexture(bitmap, isRecycle);
            }
        });
    }

    /**
     * 设置绘制结束后执行事件
     *
     * @param runnable 运行事件
     */
    public void runOnDrawEnd(final Runnable runnable) {
        synchronized (runOnDrawEndQueue) {
            runOnDrawEndQueue.add(runnable);
        }
    }

    /**
     * Returns the same array object; before the first updateVertices that is the static
     * VERTEX_COORDS.
     */
    public float[] getVertexCoords() {
        return vertexCoords;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // Queued changes are applied before drawing, so a new image or filter appears in this same
        // frame.
        runAll(runOnDrawQueue);

        if (textureId != 0) {
            filter.draw(textureId, vertexBuffer, textureBuffer);

            // If no listener is set, the flag stays true and the notice is sent on a later frame
            // once one is set.
            if (listener != null && pendingFirstFrame) {
                pendingFirstFrame = false;
                listener.onFirstFrame();
            }
        }

        runAll(runOnDrawEndQueue);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        boolean sizeChanged = false;
        // Vertices are recomputed only when the size actually changes, but the viewport and filter
        // input size are reset each time.
        if ((surfaceWidth != width) || (surfaceHeight != height)) {
            surfaceWidth = width;
            surfaceHeight = height;
            sizeChanged = true;
        }

        GLES20.glViewport(0, 0, width, height);
        // Makes the filter program current before its input size is set.
        GLES20.glUseProgram(filter.getProgramId());
        filter.setInputSize(width, height);

        if (sizeChanged) {
            updateVertices();
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Clear colour comes from the shared RenderConfig, which must be filled before the surface
        // is created.
        GLES20.glClearColor(
            RenderConfig.bgRed,
            RenderConfig.bgGreen,
            RenderConfig.bgBlue, 1);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);

        // Blending is turned on, but no blend function is set here.
        GLES20.glEnable(GLES20.GL_BLEND);

        // Each new GL context needs the filter rebuilt, as programs from an older context are
        // gone.
        filter.setProgramBuilder(renderState);
        filter.init();

        // Set again on each surface creation, so onFirstFrame fires again after the context is
        // recreated.
        pendingFirstFrame = true;
    }

    /**
     * Each callback runs on the GL thread from inside a queued task or onDrawFrame.
     */
    public interface RenderListener {
        void onImageLoaded();

        void onFilterChanged();

        void onFirstFrame();
    }
}
