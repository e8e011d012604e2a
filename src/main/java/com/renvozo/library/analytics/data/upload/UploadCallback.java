/*
 * Hooks for app start, stop, pause, resume and destroy, page start and end, sessions, and events
 * with or without parameters, implemented by upload strategies through UploadCallbackAdapter.
 */
package com.renvozo.library.analytics.data.upload;

import com.renvozo.library.analytics.entity.LaunchEntity2;
import com.renvozo.library.analytics.entity.SessionEntity;

import java.util.Map;

public interface UploadCallback {
    void onStart();

    void onEvent(LaunchEntity2 entity);

    void onSession(SessionEntity entity);

    void onPageStart(String pageUri);

    void onEventWithParams(String path, Map<String, String> params);

    void onStop();

    void onEventEnd(LaunchEntity2 entity);

    void onPageEnd(String pageUri);

    void onPause();

    void onResume();

    void onDestroy();
}
