/*
 * Base for controllers that drive part of an Activity's UI. It holds the Activity only weakly,
 * caches views through SubViewContainer, and may register itself with an OverlayConfig registry.
 * UI work goes through checks that the Activity is still alive. It also offers named Conditions on
 * one shared lock for waiting until a caller check passes. A process-wide counter hands out
 * Message.what values, and destroy() undoes option listening.
 */
package com.renvozo.library.uxkit.util.ui;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.renvozo.library.uxkit.util.option.Option;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Controller 所有UI的逻辑控制类都需要继承的抽象类
 *
 * @param <ActivityAsCentralController> 中央控制器
 */

public abstract class BaseActivityView<ActivityAsCentralController extends Activity & OverlayHost> extends SubViewContainer {

    private static final String TAG = "AbsUIController";
    /**
     * Weak, so a controller does not keep the Activity alive; getActivity and getCentralController
     * return null once it is collected.
     */
    private WeakReference<ActivityAsCentralController> mCentralControllerRef;
    private OverlayConfig mUIControllerManager;
    private Lock mConditionCoordinateLock = new ReentrantLock();
    /**
     * Filled only by newCondition; waitCondition returns at once for a key not present here.
     */
    private HashMap<String, Condition> mConditions = new HashMap<>();
    /**
     * 设定Controller观察以下列出的Option
     */
    protected Set<Option> mObservedOptions = new HashSet<>();

    /**
     * Registers only when this object implements Option.OptionListener; otherwise the option is
     * neither listened to nor recorded. Returns this for chaining.
     */
    public BaseActivityView<ActivityAsCentralController> observeOption(Option o) {
        if (o != null && this instanceof Option.OptionListener) {
            o.addListener((Option.OptionListener) this);
            mObservedOptions.add(o);
        }
        return this;
    }

    /**
     * 在这里做View的findViewById & 中央控制器注入
     *
     * @param activityAsCentralController 中央控制器
     */
    public BaseActivityView(@NonNull ActivityAsCentralController activityAsCentralController) {
        // The owner tag is the Activity's simple class name. The window's decor view is wrapped
        // under id 0 as a layout root, so findViewById searches the whole Activity view tree.
        super(activityAsCentralController.getClass().getSimpleName());
        mCentralControllerRef = new WeakReference<>(activityAsCentralController);
        // 从Activity的根View 查找
        wrapUi(0, activityAsCentralController.getWindow().getDecorView(), true);
    }

    /**
     * 在这里做View的findViewById 和 中央控制器注入，并注册到UI控制器管理器<br/>
     *  @param activityAsCentralController 中央控制器
     * @param ui2ActivityRelation                UI控制器管理器
     */
    public BaseActivityView(@NonNull ActivityAsCentralController activityAsCentralController, @NonNull OverlayConfig ui2ActivityRelation) {
        // Same as the single-argument constructor, but registers with the manager before the decor
        // view is wrapped.
        super(activityAsCentralController.getClass().getSimpleName());
        mCentralControllerRef = new WeakReference<>(activityAsCentralController);
        mUIControllerManager = ui2ActivityRelation;
        mUIControllerManager.register(this);
        // 从Activity的根View 查找
        wrapUi(0, activityAsCentralController.getWindow().getDecorView(), true);
    }

    /**
     * Copies the view caches of root through setUi instead of wrapping the decor view; a null root
     * leaves both caches empty.
     */
    public BaseActivityView(@NonNull ActivityAsCentralController activityAsCentralController, SubViewContainer root) {
        super(activityAsCentralController.getClass().getSimpleName());
        mCentralControllerRef = new WeakReference<>(activityAsCentralController);
        setUi(root);
    }

    public BaseActivityView(@NonNull ActivityAsCentralController activityAsCentralController, @NonNull OverlayConfig uiControllerManager, SubViewContainer root) {
        super(activityAsCentralController.getClass().getSimpleName());
        mCentralControllerRef = new WeakReference<>(activityAsCentralController);
        mUIControllerManager = uiControllerManager;
        mUIControllerManager.register(this);
        setUi(root);
    }

