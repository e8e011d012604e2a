/*
 * Reports style 2 and looks up the image and title that carry the mtb_second_share_save ids. Its
 * banner height is the natural measured height of that title alone. Each finder returns null if
 * its id is not in the given view.
 */
package com.renvozo.business.ads.core.abtest;

import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.business.ads.core.AdResources;

final class SecondShareSaveABTest extends ABTest {
    SecondShareSaveABTest(String name, int ordinal, String value) {
        super(name, ordinal, value, null);
    }

    /**
     * Style value 2 is paired with the mtb_second_share_save views.
     */
    public int getHBStyle() {
        return 2;
    }

    public ImageView findImageView(View view) {
        // The cast throws ClassCastException if the id names a view of another type.
        return (ImageView) view.findViewById(AdResources.id.mtb_second_share_save_image);
    }

    public TextView findTextView(View view) {
        return (TextView) view.findViewById(AdResources.id.mtb_second_share_save_title);
    }

    /**
     * Same as the first style but reads the second share layout's title; throws if that view is
     * absent.
     */
    public int getBannerHeight(View view) {
        TextView tv_share = (TextView) view.findViewById(AdResources.id.mtb_second_share_save_title);
        // UNSPECIFIED specs let the title measure to its content, so the value does not depend on
        // the parent's current bounds.
        tv_share.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return tv_share.getMeasuredHeight();
    }
}
