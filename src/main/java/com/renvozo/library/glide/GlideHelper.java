package com.renvozo.library.glide;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.bumptech.glide.Glide;

/**
 * Static entry points to Glide that return {@link GlideRequests}.
 */
public final class GlideHelper {

    /**
     * Returns the Glide singleton.
     *
     * @param context 不可为 null
     * @return Glide
     */
    @NonNull
    public static Glide with(@NonNull Context context) {
        return Glide.get(context);
    }

    /**
     * 获取一个绑定到该Fragment生命周期的请求管理器。
     *
     * @param fragment 不可为 null
     * @return RequestManager
     */
    @NonNull
    public static GlideRequests with(@NonNull Fragment fragment) {
        // The cast requires Glide to be configured to produce GlideRequests; otherwise a
        // ClassCastException is thrown.
        return (GlideRequests) Glide.with(fragment);
    }

    /**
     * 获取一个绑定到该Activity生命周期的请求管理器。
     *
     * @param activity 不可为 null
     * @return RequestManager
     */
    @NonNull
    public static GlideRequests with(@NonNull Activity activity) {
        return (GlideRequests) Glide.with(activity);
    }

    /**
     * 获取一个绑定到该Activity生命周期的请求管理器。
     *
     * @param fragmentActivity 不可为 null
     * @return RequestManager
     */
    @NonNull
    public static GlideRequests with(@NonNull FragmentActivity fragmentActivity) {
        return (GlideRequests) Glide.with(fragmentActivity);
    }

    /**
     * 获取一个基于该Context的请求管理器。
     *
     * @param context 不可为 null，可为ActivityContext或ApplicationContext
     * @return RequestManager
     */
    @NonNull
    public static GlideRequests withRetriever(@NonNull Context context) {
        // With an application context, requests are not tied to any lifecycle.
        return (GlideRequests) Glide.with(context);
    }
}
