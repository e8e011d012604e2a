package com.renvozo.event;

/**
 * Posted on the EventBus when a share has finished.
 */
public class ShareResultEvent {
}
