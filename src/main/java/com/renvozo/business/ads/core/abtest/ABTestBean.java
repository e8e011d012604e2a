/*
 * Holds which A/B test stage applies and when it took effect. toString writes it as "stage;time"
 * and fromString reads that form back, rejecting anything it cannot fully validate.
 */
package com.renvozo.business.ads.core.abtest;

import android.text.TextUtils;

import com.renvozo.business.ads.core.data.config.AdDataConfig;
import com.renvozo.business.ads.core.data.bean.BaseBean;

public class ABTestBean extends BaseBean {
    private static final long serialVersionUID = 5989733754287231149L;

    private static final String FIELD_DELIMITER = ";";
    private String mEffectTest;
    /**
     * 生效时间
     */
    private long mEffectTime;

    private ABTestBean() {
    }

    private ABTestBean(String test) {
        this.mEffectTest = test;
        this.mEffectTime = System.currentTimeMillis();
    }

    /**
     * Transform String to ABTestBean
     */
    public static ABTestBean fromString(String str) {
        // Returns null for empty input, a missing delimiter, any part count other than two, an
        // unparsable time or a stage not in AdDataConfig.abtestStageKeys. For example "a;1;2"
        // splits into three parts and gives null, and "a;" splits into one part because split
        // drops trailing empty strings.
        if (!TextUtils.isEmpty(str) && str.contains(FIELD_DELIMITER)) {
            String[] subStrings = str.split(FIELD_DELIMITER);
            if (subStrings != null && subStrings.length == 2) {
                ABTestBean abTestBean = new ABTestBean();
                try {
                    abTestBean.mEffectTime = Long.parseLong(subStrings[1]);
                } catch (Exception e) {
                    return null;
                }

                // The stage is checked only after the time parses, so a bad time returns null
                // without consulting the stage keys.
                if (AdDataConfig.abtestStageKeys.contains(subStrings[0])) {
                    abTestBean.mEffectTest = subStrings[0];
                    return abTestBean;
                }
            }
        }
        return null;
    }

    /**
     * 获取默认abtest
     */
    public static ABTestBean getDefaultABTestBean() {
        // Uses the current clock time as its effect time, unlike fromString, which keeps the
        // stored time.
        return new ABTestBean("abtest_first");
    }

    public String getEffectTest() {
        return mEffectTest;
    }

    public void setEffectTest(String effectTest) {
        mEffectTest = effectTest;
    }

    public long getEffectTime() {
        return mEffectTime;
    }

    public void setEffectTime(long effectTime) {
        mEffectTime = effectTime;
    }

    @Override
    public String toString() {
        // Produces exactly the two-part form that fromString expects, so a valid bean survives a
        // round trip.
        return mEffectTest + FIELD_DELIMITER + mEffectTime;
    }
}
