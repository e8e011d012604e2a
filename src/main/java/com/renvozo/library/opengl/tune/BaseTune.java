/*
 * Base for single-shader GL passes: the constructor reads vertex and fragment shader text from
 * assets, init builds the program through a ShaderProgramCache and looks up the position and
 * texcoord attributes, and drawBuffers runs one pass. A pass makes the program current, drains
 * queued pre-draw tasks, then, once initialized, binds attributes, lets subclasses bind textures
 * and uniforms, draws and disables the attributes. Subclasses hook in through onInit, bindTextures
 * and onDraw. Three locked queues let code on other threads hand work to the drawing thread, and
 * release clears the initialized flag so later passes stop after their tasks.
 */
package com.renvozo.library.opengl.tune;

import android.content.Context;
import android.opengl.GLES20;
import android.text.TextUtils;
import android.util.Log;

import com.renvozo.core.util.CryptUtil;
import com.renvozo.library.opengl.shader.ShaderProgramCache;

import java.nio.FloatBuffer;
import java.util.LinkedList;

public class BaseTune {

    // Context
    protected Context context;

    // Program
    protected int programId;
    /**
     * Must be set with setProgramBuilder before init, because onInit calls it without a null
     * check.
     */
    private ShaderProgramCache programBuilder;

    // Handle
    protected int positionHandle;
    protected int texCoordHandle;

    // 顶点
    protected String vertexShader;
    // 片段
    protected String fragmentShader;

    // 初始长宽
    protected int inputWidth = 0;
    protected int inputHeight = 0;
    // 偏移位置
    protected int offsetX = 0;
    protected int offsetY = 0;
    // 缩放比例
    protected float scaleX = 1f;
    protected float scaleY = 1f;

    /**
     * Set by init and cleared by release; while false, drawBuffers runs the pre-draw tasks and
     * then returns without drawing.
     */
    private boolean initialized = false;

    /**
     * TASK QUEUE
     */
    private final LinkedList<Runnable> preDrawTasks = new LinkedList<>();
    private final LinkedList<Runnable> drawTasks = new LinkedList<>();
    /**
     * Only the newest destroy task is run; runLastTask discards the others.
     */
    private final LinkedList<Runnable> destroyTasks = new LinkedList<>();

    /**
     * An empty shader text is only logged, so construction still succeeds.
     */
    public BaseTune(Context context, String vertexShaderName, String fragmentShaderName) {
        this.context = context;
        vertexShader = CryptUtil.deCryptFile2StringFromAssets(
                "openglimagelib_shader/" + vertexShaderName, true, this.context.getAssets());
        fragmentShader = CryptUtil.deCryptFile2StringFromAssets(
                "openglimagelib_shader/" + fragmentShaderName, true, this.context.getAssets());
        if (TextUtils.isEmpty(vertexShader)) {
            Log.e("openglimagelib", "shader not found: " + vertexShaderName);
        }
        if (TextUtils.isEmpty(fragmentShader)) {
            Log.e("openglimagelib", "shader not found: " + fragmentShaderName);
        }
    }

    protected void onDraw() {
        // Draws 4 vertices as a triangle strip, a full quad when the buffers hold 4 x,y pairs.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    protected void onInit() {
        programId = programBuilder.getProgram(vertexShader, fragmentShader);
        positionHandle = GLES20.glGetAttribLocation(programId, "position");
        texCoordHandle = GLES20.glGetAttribLocation(programId, "texcoord");
    }

    protected void onInitialized() {
    }

    protected void onRelease() {
    }

    /**
     * onInit runs before the flag is set and onInitialized after it, so the second hook can rely
     * on the handles looked up in the first.
     */
    public void init() {
        onInit();
        initialized = true;
        onInitialized();
    }

    /**
     * Does nothing here; AlphaChannelTune and TextureTune override it.
     */
    public void draw(int textureId, FloatBuffer vertex, FloatBuffer texture) {
    }

