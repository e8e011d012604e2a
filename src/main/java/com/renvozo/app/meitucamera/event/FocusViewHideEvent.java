package com.renvozo.app.meitucamera.event;

/**
 * Posted when the focus view hides itself.
 */
public class FocusViewHideEvent {
}
