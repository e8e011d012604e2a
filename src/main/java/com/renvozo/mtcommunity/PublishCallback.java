/*
 * Listener for the publish dialog; onTextEntered passes the two entered strings in order.
 */
package com.renvozo.mtcommunity;

/**
 * The publish dialog: cancelled, text entered (title and description), confirmed.
 */
public interface PublishCallback {
    void onCancel();

    void onTextEntered(String first, String second);

    void onConfirm();
}