    /**
     * 设置输入长宽
     */
    public void setInputSize(int width, int height) {
        this.inputWidth = width;
        this.inputHeight = height;
    }

    /**
     * 设置变换矩阵进行跟随调整
     */
    public void setTransform(int offsetX, int offsetY, float scaleX, float scaleY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.scaleX = scaleY;
        this.scaleY = scaleX;
    }

    /**
     * 设置transform参数
     *
     * @param matrix transform matrix
     */
    public void setMatrix(float[] matrix) {

    }

    /**
     * 设置ProgramBuilder
     */
    public void setProgramBuilder(ShaderProgramCache builder) {
        programBuilder = builder;
    }

    protected void addPreDrawTask(Runnable runnable) {
        synchronized (preDrawTasks) {
            preDrawTasks.addLast(runnable);
        }
    }

    protected void addDrawTask(Runnable runnable) {
        synchronized (drawTasks) {
            drawTasks.addLast(runnable);
        }
    }

    protected void addDestroyTask(Runnable runnable) {
        synchronized (destroyTasks) {
            destroyTasks.addLast(runnable);
        }
    }

    /**
     * Moves every queued task into a local list under the lock, then runs them in FIFO order
     * outside it, so other threads can keep adding while tasks run and tasks added during the run
     * wait for the next call.
     */
    private void runAllTasks(LinkedList<Runnable> taskQueue) {
        LinkedList<Runnable> tasks = new LinkedList<>();
        synchronized (taskQueue) {
            while (!taskQueue.isEmpty()) {
                tasks.add(taskQueue.removeFirst());
            }
        }
        while (!tasks.isEmpty()) {
            tasks.removeFirst().run();
        }
    }

    /**
     * Runs only the newest task and drops the rest, e.g. a queue of a, b, c runs c alone and
     * leaves it empty; an empty queue runs nothing.
     */
    private void runLastTask(LinkedList<Runnable> taskQueue) {
        LinkedList<Runnable> tasks = new LinkedList<>();
        synchronized (taskQueue) {
            if (!taskQueue.isEmpty()) {
                tasks.add(taskQueue.removeLast());
                taskQueue.clear();
            }
        }
        while (!tasks.isEmpty()) {
            tasks.removeFirst().run();
        }
    }

    protected void runPreDrawTasks() {
        runAllTasks(preDrawTasks);
    }

    protected void runDrawTasks() {
        runAllTasks(drawTasks);
    }

    protected void runDestroyTasks() {
        runLastTask(destroyTasks);
    }

    /**
     * Rewound to 0 so GL reads from the first vertex; 2 floats per vertex, tightly packed with
     * stride 0.
     */
    protected void setPositionAttribute(FloatBuffer vertex) {
        vertex.position(0);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, vertex);
        GLES20.glEnableVertexAttribArray(positionHandle);
    }

    protected void setTexCoordAttribute(FloatBuffer texture) {
        texture.position(0);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, texture);
        GLES20.glEnableVertexAttribArray(texCoordHandle);
    }

    protected void bindTextures() {

    }

    protected void disableAttributes() {
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordHandle);
        // Unbinds GL_TEXTURE_2D only on the active texture unit; textures on other units stay
        // bound.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    protected void drawBuffers(FloatBuffer vertex, FloatBuffer texture) {
        // The program is made current before the tasks run, so GL calls inside them see this
        // program in use.
        GLES20.glUseProgram(programId);
        runPreDrawTasks();
        // Tasks still run before init, so queued work is not lost; only the draw is skipped.
        if (!initialized) {
            return;
        }
        setPositionAttribute(vertex);
        setTexCoordAttribute(texture);
        bindTextures();
        onDraw();
        disableAttributes();
    }

    public int getProgramId() {
        return programId;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Final, so subclasses clean up through onRelease; the flag is cleared first so later passes
     * skip drawing.
     */
    public final void release() {
        initialized = false;
        onRelease();
    }

}
