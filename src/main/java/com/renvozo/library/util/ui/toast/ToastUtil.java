/*
 * Shows short toasts with an application context, posting to the main thread when called from any
 * other thread. The context comes from init if it was called, else from BaseApplication. All show
 * variants end in show(Context, CharSequence).
 */
package com.renvozo.library.util.ui.toast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.renvozo.library.application.BaseApplication;

/**
 * 在主线程弹出短提示，任何线程都可调用。
 */
public class ToastUtil {

    private static Context sContext;
    /**
     * Bound to the main looper when the class loads, so posts from any thread run on the UI
     * thread.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    private static Context context() {
        return sContext != null ? sContext : BaseApplication.getApplication();
    }

    public static void show(final Context context, final CharSequence text) {
        // A null context or empty text shows nothing.
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        // The application context keeps a short-lived Activity out of the posted runnable.
        final Context app = context.getApplicationContext();
        // On the main thread the toast shows at once; from any other thread it is posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(app, text, Toast.LENGTH_SHORT).show();
        } else {
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(app, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void show(CharSequence text) {
        show(context(), text);
    }

    public static void show(int resId) {
        show(context().getString(resId));
    }

    public static void showToast(CharSequence text) {
        show(text);
    }

    public static void showToast(int resId) {
        show(resId);
    }

    public static void showRes(int resId) {
        show(resId);
    }

    public static void showText(CharSequence text) {
        show(text);
    }
}
