/*
 * Callback interface that reports a selected position to its implementer.
 */
package com.renvozo.app.meitucamera.widget;

public interface TopicPopupListener {
    public void onSelected(int position);
}
