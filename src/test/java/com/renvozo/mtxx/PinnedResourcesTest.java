/*
 * Checks that resource ids held as literal numbers resolve to the expected strings, color,
 * dimension, drawable, style, layouts and views, and that a styleable array equals a fixed list.
 * If resources are renumbered, these checks fail before the code that holds the numbers
 * misbehaves.
 */
package com.renvozo.mtxx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

/** The numbers the code holds (holders, ibon R, feedback) resolve to the resources they name. */
@RunWith(RobolectricTestRunner.class)
public class PinnedResourcesTest {

    @Test
    public void pinnedIdsResolveToTheirResources() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Resources res = context.getResources();
        assertEquals("Shared", res.getString(0x7f0b064d));
        // Compared with R.string.app_name, not a literal, so this holds whatever the app name text
        // is.
        assertEquals(res.getString(R.string.app_name), res.getString(2131427481));
        assertEquals(Color.WHITE, res.getColor(2131755768));
        assertTrue(res.getDimension(2131362109) > 0);
        assertTrue(res.getDrawable(2130838145).getIntrinsicWidth() > 0);
        assertEquals("com.renvozo.mtxx:style/sns_progressdialog", res.getResourceName(2131493512));

        // Each layout is inflated with no parent and must contain a view of the expected class
        // under the pinned id.
        View preview = LayoutInflater.from(context).inflate(2130968849, null);
        assertTrue(preview.findViewById(2131887241) instanceof ImageView);
        View send = LayoutInflater.from(context).inflate(2130968848, null);
        assertTrue(send.findViewById(2131887237) instanceof CheckBox);

        // MTCameraLayout reads R.styleable by index; the holder's pinned array must match it.
        assertArrayEquals(new int[] {0x7f0101bc, 0x7f0101bd, 0x7f0101be, 0x7f0101bf, 0x7f0101c0,
                0x7f0101c1, 0x7f0101c2, 0x7f0101c3, 0x7f0101c4, 0x7f0101c5, 0x7f0101c6, 0x7f0101c7,
                0x7f0101c8}, R.styleable.MTCameraLayout);

        XmlResourceParser parser = res.getXml(0x7f08000b);
        // The loop stops only on a SecurityProgram start tag, so that XML must contain one.
        while (parser.next() != XmlPullParser.START_TAG || !"SecurityProgram".equals(parser.getName())) {
        }
        // The element's attributes are read through six pinned attribute ids. TypedArray indexes
        // follow this array's order, not the XML's, so index 0 is the first id and index 1 the
        // second.
        TypedArray program = context.obtainStyledAttributes(Xml.asAttributeSet(parser),
                new int[] {0x7f0101c9, 0x7f0101ca, 0x7f0101cb, 0x7f0101cc, 0x7f0101cd, 0x7f0101ce});
        assertEquals("com.example.securitycenter", program.getString(0));
        assertEquals("Security center", program.getString(1));
        program.recycle();
    }
}
