/*
 * A mutable out-parameter whose format stays null until something assigns it.
 */
package com.renvozo.media.tools.editor;

/**
 * Receives a track's format from a sample source.
 */
public final class MediaFormatHolder {
    public MediaFormat format;
}
