package com.renvozo.library.cloudbeautify.bean;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An action passed through a Parcel comes back with the same JSON. */
@RunWith(RobolectricTestRunner.class)
public class ActionBeanTest {

    @Test
    public void parcelledActionKeepsItsFields() throws Exception {
        ActionBean action = new ActionBean("pic-1", "group-2", "effect-3").copyWith("42", "share", new JSONObject("{\"channel\":\"wechat\"}"));
        Parcel parcel = Parcel.obtain();
        action.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ActionBean copy = ActionBean.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(action.toJson().toString(), copy.toJson().toString());
    }
}
