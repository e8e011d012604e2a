package com.renvozo.app.meitucamera.event;

/**
 * Posted when a touch lands outside the top menu's popup.
 */
public class PopupTouchEvent {
}
