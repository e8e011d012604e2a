/*
 * Turns a 171-point face landmark list into a DragImageView.StickerPlacement for one face region,
 * or picks a fixed nine-patch slot for stickers that do not follow the face. Each landmark method
 * checks srcPoints for null and for at least 171 entries, then reads from points. It records
 * faceDetectWidth as detectWidth, takes the degree from points 169 and 170, and sets a center and
 * a targetSize from a few landmarks chosen by the left/right type. StickerImageView passes the
 * same list as both arguments. Unsupported types give null, except in createCheekEntity, which
 * falls back to a default.
 */
package com.renvozo.meitupic.materialcenter.core.sticker;

import android.graphics.PointF;

import com.renvozo.library.uxkit.widget.DragImageView;

import java.util.ArrayList;

/***
 * 贴图位置计算器。
 *
 */

public class StickerPositionCalculator {

    /**
     * Created lazily by getInstance; the class holds no other state, so all callers share one
     * stateless calculator.
     */
    private static StickerPositionCalculator instance;

    /**
     * Private, so instances come only from getInstance.
     */
    private StickerPositionCalculator() {
    }

    public static StickerPositionCalculator getInstance() {
        if (null == instance) {
            instance = new StickerPositionCalculator();
        }
        return instance;
    }

    /***
     * 创建眼部跟随点的dragEntity
     * @param type 贴纸的左右位置（stickLeftOrRight）
     * @param points 人脸检测返回的所有关键点
     */
    public DragImageView.StickerPlacement createEyeEntity(int type, ArrayList<PointF> points, ArrayList<PointF> srcPoints, float faceDetectWidth) {
        // The size check is on srcPoints while the reads are on points, so points must also hold
        // at least 171 entries; the caller passes one list as both.
        if (srcPoints == null || srcPoints.size() < 171) {
            return null;
        }
        DragImageView.StickerPlacement dragEntity = new DragImageView.StickerPlacement();
        dragEntity.detectWidth = faceDetectWidth;
        // Every landmark method takes the degree from points 169 and 170, so all placements share
        // the same tilt.
        dragEntity.degree = DragImageView.computeDegree(points.get(169), points.get(170));
        switch (type) {
            // Type 0 centers on the midpoint of points 80 and 110; for example, (100, 200) and
            // (140, 210) give (120, 205). Types 1 and 2 use a single point for the center and a
            // different pair for the size.
            case 0: {
                float x = points.get(80).x;
                float x1 = points.get(110).x;
                float y = points.get(80).y;
                float y1 = points.get(110).y;
                dragEntity.center = new PointF((x + x1) / 2, (y + y1) / 2);
                dragEntity.targetSize = DragImageView.spacing(points.get(83), points.get(87));
            }
            break;
            case 1:
                // Here the center is the landmark object itself rather than a copy, so changing
                // the placement's center in place would also move the landmark in the list.
                dragEntity.center = points.get(108);
                dragEntity.targetSize = DragImageView.spacing(points.get(82), points.get(110));
                break;
            case 2:
                dragEntity.center = points.get(112);
                dragEntity.targetSize = DragImageView.spacing(points.get(110), points.get(86));
                break;
            default:
                return null;
        }
        return dragEntity;
    }

    /***
     * 创建两眼中心跟随点的dragEntity
     * @param points 人脸检测返回的所有关键点
     */
    public DragImageView.StickerPlacement createEyeCenterEntity(ArrayList<PointF> points, ArrayList<PointF> srcPoints, float faceDetectWidth) {
        if (srcPoints == null || srcPoints.size() < 171) {
            return null;
        }
        DragImageView.StickerPlacement dragEntity = new DragImageView.StickerPlacement();
        dragEntity.detectWidth = faceDetectWidth;
        dragEntity.degree = DragImageView.computeDegree(points.get(169), points.get(170));
        // The center is the midpoint of points 42 and 45.
        float x = points.get(42).x;
        float x1 = points.get(45).x;
        float y = points.get(42).y;
        float y1 = points.get(45).y;
        dragEntity.center = new PointF((x + x1) / 2, (y + y1) / 2);
        // The size is 1.5 times the spacing, so a spacing of 40 gives 60.
        dragEntity.targetSize = DragImageView.spacing(points.get(94), points.get(102)) * 1.5f;
        return dragEntity;
    }

