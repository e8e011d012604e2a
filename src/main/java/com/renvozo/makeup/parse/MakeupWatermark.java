/*
 * Plain holder for one watermark: image path, four-int rectangle, RGBA mix color, opacity and a
 * position code from the POSITION_ constants. Java code outside this package cannot construct it,
 * because both constructors are package-private. parseForMakeupWatermark fills it with opacity
 * scaled to 0-1 and color channels divided by 255.
 */
package com.renvozo.makeup.parse;

public class MakeupWatermark {

    public static final int POSITION_NORMAL = 0;

    public static final int POSITION_ALIGN_LEFT_TOP = 1;

    public static final int POSITION_ALIGN_RIGHT_TOP = 2;

    public static final int POSITION_ALIGN_LEFT_BOTTOM = 3;

    public static final int POSITION_ALIGN_RIGHT_BOTTOM = 4;

    public static final int POSITION_ALIGN_MIDDLE_TOP = 5;

    public static final int POSITION_ALIGN_MIDDLE_BOTTOM = 6;

    public static final int POSITION_OVERSPREAD = 7;

    public static final int POSITION_OVERSPREAD_ROTATE = 8;

    public static final int POSITION_ALIGN_IN_CENTER = 9;

    public static final int POSITION_ALIGN_OUT_CENTER = 10;

    private String Path = null;

    private int[] Rect = null;

    private float[] MixColor = null;

    /**
     * Zero until set; the plist parser stores values on a 0-1 scale.
     */
    private float Opcity = 0;

    /**
     * Remains the default when no Operation value is parsed.
     */
    private int Position = POSITION_ALIGN_LEFT_BOTTOM;

    MakeupWatermark() {
    }

    /**
     * 妆容水印参数
     *
     * @param Path     妆容水印路径
     * @param Opcity   妆容透明度 0 - 1
     * @param Position @see 妆容水印位置
     * @param Rect     妆容水印起始位置
     * @param MixColor 妆容水印混合颜色 RGBA , 0-1
     */
    MakeupWatermark(String Path, float Opcity, int Position, int[] Rect,
                    float[] MixColor) {
        this.Path = Path;
        this.Rect = Rect;
        this.MixColor = MixColor;
        this.Opcity = Opcity;
        this.Position = Position;
    }

    public String getPath() {
        return Path;
    }

    public void setPath(String path) {
        Path = path;
    }

    public int[] getRect() {
        return Rect;
    }

    public void setRect(int[] rect) {
        Rect = rect;
    }

    public float[] getMixColor() {
        return MixColor;
    }

    public void setMixColor(float[] mixColor) {
        MixColor = mixColor;
    }

    public float getOpcity() {
        return Opcity;
    }

    public void setOpcity(float opcity) {
        Opcity = opcity;
    }

    public int getPosition() {
        return Position;
    }

    public void setPosition(int position) {
        Position = position;
    }
}
