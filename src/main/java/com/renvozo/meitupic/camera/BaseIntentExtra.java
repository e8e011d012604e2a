/*
 * Plain mutable holder whose fields default to zero, false or null until the camera sets them.
 */
package com.renvozo.meitupic.camera;

/**
 * What the camera tells the post-process screen about a shot.
 */
public class BaseIntentExtra {
    /** How the picture was taken: 2 by the shutter, 3 from a preview frame. */
    public int captureType;
    /** Height over width of the picture. */
    public float ratio;
    public boolean fromPreview;
    /**
     * Options the camera was opened with, passed along; null unless set.
     */
    public CameraIntentExtra cameraIntentExtra;
    /** Whether a beauty level, sticker, filter or preview effect was on. */
    public boolean effectEnabled;
    public boolean previewNeeded;
    public int previewMode;
    /** How the post-process screen was entered: 2 for the cloud filter. */
    public int entryType;
    /** The filter is already in the picture, so saving does not apply it again. */
    public boolean filterAlreadyApplied;
    /** The album started the camera and takes the picture back. */
    public boolean isAlbumTakePhoto;
    /** Another app started the camera for a picture. */
    public boolean isExternalCall;
    /** The unprocessed shot is kept too. */
    public boolean keepOriginalPhoto;
    public boolean noWatermark;
}