    /***
     * 创建嘴部跟随点的dragEntity
     * @param type 贴纸的左右位置（stickLeftOrRight）
     * @param points 人脸检测返回的所有关键点
     */
    public DragImageView.StickerPlacement createMouthEntity(int type, ArrayList<PointF> points, ArrayList<PointF> srcPoints, float faceDetectWidth) {
        if (srcPoints == null || srcPoints.size() < 171) {
            return null;
        }
        DragImageView.StickerPlacement dragEntity = new DragImageView.StickerPlacement();
        dragEntity.detectWidth = faceDetectWidth;
        dragEntity.degree = DragImageView.computeDegree(points.get(169), points.get(170));
        // Type 0 centers between points 118 and 138 and takes its size from the same pair; types 1
        // and 2 anchor on one of those two points. Every size here is 1.5 times a spacing.
        switch (type) {
            case 0: {
                float x = points.get(118).x;
                float x1 = points.get(138).x;
                float y = points.get(118).y;
                float y1 = points.get(138).y;
                dragEntity.center = new PointF((x + x1) / 2, (y + y1) / 2);
                dragEntity.targetSize = DragImageView.spacing(points.get(118), points.get(138)) * 1.5f;
            }
            break;
            case 1:
                dragEntity.center = points.get(118);
                dragEntity.targetSize = DragImageView.spacing(points.get(117), points.get(116)) * 1.5f;
                break;
            case 2:
                dragEntity.center = points.get(138);
                dragEntity.targetSize = DragImageView.spacing(points.get(136), points.get(137)) * 1.5f;
                break;
            default:
                return null;
        }
        return dragEntity;
    }

    /**
     * 眉心
     */
    public DragImageView.StickerPlacement createNoseBridgeEntity(ArrayList<PointF> points, ArrayList<PointF> srcPoints, float faceDetectWidth) {
        if (srcPoints == null || srcPoints.size() < 171) {
            return null;
        }
        DragImageView.StickerPlacement dragEntity = new DragImageView.StickerPlacement();
        dragEntity.detectWidth = faceDetectWidth;
        dragEntity.degree = DragImageView.computeDegree(points.get(169), points.get(170));
        // The center is the landmark object at index 98 itself, not a copy.
        dragEntity.center = points.get(98);
        dragEntity.targetSize = DragImageView.spacing(points.get(96), points.get(100));
        return dragEntity;
    }

    /***
     * 创建鼻子跟随点的dragEntity
     * @param points 人脸检测返回的所有关键点
     */
    public DragImageView.StickerPlacement createNoseEntity(ArrayList<PointF> points, ArrayList<PointF> srcPoints, float faceDetectWidth) {
        if (srcPoints == null || srcPoints.size() < 171) {
            return null;
        }
        DragImageView.StickerPlacement dragEntity = new DragImageView.StickerPlacement();
        dragEntity.detectWidth = faceDetectWidth;
        dragEntity.degree = DragImageView.computeDegree(points.get(169), points.get(170));
        dragEntity.center = points.get(48);
        dragEntity.targetSize = DragImageView.spacing(points.get(44), points.get(47)) * 1.5f;
        return dragEntity;
    }

