/*
 * Parses a "left,top,width,height" spec of four comma-separated numbers into pixel values, through
 * a create factory that parses at once. Left and top default to 0 and width and height to -1, so
 * -1 marks a size that was not given or failed to parse.
 */
package com.renvozo.business.ads.meitu.ui.parser;

import android.text.TextUtils;

import com.renvozo.business.ads.core.AdsGlobalConfig;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.utils.ScreenUtils;

public class LocationParser extends BaseParser {
    private static final boolean DEBUG = LogUtils.DEBUG;

    private int mWidth = -1;
    private int mHeight = -1;
    private int mTop = 0;
    private int mLeft = 0;

    protected LocationParser(String spec) {
        super(spec);
    }

    public static LocationParser create(String spec) {
        LocationParser sizeParser = new LocationParser(spec);
        sizeParser.parse();
        return sizeParser;
    }

    public void parse() {
        if (DEBUG)
            LogUtils.d("SizeParser", "[LocationParser] parse(): " + super.spec);

        // A null or empty spec keeps the defaults. "10,20,300,250" fills all four fields, while
        // "10,20,300" or a fifth part logs an error and keeps the defaults.
        if (!TextUtils.isEmpty(super.spec)) {
            String[] size = super.spec.split(",");
            if (size == null || size.length != 4) {
                if (DEBUG)
                    LogUtils.d("SizeParser", "[LocationParser] parse(): parse error");
                return;
            }

            try {
                mLeft = ScreenUtils.dpToPx(AdsGlobalConfig.getContext(), Float.parseFloat(size[0]));
                mTop = ScreenUtils.dpToPx(AdsGlobalConfig.getContext(), Float.parseFloat(size[1]));

                mWidth = ScreenUtils.dpToPx(AdsGlobalConfig.getContext(), Float.parseFloat(size[2]));
                mHeight = ScreenUtils.dpToPx(AdsGlobalConfig.getContext(), Float.parseFloat(size[3]));
            } catch (Exception e) {
                // If any value fails to parse, all four are reset, so fields set before the bad
                // one do not survive: with "10,20,x,250", left and top also go back to 0.
                if (DEBUG)
                    LogUtils.printStackTrace(e);
                mTop = 0;
                mLeft = 0;
                mWidth = -1;
                mHeight = -1;
            }
        }

        if (DEBUG)
            LogUtils.d("SizeParser", "[LocationParser] parse(): " + this.toString());
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getTop() {
        return mTop;
    }

    public int getLeft() {
        return mLeft;
    }

    @Override
    public String toString() {
        return "LocationParser{" + "mWidth=" + mWidth + ", mHeight=" + mHeight + ", mTop=" + mTop + ", mLeft=" + mLeft + '}';
    }
}
