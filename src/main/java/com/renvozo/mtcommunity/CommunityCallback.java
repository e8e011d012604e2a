/*
 * Listener with three abstract calls, all of which an implementer must provide.
 */
package com.renvozo.mtcommunity;

/**
 * Progress of a community publish: started, the saved photo and thumbnail, finished.
 */
public interface CommunityCallback {
    void onStart();

    void onResult(String photoPath, String thumbPath);

    void onFinish();
}