    /***
     * 创建耳朵跟随点的dragEntity
     * @param type 贴纸的左右位置（stickLeftOrRight）
     * @param points 人脸检测返回的所有关键点
     */
    public DragImageView.StickerPlacement createEarEntity(int type, ArrayList<PointF> points, ArrayList<PointF> srcPoints, float faceDetectWidth) {
        if (srcPoints == null || srcPoints.size() < 171) {
            return null;
        }
        DragImageView.StickerPlacement dragEntity = new DragImageView.StickerPlacement();
        dragEntity.detectWidth = faceDetectWidth;
        dragEntity.degree = DragImageView.computeDegree(points.get(169), points.get(170));
        // Only types 1 and 2 are handled; type 0, which other methods accept, returns null here.
        // Each side centers on the midpoint of one pair and takes its size from another pair whose
        // indices are five apart.
        switch (type) {
            case 1: {
                float x = points.get(23).x;
                float x1 = points.get(28).x;
                float y = points.get(23).y;
                float y1 = points.get(28).y;
                dragEntity.center = new PointF((x + x1) / 2, (y + y1) / 2);
                dragEntity.targetSize = DragImageView.spacing(points.get(20), points.get(25));
            }
            break;
            case 2: {
                float x = points.get(33).x;
                float x1 = points.get(38).x;
                float y = points.get(33).y;
                float y1 = points.get(38).y;
                dragEntity.center = new PointF((x + x1) / 2, (y + y1) / 2);
                dragEntity.targetSize = DragImageView.spacing(points.get(30), points.get(35));
            }
            break;
            default:
                return null;
        }
        return dragEntity;
    }

    /***
     * 创建脸框跟随点的dragEntity
     * @param type 贴纸的左右位置（stickLeftOrRight）
     * @param points 人脸检测返回的所有关键点
     */
    public DragImageView.StickerPlacement createLandmarkEntity(int type, ArrayList<PointF> points, ArrayList<PointF> srcPoints, float faceDetectWidth) {
        if (srcPoints == null || srcPoints.size() < 171) {
            return null;
        }
        DragImageView.StickerPlacement dragEntity = new DragImageView.StickerPlacement();
        dragEntity.detectWidth = faceDetectWidth; //该key point检测时的宽度
        dragEntity.degree = DragImageView.computeDegree(points.get(169), points.get(170));

        // Types 1 and 2 center on points 169 and 170, the same points the degree uses, with sizes
        // 1.2 times the spacing.
        switch (type) {
            case 0:
                dragEntity.center = points.get(41);
                dragEntity.targetSize = DragImageView.spacing(points.get(84), points.get(88));
                break;
            case 1:
                dragEntity.center = points.get(169);
                dragEntity.targetSize = DragImageView.spacing(points.get(0), points.get(5)) * 1.2f;
                break;
            case 2:
                dragEntity.center = points.get(170);
                dragEntity.targetSize = DragImageView.spacing(points.get(10), points.get(15)) * 1.2f;
                break;
            default:
                return null;
        }
        return dragEntity;
    }

    /***
     * 创建太阳穴跟随点的dragEntity
     * @param type 贴纸的左右位置（stickLeftOrRight）
     * @param points 人脸检测返回的所有关键点
     */
    public DragImageView.StickerPlacement createTempleEntity(int type, ArrayList<PointF> points, ArrayList<PointF> srcPoints, float faceDetectWidth) {
        if (srcPoints == null || srcPoints.size() < 171) {
            return null;
        }
        DragImageView.StickerPlacement dragEntity = new DragImageView.StickerPlacement();
        dragEntity.detectWidth = faceDetectWidth;
        dragEntity.degree = DragImageView.computeDegree(points.get(169), points.get(170));
        // The center is a copy of point 90 or 106, so the offset does not move the landmark. With
        // spacing d, type 1 moves it by (-d/2, -d/2), type 2 moves it by (d/2, -d/2), and the size
        // is 1.5d; for d = 40, type 1 shifts by (-20, -20) and the size is 60.
        switch (type) {
            case 1:
                dragEntity.center = new PointF(points.get(90).x, points.get(90).y);
                dragEntity.center.offset(-0.5f * DragImageView.spacing(points.get(84), points.get(90)), -0.5f * DragImageView.spacing(points.get(84), points.get(90)));
                dragEntity.targetSize = DragImageView.spacing(points.get(84), points.get(90)) * 1.5f;
                break;
            case 2:
                dragEntity.center = new PointF(points.get(106).x, points.get(106).y);
                dragEntity.center.offset(0.5f * DragImageView.spacing(points.get(88), points.get(106)), -0.5f * DragImageView.spacing(points.get(88), points.get(106)));
                dragEntity.targetSize = DragImageView.spacing(points.get(88), points.get(106)) * 1.5f;
                break;
            default:
                return null;
        }
        return dragEntity;
    }

