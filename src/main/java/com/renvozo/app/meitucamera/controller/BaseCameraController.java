/*
 * Gives camera controllers built on the activity view base a way to reach their CameraFragment
 * without keeping it alive. The constructor stores a weak reference, and getFragment hands the
 * fragment back only while it is still usable.
 */
package com.renvozo.app.meitucamera.controller;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.renvozo.app.meitucamera.CameraFragment;
import com.renvozo.library.uxkit.util.ui.BaseActivityView;
import com.renvozo.library.uxkit.util.ui.OverlayConfig;
import com.renvozo.library.uxkit.util.ui.SubViewContainer;

import java.lang.ref.WeakReference;

/**
 * CameraView Controller基类.
 */
public abstract class BaseCameraController extends BaseActivityView {

    // 持有一份CameraFragment的弱引用
    private WeakReference<CameraFragment> fragmentRef = null;

    public BaseCameraController(@NonNull Activity activity, @NonNull OverlayConfig config, SubViewContainer container, @NonNull CameraFragment fragment) {
        super(activity, config, container);
        // Held weakly, so a controller that outlives the fragment does not stop the fragment from
        // being collected.
        fragmentRef = new WeakReference<>(fragment);
    }

    public BaseCameraController(@NonNull Activity activity, SubViewContainer container, @NonNull CameraFragment fragment) {
        super(activity, container);
        fragmentRef = new WeakReference<>(fragment);
    }

    /**
     * 获得安全的CameraFragment对象，未添加或正在移除时返回null。
     */
    public CameraFragment getFragment() {
        CameraFragment fragment;
        if(fragmentRef != null) {
            fragment = fragmentRef.get();
        } else {
            fragment = null;
        }
        
        // Returns null when the reference was cleared, when the fragment is not added, or when it
        // is being removed, so every caller must check for null.
        if ((fragment != null)
                && fragment.isAdded()
                && !fragment.isRemoving()) {
            return fragment;
        }
        return null;
    }
}
