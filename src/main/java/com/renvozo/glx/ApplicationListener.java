package com.renvozo.glx;

/** ApplicationListener是Rendering和SurfaceView通信的接口类
 *   create(): 渲染循环线程创建的时候调用这个方法
 *   resize(): 当屏幕像素变化（包括第一次初始化）的时候调用这个方法
 *   render(): 在每一帧的渲染的时候调用这个方法
 *   pause(): 应用暂停的时候调用这个方法
 *   resume(): 当应用被恢复的时候调用
 *   dispose(): 当外部调用exit方法的时候会调用这个
 */
public interface ApplicationListener {
    /** Called when the application is created. */
    public void create();

    /** Called when the GLGraphics is resized. It is always called once after create() before render().
     * @param width the new width in pixels
     * @param height the new height in pixels */
    public void resize(int width, int height);

    /** Called when the GLGraphics should render itself. */
    public void render ();

    /** Called when the application is paused. */
    public void pause ();

    /** Called when the application is resumed. */
    public void resume ();

    /**
     * This is called when the application is destroyed.
     * Preceded by a call to pause().
     */
    public void dispose ();
}