    /***
     * 创建下巴跟随点的dragEntity
     * @param points 人脸检测返回的所有关键点
     */
    public DragImageView.StickerPlacement createChinEntity(ArrayList<PointF> points, ArrayList<PointF> srcPoints, float faceDetectWidth) {
        if (srcPoints == null || srcPoints.size() < 171) {
            return null;
        }
        DragImageView.StickerPlacement dragEntity = new DragImageView.StickerPlacement();
        dragEntity.detectWidth = faceDetectWidth;
        dragEntity.degree = DragImageView.computeDegree(points.get(169), points.get(170));
        // The center is the landmark object at index 69 itself, and the size is the spacing of
        // points 50 and 58.
        dragEntity.center = points.get(69);
        dragEntity.targetSize = DragImageView.spacing(points.get(50), points.get(58));
        return dragEntity;
    }

    /***
     * 创建额头跟随点的dragEntity
     * @param points 人脸检测返回的所有关键点
     */
    public DragImageView.StickerPlacement createForeheadEntity(ArrayList<PointF> points, ArrayList<PointF> srcPoints, float faceDetectWidth) {
        if (srcPoints == null || srcPoints.size() < 171) {
            return null;
        }
        DragImageView.StickerPlacement dragEntity = new DragImageView.StickerPlacement();
        dragEntity.detectWidth = faceDetectWidth;
        dragEntity.degree = DragImageView.computeDegree(points.get(169), points.get(170));
        dragEntity.center = new PointF(points.get(98).x, points.get(98).y);
        // The center is pushed past point 98, away from point 41, by three quarters of their
        // difference. With 98 at (100, 100) and 41 at (100, 160), the offset is (0, -45) and the
        // center is (100, 55).
        dragEntity.center.offset((float) 0.75 * (points.get(98).x - points.get(41).x), (float) 0.75 * (points.get(98).y - points.get(41).y));
        dragEntity.targetSize = DragImageView.spacing(points.get(93), points.get(102));
        return dragEntity;
    }

    /***
     * 创建腮帮跟随点的dragEntity
     * @param type 贴纸的左右位置（stickLeftOrRight）
     * @param points 人脸检测返回的所有关键点
     */
    public DragImageView.StickerPlacement createCheekEntity(int type, ArrayList<PointF> points, ArrayList<PointF> srcPoints, float faceDetectWidth) {
        if (srcPoints == null || srcPoints.size() < 171) {
            return null;
        }
        DragImageView.StickerPlacement dragEntity = new DragImageView.StickerPlacement();
        dragEntity.detectWidth = faceDetectWidth;
        dragEntity.degree = DragImageView.computeDegree(points.get(169), points.get(170));
        // Unknown types fall back to point 80 without an offset, so this method never returns null
        // once the size check passes.
        switch (type) {
            case 0:
                dragEntity.center = new PointF(points.get(80).x, points.get(80).y);
                // Type 0 moves half the difference from point 48 to point 80 further out; with 80
                // at (120, 150) and 48 at (100, 140), the center is (130, 155).
                dragEntity.center.offset((float) 0.5 * (points.get(80).x - points.get(48).x), (float) 0.5 * (points.get(80).y - points.get(48).y));
                dragEntity.targetSize = DragImageView.spacing(points.get(83), points.get(87)) * 1.2f;
                break;
            case 1:
                // Types 1 and 2 take x from points 81 and 85 respectively, but y from point 80 in
                // both cases.
                dragEntity.center = new PointF(points.get(81).x, points.get(80).y);
                dragEntity.targetSize = DragImageView.spacing(points.get(82), points.get(110)) * 1.2f;
                break;
            case 2:
                dragEntity.center = new PointF(points.get(85).x, points.get(80).y);
                dragEntity.targetSize = DragImageView.spacing(points.get(110), points.get(86)) * 1.2f;
                break;
            default:
                dragEntity.center = new PointF(points.get(80).x, points.get(80).y);
                dragEntity.targetSize = DragImageView.spacing(points.get(83), points.get(87)) * 1.2f;
                break;
        }
        return dragEntity;
    }

