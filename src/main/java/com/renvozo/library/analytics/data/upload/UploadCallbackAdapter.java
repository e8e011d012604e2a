/*
 * Implements every UploadCallback method with an empty body, so a strategy overrides only the
 * hooks it needs, as ImmediateUploadStrategy does with onStart, onSession and onStop. A super call
 * from an override adds no behavior.
 */
package com.renvozo.library.analytics.data.upload;

import com.renvozo.library.analytics.entity.LaunchEntity2;
import com.renvozo.library.analytics.entity.SessionEntity;

import java.util.Map;

public abstract class UploadCallbackAdapter implements UploadCallback {
    @Override
    public void onStart() {
    }

    @Override
    public void onEvent(LaunchEntity2 entity) {
    }

    @Override
    public void onSession(SessionEntity entity) {
    }

    @Override
    public void onPageStart(String pageUri) {
    }

    @Override
    public void onEventWithParams(String path, Map<String, String> params) {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onEventEnd(LaunchEntity2 entity) {
    }

    @Override
    public void onPageEnd(String pageUri) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {
    }
}
