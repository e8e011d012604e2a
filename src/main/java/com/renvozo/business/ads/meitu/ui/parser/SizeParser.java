/*
 * Parses a "WIDTHxHEIGHT" spec into pixel width and height through the create factory, with -1 for
 * both when the spec is null, empty or malformed. The generators test these against zero before
 * using them.
 */
package com.renvozo.business.ads.meitu.ui.parser;

import android.text.TextUtils;

import com.renvozo.business.ads.core.AdsGlobalConfig;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.utils.ScreenUtils;

public class SizeParser extends BaseParser {
    private static final boolean DEBUG = LogUtils.DEBUG;

    private int mWidth = -1;
    private int mHeight = -1;

    protected SizeParser(String spec) {
        super(spec);
    }

    public static SizeParser create(String spec) {
        SizeParser sizeParser = new SizeParser(spec);
        sizeParser.parse();
        return sizeParser;
    }

    public void parse() {
        if (DEBUG)
            LogUtils.d("SizeParser", "[SizeParser] parse(): " + super.spec);

        if (!TextUtils.isEmpty(super.spec)) {
            // Splits on lower-case x only: "300x250" gives two parts, while "300X250" or "300x"
            // leaves one part and both sizes stay -1.
            String[] size = super.spec.split("x");
            if (size == null || size.length != 2) {
                if (DEBUG)
                    LogUtils.d("SizeParser", "[SizeParser] parse(): parse error");
                return;
            }

            try {
                mWidth = ScreenUtils.dpToPx(AdsGlobalConfig.getContext(), Float.parseFloat(size[0]));
                mHeight = ScreenUtils.dpToPx(AdsGlobalConfig.getContext(), Float.parseFloat(size[1]));
            } catch (Exception e) {
                if (DEBUG)
                    LogUtils.printStackTrace(e);
                // A bad number resets both, so "300xabc" never leaves a width set without a
                // height.
                mWidth = -1;
                mHeight = -1;
            }
        }

        if (DEBUG)
            LogUtils.d("SizeParser", "[SizeParser] parse(): " + this.toString());
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    @Override
    public String toString() {
        return "SizeParser{" + "mWidth=" + mWidth + ", mHeight=" + mHeight + '}';
    }

}
