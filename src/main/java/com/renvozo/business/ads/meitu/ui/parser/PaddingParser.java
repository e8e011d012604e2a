/*
 * Parses a "left,top,right,bottom" padding spec of four comma-separated numbers into pixel values
 * through the create factory. Each side defaults to 0, so a missing or bad spec yields no padding
 * rather than a marker value.
 */
package com.renvozo.business.ads.meitu.ui.parser;

import android.text.TextUtils;

import com.renvozo.business.ads.core.AdsGlobalConfig;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.utils.ScreenUtils;

public class PaddingParser extends BaseParser {
    private static final boolean DEBUG = LogUtils.DEBUG;

    private int mPaddingLeft = 0;
    private int mPaddingTop = 0;
    private int mPaddingRight = 0;
    private int mPaddingBottom = 0;

    protected PaddingParser(String spec) {
        super(spec);
    }

    public static PaddingParser create(String spec) {
        PaddingParser paddingParser = new PaddingParser(spec);
        paddingParser.parse();
        return paddingParser;
    }

    public void parse() {

        if (DEBUG) {
            LogUtils.d("PaddingParser", "[PaddingParser] parse(): " + super.spec);
        }

        // A null or empty spec skips parsing. Split on commas, the spec must give exactly four
        // parts; "8,8,8" logs an error and returns with every side still 0.
        if (!TextUtils.isEmpty(super.spec)) {
            String[] size = super.spec.split(",");
            if (size == null || size.length != 4) {
                if (DEBUG) {
                    LogUtils.d("PaddingParser", "[PaddingParser] parse(): parse error");
                }
                return;
            }

            try {
                // Each number is read as a float and passed through ScreenUtils.dpToPx with the
                // global context, so "4.5" is accepted.
                mPaddingLeft = ScreenUtils.dpToPx(AdsGlobalConfig.getContext(), Float.parseFloat(size[0]));
                mPaddingTop = ScreenUtils.dpToPx(AdsGlobalConfig.getContext(), Float.parseFloat(size[1]));
                mPaddingRight = ScreenUtils.dpToPx(AdsGlobalConfig.getContext(), Float.parseFloat(size[2]));
                mPaddingBottom = ScreenUtils.dpToPx(AdsGlobalConfig.getContext(), Float.parseFloat(size[3]));
            } catch (Exception e) {
                if (DEBUG)
                    LogUtils.printStackTrace(e);
                // Any parse failure resets all four sides, including those already set, so
                // "8,8,x,8" gives 0 on every side rather than padding on two.
                mPaddingLeft = 0;
                mPaddingTop = 0;
                mPaddingRight = 0;
                mPaddingBottom = 0;
            }
        }

        if (DEBUG) {
            LogUtils.d("PaddingParser", "[PaddingParser] parse(): " + this.toString());
        }
    }

    public int getPaddingLeft() {
        return mPaddingLeft;
    }

    public int getPaddingTop() {
        return mPaddingTop;
    }

    public int getPaddingRight() {
        return mPaddingRight;
    }

    public int getPaddingBottom() {
        return mPaddingBottom;
    }

    @Override
    public String toString() {
        return "PaddingParser{" + "mPaddingLeft=" + mPaddingLeft + ", mPaddingTop=" + mPaddingTop + ", mPaddingRight=" + mPaddingRight + ", mPaddingBottom=" + mPaddingBottom + '}';
    }
}
