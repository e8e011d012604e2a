/*
 * Cuts a bounding rect into consecutive strips along one axis: setBounds supplies the rect and
 * addSlicePosition is called with increasing cut positions. When one strip short of sliceCount
 * remains, the rest of the rect is appended, so isComplete turns true. Example: bounds
 * (0,0,800,1000), sliceCount 3, vertical, cuts at 300 then 500 give strips 0–300, 300–500 and
 * 500–1000.
 */
package com.renvozo.meitupic.modularbeautify.stretch;

import android.graphics.Rect;

import java.util.ArrayList;

/**
 * 在矩形上切分子矩形
 */
public class RectSliceHelper {

    /**
     * Thrown by addSlicePosition when bounds are missing, every strip already exists, or a cut
     * goes backwards.
     */
    public class InvalidSliceParameterException extends Exception {

        public static final int ERR_ENTIRE_RECT_NOT_SET = 1;
        public static final int ERR_SLICE_REACH_LIMIT = 2;
        public static final int ERR_SLICE_POS_SMALLER_THAN_LAST = 3;

        private int mErrorType;

        public InvalidSliceParameterException(String msg, int errorType) {
            super(msg);
            mErrorType = errorType;
        }

        public int getErrorType() {
            return mErrorType;
        }
    }

    private static final String TAG = RectSliceHelper.class.getSimpleName();

    // 包含的切片数量
    private int sliceCount;
    // 切片的拼接方向，true为从上到下，false为从左到右
    private boolean vertical = true;
    // 等待切分的区域
    Rect bounds;
    // 切片矩形
    private ArrayList<Rect> slices;

    public RectSliceHelper(int sliceCount, boolean vertical) {
        this.sliceCount = sliceCount;
        slices = new ArrayList<>(sliceCount);
        this.vertical = vertical;
    }

    /**
     * Returns null for any index outside the strips added so far.
     */
    public Rect getSlice(int index) {
        if (index >= slices.size() || index < 0) {
            return null;
        } else {
            return slices.get(index);
        }
    }

    /**
     * Drops the strips but keeps bounds, so cutting can start again on the same rect.
     */
    public void clear() {
        if (slices != null) {
            slices.clear();
        }
    }

    public void setBounds(Rect pBounds) {
        bounds = pBounds;
        slices.clear();
    }

    public void addSlicePosition(int pos) throws InvalidSliceParameterException {
        if (bounds == null) {
            throw new InvalidSliceParameterException("Set entire rect before slice rect from it.",
                    InvalidSliceParameterException.ERR_ENTIRE_RECT_NOT_SET);
        }

        int lastSliceCount = slices.size();
        if (lastSliceCount >= sliceCount) {
            throw new InvalidSliceParameterException("Slice count has reached limit. Can not slice any more.",
                    InvalidSliceParameterException.ERR_SLICE_REACH_LIMIT);
        }

        // A new strip starts at the far edge of the previous strip, or at the start of bounds for
        // the first one.
        int last = 0;
        if (lastSliceCount == 0) {
            if (vertical) {
                last = bounds.top;
            } else {
                last = bounds.left;
            }
        } else {
            if (vertical) {
                last = slices.get(lastSliceCount - 1).bottom;
            } else {
                last = slices.get(lastSliceCount - 1).right;
            }
        }

        // A cut equal to the previous edge is allowed and yields a zero-length strip.
        if (pos < last) {
            throw new InvalidSliceParameterException("Slice position must not be smaller than last slice position.",
                    InvalidSliceParameterException.ERR_SLICE_POS_SMALLER_THAN_LAST);
        }
        Rect newSlice = new Rect();
        if (vertical) {
            newSlice.set(bounds.left, last, bounds.right, pos);
        } else {
            newSlice.set(last, bounds.top, pos, bounds.bottom);
        }
        slices.add(newSlice);

        // With sliceCount 3 this fires after the second cut; with sliceCount 2 after the first, so
        // a further cut then hits the limit.
        if (slices.size() == (sliceCount - 1)) {
            newSlice = new Rect();
            if (vertical) {
                newSlice.set(bounds.left, pos, bounds.right, bounds.bottom);
            } else {
                newSlice.set(pos, bounds.top, bounds.right, bounds.bottom);
            }
            slices.add(newSlice);
        }
    }

    /**
     * True once sliceCount strips exist, counting the appended remainder.
     */
    public boolean isComplete() {
        if (slices.size() >= sliceCount) {
            return true;
        }
        return false;
    }
}
