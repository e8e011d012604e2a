/*
 * Holds the ad load API response: status and error codes, the next idea id, a round id that
 * defaults to -1, the data type flag, and the ad data as either a single AdsInfoBean or an array.
 * It also carries an array of invalid_cache strings. SINGLE and ARRAY are the two values defined
 * here for ad_data_type.
 */
package com.renvozo.business.ads.core.data.bean;

import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.utils.StringUtils;

import java.util.Arrays;

/**
 * <p>
 * 官方广告出参实体 请求 API 对应实体
 *
 */

public class AdsLoadBean extends BaseBean {

    private static final boolean DEBUG = LogUtils.DEBUG;
    private static final String TAG = "AdsLoadBean";
    public static final int SINGLE = 0;
    public static final int ARRAY = 1;
    private static final long serialVersionUID = -6201602154248484035L;
    public int code;
    public int error_code;
    public int next_ad_idea_id;
    public int round_id = -1;
    public int ad_data_type;
    public String[] invalid_cache;

    public AdsInfoBean ad_data;
    public AdsInfoBean[] ad_data_array;

    @Override
    public boolean isContainErrorCode() {
        if (DEBUG) {
            LogUtils.log(TAG, "processFail adContainer removeAllViews");
        }
        // The result comes from StringUtils.containsInt, given error_code, code and the listed
        // codes 1000 and 1002 to 1005; 1001 is not in the list.
        return StringUtils.containsInt(error_code, code, 1000, 1002, 1003, 1004, 1005);
    }

    /**
     * 常用于打log
     */
    @Override
    public String toString() {
        return "AdsLoadBean{" +
                "code=" + code +
                ", error_code=" + error_code +
                ", next_ad_idea_id=" + next_ad_idea_id +
                ", round_id=" + round_id +
                ", ad_data_type=" + ad_data_type +
                ", ad_data=" + ad_data +
                ", ad_data_array=" + Arrays.toString(ad_data_array) +
                ", invalid_cache = " + (invalid_cache == null ? "[]" : Arrays.asList(invalid_cache)) +
                '}';
    }
}