    /***
     * 创建下巴跟随点的dragEntity
     * @param type 贴纸的左右位置（stickLeftOrRight）
     * @param points 人脸检测返回的所有关键点
     */
    public DragImageView.StickerPlacement createJawEntity(int type, ArrayList<PointF> points, ArrayList<PointF> srcPoints, float faceDetectWidth) {
        if (srcPoints == null || srcPoints.size() < 171) {
            return null;
        }
        DragImageView.StickerPlacement dragEntity = new DragImageView.StickerPlacement();
        dragEntity.detectWidth = faceDetectWidth;
        dragEntity.degree = DragImageView.computeDegree(points.get(169), points.get(170));
        // The center extends past point 90 or 106 by 1.5 times the x difference and 1.75 times the
        // y difference from point 84 or 88. With 84 at (50, 100) and 90 at (60, 140), type 1 gives
        // (75, 210).
        switch (type) {
            case 1: {
                dragEntity.center = new PointF(points.get(90).x, points.get(90).y);
                dragEntity.center.offset(1.5f * (points.get(90).x - points.get(84).x), 1.75f * (points.get(90).y - points.get(84).y));
                dragEntity.targetSize = DragImageView.spacing(points.get(84), points.get(90));
            }
            break;
            case 2: {
                dragEntity.center = new PointF(points.get(106).x, points.get(106).y);
                dragEntity.center.offset(1.5f * (points.get(106).x - points.get(88).x), 1.75f * (points.get(106).y - points.get(88).y));
                dragEntity.targetSize = DragImageView.spacing(points.get(88), points.get(106));
            }
            break;
            default:
                return null;
        }
        return dragEntity;
    }

    /**
     * Needs no landmarks. Type 0 maps positions 9, 10 and 11 to the top edge, center and bottom
     * edge. Type 1 uses the left corner or edge, and any other non-zero type uses the right one. A
     * position outside 9 to 11 leaves ninePatchPosition at the default of a new placement, and the
     * method never returns null.
     */
    public DragImageView.StickerPlacement createNinePatchEntity(int position, int type) {
        DragImageView.StickerPlacement dragEntity = new DragImageView.StickerPlacement();
        if (type == 0) {
            switch (position) {
                case 9:
                    dragEntity.ninePatchPosition = DragImageView.NinePatchPosition.TOP_EDGE;
                    break;
                case 10:
                    dragEntity.ninePatchPosition = DragImageView.NinePatchPosition.CENTER;
                    break;
                case 11:
                    dragEntity.ninePatchPosition = DragImageView.NinePatchPosition.BOTTOM_EDGE;
                    break;
                default:

                    break;
            }
        } else {
            switch (position) {
                case 9:
                    dragEntity.ninePatchPosition = type == 1 ? DragImageView.NinePatchPosition.LEFT_TOP_CORNER : DragImageView.NinePatchPosition.RIGHT_TOP_CORNER;
                    break;
                case 10:
                    dragEntity.ninePatchPosition = type == 1 ? DragImageView.NinePatchPosition.LEFT_EDGE : DragImageView.NinePatchPosition.RIGHT_EDGE;
                    break;
                case 11:
                    dragEntity.ninePatchPosition = type == 1 ? DragImageView.NinePatchPosition.LEFT_BOTTOM_CORNER : DragImageView.NinePatchPosition.RIGHT_BOTTOM_CORNER;
                    break;
                default:
                    break;
            }
        }
        return dragEntity;
    }

}