    /**
     * Detaches this listener from each observed option, then empties both view caches.
     */
    public void destroy() {
        if (this instanceof Option.OptionListener && mObservedOptions.size() > 0) {
            for (Option o : mObservedOptions) {
                o.removeListener((Option.OptionListener) this);
            }
        }
        clearViewRef();
    }

    protected Activity getActivity() {
        return mCentralControllerRef.get();
    }

    public OverlayHost getCentralController() {
        return mCentralControllerRef.get();
    }

    public Lock getConditionCoordinateLock() {
        return mConditionCoordinateLock;
    }

    /**
     * Returns null if the Activity was collected or is finishing, or, on API 17 and later, is
     * destroyed. The version guard is needed because Activity.isDestroyed exists only from API 17.
     */
    public Activity getSecureContextForUI() {
        Activity a = getActivity();
        if (a == null || a.isFinishing() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && a.isDestroyed()) {
            return null;
        }
        return a;
    }

    @Nullable
    public OverlayConfig getUIControllerManager() {
        return mUIControllerManager;
    }

    /**
     * When the Activity is gone, creates a new main-looper Handler on each call instead of reusing
     * one.
     */
    public Handler getUiHandler() {
        OverlayHost centralController = getCentralController();
        if (centralController != null) {
            return centralController.getUiHandler();
        } else {
            return new Handler(Looper.getMainLooper());
        }
    }

    /**
     * 通常使用类名即可
     *
     * @return TAG
     */
    public String getUniqueTag() {
        // Two instances of the same class share this tag, so a registry lookup finds only one of
        // them.
        return this.getClass().getName();
    }

    /**
     * Every Condition comes from the one shared lock. Reusing a key replaces the earlier entry in
     * the map.
     */
    public Condition newCondition(String key) {
        Condition c = mConditionCoordinateLock.newCondition();
        mConditions.put(key, c);
        return c;
    }

    /**
     * The runnable is dropped without notice when getSecureContextForUI returns null.
     */
    public void securelyRunOnUiThread(Runnable r) {
        Activity a = getSecureContextForUI();
        if (a != null)
            a.runOnUiThread(r);
    }

    /**
     * Registers with the new manager at once, like the constructors that take a manager.
     */
    public void setUIControllerManager(@NonNull OverlayConfig uiControllerManager) {
        this.mUIControllerManager = uiControllerManager;
        this.mUIControllerManager.register(this);
    }

    /**
     * Holds the shared lock, checks readyCheck, and waits up to waitTime between checks. A timeout
     * only leads to another check, so the call ends when the check passes or the thread is
     * interrupted. An interrupt prints the stack trace and is not rethrown.
     */
    public void waitCondition(BackPressChecker readyCheck, String key, long waitTime, TimeUnit unit) {
        Condition c = mConditions.get(key);
        if (c == null) {
            return;
        }
        try {
            mConditionCoordinateLock.lock();
            while (!readyCheck.check()) {
                c.await(waitTime, unit);
            }
        } catch (InterruptedException x) {
            x.printStackTrace();
        } finally {
            mConditionCoordinateLock.unlock();
        }
    }

    /**
     * waitCondition calls check while holding the shared lock.
     */
    public static interface BackPressChecker {
        boolean check();
    }


    /**
     * Shared by all instances and starting at 8192. Because of incrementAndGet, the first value is
     * 8193 and each later call returns a distinct, higher value, even across threads.
     */
    private static final AtomicInteger sUniqueMessageWhatSource = new AtomicInteger(8192);

    /**
     * 为UI中的监听申请消息窗口，避免使用重名的消息对象Message.what
     *
     * @return 消息类别标签
     */
    public static int allocateUniqueMessageWhat() {
        return sUniqueMessageWhatSource.incrementAndGet();
    }


    /**
     * Loads an image url into a view on behalf of a view controller.
     */
    public interface Listener {
        void load(String url, ImageView view);
    }

    public static interface ImageLoadCallback {

        /**
         * @param loadedUrl image url loaded
         * @param loadToView view attaching on this image
         */
        void onImageLoaded(String loadedUrl, ImageView loadToView);
    }

}
