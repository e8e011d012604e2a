/*
 * Declares only the callback through which screens under the full-size picture hear that it was
 * tapped.
 */
package com.renvozo.feedback.feedback;

/**
 * The full-size picture shown over the conversation.
 */
public class LargeImageFragment {

    /**
     * Implemented by screens under the picture.
     */
    public interface BackPressListener {
        void onPhotoClicked();
    }
}
