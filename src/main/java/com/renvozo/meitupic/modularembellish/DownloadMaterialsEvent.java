package com.renvozo.meitupic.modularembellish;

/**
 * Event of the material downloads that the text and sticker editors listen to on the EventBus.
 */
public class DownloadMaterialsEvent {
}
