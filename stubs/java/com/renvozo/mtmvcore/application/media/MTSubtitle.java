package com.renvozo.mtmvcore.application.media;

/**
 * Stand-in for the MV engine's subtitle (a picture shown over the video; native, absent): it
 * takes its settings and draws nothing.
 */
public class MTSubtitle {
    private String imagePath;

    public MTSubtitle(String imagePath, String text, long startPos, long duration) {
        this.imagePath = imagePath;
    }

    public void updateText(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setCenter(float x, float y) {
    }

    public void setTextWidthAndHeight(float width, float height) {
    }

    public void setRotateAngle(float degrees) {
    }

    public void setStartPos(long startPos) {
    }

    public void setDuration(long duration) {
    }

    public void setVisible(boolean visible) {
    }

    public void recycle() {
    }
}
