/*
 * Reports style 1, finds the mtb_share_save image and title, and takes the banner height from that
 * title's natural height. It is the only group that defines useTitle.
 */
package com.renvozo.business.ads.core.abtest;

import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.business.ads.core.AdResources;

final class ShareSaveABTest extends ABTest {
    ShareSaveABTest(String name, int ordinal, String value) {
        super(name, ordinal, value, null);
    }

    public int getHBStyle() {
        // Style 1 belongs to this group alone.
        return 1;
    }

    /**
     * Always true; no other group declares this method.
     */
    public boolean useTitle() {
        return true;
    }

    public ImageView findImageView(View view) {
        // Returns null if the given view does not contain this id.
        return (ImageView) view.findViewById(AdResources.id.mtb_share_save_image);
    }

    public TextView findTextView(View view) {
        return (TextView) view.findViewById(AdResources.id.mtb_share_save_title);
    }

    /**
     * Measures the title with unspecified specs (mode 0), so the height is its natural one,
     * independent of the current layout.
     */
    public int getBannerHeight(View view) {
        TextView tv_share = (TextView) view.findViewById(AdResources.id.mtb_share_save_title);
        // Throws if the layout has no mtb_share_save_title view.
        tv_share.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return tv_share.getMeasuredHeight();
    }
}
