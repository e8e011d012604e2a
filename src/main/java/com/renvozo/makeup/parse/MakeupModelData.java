/*
 * Holds one face model entry read by MakeupDataHelper.parseForMakeupModel: face count, image width
 * and height, a flat array of face point coordinates and a flat array of eye info values. The zero
 * and null defaults remain when the plist entry lacks the matching key.
 */
package com.renvozo.makeup.parse;

public class MakeupModelData {

    private int FaceCount = 0;

    private float[] FacePoints = null;

    private float[] EyeInfo = null;

    private int imageWidth = 0;

    private int imageHeight = 0;

    public int getFaceCount() {
        return FaceCount;
    }

    public void setFaceCount(int faceCount) {
        FaceCount = faceCount;
    }

    public float[] getFacePoints() {
        return FacePoints;
    }

    public void setFacePoints(float[] facePoints) {
        FacePoints = facePoints;
    }

    public float[] getEyeInfo() {
        return EyeInfo;
    }

    public void setEyeInfo(float[] eyeInfo) {
        EyeInfo = eyeInfo;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

}
