/*
 * Holds the ad settings: hot-start frequency and interval, splash duration and delays, region,
 * preload switches and a per-position list of AdSettingBean. It is built from a settings JSON
 * object, falling back to fixed defaults field by field, or for all fields at once when the object
 * is null, and it can be passed through a Parcel. The per-position queries isAdOpen,
 * getAdSettingsBean, isMaterialPreload4G and getMaxRequestNum all search the same list linearly by
 * position id. Only the default paths mark the bean as default.
 */
package com.renvozo.business.ads.core.data.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.renvozo.business.ads.core.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置实体类bean
 */
public final class SettingsBean extends BaseBean implements Parcelable {
    private static final long serialVersionUID = 7921866987915968152L;
    private static final String TAG = "SettingsBean";
    private int mHotFrequency;
    private long mSplashDuration;
    private int mHotSplashInterval;
    private RegionBean mRegion;
    private boolean mPreloadWifi = true;
    /**
     * Every constructor assigns this, so the false initializer never shows: the JSON and default
     * paths fall back to true, and the Parcel path reads the written value.
     */
    private boolean mPreload4G = false;
    /**
     * Null and empty mean different things. A null list, e.g. when ad_settings is absent or not an
     * array, opens every position in isAdOpen, while an empty array closes every position.
     */
    private List<AdSettingBean> mAdSettingBeanList;
    private double mMeituSplashDelay;
    private double mOtherSplashDelay;
    /**
     * Set only by setDefaultSettingsBean and not written to the Parcel, so a bean rebuilt from a
     * Parcel always reports false.
     */
    private boolean mIsDefault;

    public SettingsBean() {
        setDefaultSettingsBean();
    }

    /**
     * Missing or mistyped keys fall back per field through the opt getters. For example, an object
     * with only hot_frequency set to 5 gives frequency 5, duration 3, interval 1800, both preload
     * flags true, splash delays 1 and 2, no region and a null settings list.
     */
    public SettingsBean(JSONObject jsonObject) {
        if (jsonObject == null) {
            // 设置默认值
            setDefaultSettingsBean();
            return;
        }
        mHotFrequency = jsonObject.optInt("hot_frequency", 3);
        mSplashDuration = jsonObject.optLong("dfp_splash_duration", 3);
        mHotSplashInterval = jsonObject.optInt("hot_splash_interval", 1800);
        mPreloadWifi = jsonObject.optBoolean("preload_wifi", true);
        mPreload4G = jsonObject.optBoolean("preload_4g", true);
        mRegion = getRegionFromJson(jsonObject);
        getSettingsFromJson(jsonObject);
        getSplashDelayFromJson(jsonObject);
    }

    /**
     * Returns null when region is absent or is not an object, because getJSONObject then throws
     * and the exception is caught. Any of province, country or city that is missing stays null on
     * the returned bean.
     */
    private RegionBean getRegionFromJson(JSONObject jsonObject) {
        if (jsonObject.has("region")) {
            RegionBean configRegionBean = new RegionBean();
            try {
                JSONObject jsonObject2 = jsonObject.getJSONObject("region");
                if (jsonObject2 != null && jsonObject2.has("province")) {
                    configRegionBean.setProvince(jsonObject2.getString("province"));
                }
                if (jsonObject2 != null && jsonObject2.has("country")) {
                    configRegionBean.setCountry(jsonObject2.getString("country"));
                }
                if (jsonObject2 != null && jsonObject2.has("city")) {
                    configRegionBean.setCity(jsonObject2.getString("city"));
                }
                return configRegionBean;
            } catch (JSONException e) {
                LogUtils.printStackTrace(e);
            }
        }
        return null;
    }

    private void getSettingsFromJson(@NonNull JSONObject jsonObject2) {
        if (jsonObject2.has("ad_settings")) {
            // The has check passes for any value type, so this null case covers an ad_settings
            // value that is not an array; the list then stays null.
            JSONArray jsonObject = jsonObject2.optJSONArray("ad_settings");
            if (jsonObject == null) {
                if (DEBUG) {
                    LogUtils.debug(TAG, "getSettingsFromJson jsonObject.optJSONArray(ad_settings)  === null");
                }
                return;
            }

            mAdSettingBeanList = new ArrayList<>();
            int length = jsonObject.length();
            for (int i = 0; i < length; i++) {
                // Every index yields an entry: an element that is not an object becomes an
                // AdSettingBean with position 0, 4G material preload off and 0 max requests.
                mAdSettingBeanList.add(new AdSettingBean(jsonObject.optJSONObject(i)));
            }
        }
    }

    private void getSplashDelayFromJson(@NonNull JSONObject jsonObject) {
        if (jsonObject.optJSONObject("splash_delay") != null) {
            JSONObject jsonObject2 = jsonObject.optJSONObject("splash_delay");
            // optJSONObject returns null when "splash_delay" is not an object, in which case the
            // defaults below are used.
            mMeituSplashDelay = jsonObject2.optDouble("meitu", 1);
            mOtherSplashDelay = jsonObject2.optDouble("other", 2);
        } else {
            mMeituSplashDelay = 1;
            mOtherSplashDelay = 2;
        }
    }

    /**
     * Leaves region and the settings list untouched, so a default bean has no region and isAdOpen
     * returns true for any position.
     */
    private void setDefaultSettingsBean() {
        if (DEBUG) {
            LogUtils.debug(TAG, "setDefaultSettingsBean 设置为默认值");
        }
        mHotFrequency = 3;
        mSplashDuration = 3;
        mHotSplashInterval = 1800;
        mPreloadWifi = true;
        mPreload4G = true;
        mMeituSplashDelay = 1;
        mOtherSplashDelay = 2;
        mIsDefault = true;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later value.
     */
    protected SettingsBean(Parcel in) {
        mHotFrequency = in.readInt();
        mSplashDuration = in.readLong();
        mHotSplashInterval = in.readInt();
        mRegion = in.readParcelable(RegionBean.class.getClassLoader());
        mPreloadWifi = in.readByte() != 0;
        mPreload4G = in.readByte() != 0;
        mMeituSplashDelay = in.readDouble();
        mOtherSplashDelay = in.readDouble();
        mAdSettingBeanList = in.createTypedArrayList(AdSettingBean.CREATOR);
    }

    /**
     * Required by Parcelable to rebuild instances; delegates to the protected Parcel constructor.
     */
    public static final Creator<SettingsBean> CREATOR = new Creator<SettingsBean>() {
        @Override
        public SettingsBean createFromParcel(Parcel in) {
            return new SettingsBean(in);
        }

        @Override
        public SettingsBean[] newArray(int size) {
            return new SettingsBean[size];
        }
    };

    public int getHotFrequency() {
        return mHotFrequency;
    }

    public long getSplashDuration() {
        return mSplashDuration;
    }

    public int getHotSplashInterval() {
        return mHotSplashInterval;
    }

    public RegionBean getRegion() {
        return mRegion;
    }

    public void setRegion(RegionBean region) {
        this.mRegion = region;
    }

    /**
     * 是否允许在wifi网络下进行预加载，默认可以进行预加载
     */
    public boolean isPreloadWifi() {
        return mPreloadWifi;
    }

    /**
     * 是否是默认值
     *
     * @return true 是默认值;false 不是默认值
     */
    public boolean isDefault() {
        return mIsDefault;
    }

    /**
     * 能否在4G网络下进行数据预加载
     */
    public boolean isPreload4G() {
        return mPreload4G;
    }

    /**
     * 获取当前广告素材是否支持4G网络预请求
     *
     * @param positionId 广告位id
     * @return true 支持; false 不支持
     */
    public boolean isMaterialPreload4G(int positionId) {
        // A position with no entry, or a null settings list, gives false.
        AdSettingBean adSettingBean = getAdSettingsBean(positionId);
        return adSettingBean != null && adSettingBean.isPreloadMaterial4G();
    }

    public List<AdSettingBean> getAdSettingBeanList() {
        return mAdSettingBeanList;
    }

    /**
     * Returns the first non-null entry whose position id matches, scanning in list order, so with
     * duplicate ids the earlier entry wins. A null list or no match gives null.
     */
    public AdSettingBean getAdSettingsBean(int positionId) {
        if (mAdSettingBeanList != null) {
            for (AdSettingBean adSettingBean : mAdSettingBeanList) {
                if (adSettingBean != null && adSettingBean.getPositionId() == positionId) {
                    if (DEBUG) {
                        LogUtils.debug(TAG, "getAdSettingsBean positionId:" + positionId);
                    }
                    return adSettingBean;
                }
            }
        }
        if (DEBUG) {
            LogUtils.debug(TAG, "getAdSettingsBean return null");
        }
        return null;
    }

    /**
     * 广告位是否开启，未下发广告位配置时视为开启
     *
     * @param positionId 广告位id
     * @return true 表示 开启；false 表示 不开启
     */
    public boolean isAdOpen(int positionId) {
        if (DEBUG) {
            LogUtils.info(TAG, "SettingsBean isAdOpen mAdSettingBeanList : " + mAdSettingBeanList);
        }
        if (mAdSettingBeanList == null) {
            if (DEBUG) {
                LogUtils.info(TAG, "SettingsBean isAdOpen mAdSettingBeanList is null");
            }
            return true;
        }
        if (DEBUG) {
            LogUtils.info(TAG, "SettingsBean isAdOpen mAdSettingBeanList size: " + mAdSettingBeanList.size());
        }
        for (AdSettingBean adSettingBean : mAdSettingBeanList) {
            if (adSettingBean != null) {
                int temp = adSettingBean.getPositionId();
                if (temp == positionId) {
                    if (DEBUG) {
                        LogUtils.info(TAG, "SettingsBean isAdOpen open ： " + "positionId=" + positionId);
                    }
                    return true;
                }
            }
        }
        if (DEBUG) {
            LogUtils.info(TAG, "SettingsBean isAdOpen no has " + "positionId=" + positionId);
        }
        return false;
    }

    /**
     * 获取该广告位请求数据的最大次数
     *
     * @param positionId 广告位id
     * @return 最大请求次数
     */
    public int getMaxRequestNum(int positionId) {
        // A missing entry gives 2, but an entry without max_request_num yields 0 from optInt's
        // default.
        AdSettingBean adSettingBean = getAdSettingsBean(positionId);
        if (adSettingBean == null) {
            //未配置该广告位时默认为2
            return 2;
        }
        return adSettingBean.getMaxRequestNum();
    }

    public double getMeituSplashDelay() {
        return mMeituSplashDelay;
    }

    public double getOtherSplashDelay() {
        return mOtherSplashDelay;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must mirror the Parcel constructor; mIsDefault is not written.
        dest.writeInt(mHotFrequency);
        dest.writeLong(mSplashDuration);
        dest.writeInt(mHotSplashInterval);
        dest.writeParcelable(mRegion, flags);
        dest.writeByte((byte) (mPreloadWifi ? 1 : 0));
        dest.writeByte((byte) (mPreload4G ? 1 : 0));
        dest.writeDouble(mMeituSplashDelay);
        dest.writeDouble(mOtherSplashDelay);
        dest.writeTypedList(mAdSettingBeanList);
    }

    /**
     * 单个广告位的配置信息
     */
    public static class AdSettingBean implements Parcelable {
        /** 广告位id */
        private int mPositionId;
        /** 是否允许此广告位在4G下预请求素材 */
        private boolean mPreloadMaterial4G;
        /** 该广告位请求数据的最大次数 */
        private int mMaxRequestNum;

        private AdSettingBean() {
        }

        protected AdSettingBean(Parcel in) {
            // Same field order as writeToParcel below.
            mPositionId = in.readInt();
            mPreloadMaterial4G = in.readByte() != 0;
            mMaxRequestNum = in.readInt();
        }

        /**
         * A null object leaves all three fields at zero and false, which makes the entry match
         * position id 0.
         */
        AdSettingBean(JSONObject jsonObject) {
            if (jsonObject == null) {
                if (DEBUG) {
                    LogUtils.debug(TAG, "AdSettingBean jsonObject == null");
                }
                return;
            }
            // A missing positionid gives 0, so such entries only match queries for position 0. A
            // missing preload_material_4g gives false, and a missing max_request_num gives 0.
            mPositionId = jsonObject.optInt("positionid", 0);
            mPreloadMaterial4G = jsonObject.optBoolean("preload_material_4g");
            mMaxRequestNum = jsonObject.optInt("max_request_num");
        }

        public static final Creator<AdSettingBean> CREATOR = new Creator<AdSettingBean>() {
            @Override
            public AdSettingBean createFromParcel(Parcel in) {
                return new AdSettingBean(in);
            }

            @Override
            public AdSettingBean[] newArray(int size) {
                return new AdSettingBean[size];
            }
        };

        public int getPositionId() {
            return mPositionId;
        }

        public boolean isPreloadMaterial4G() {
            return mPreloadMaterial4G;
        }

        public int getMaxRequestNum() {
            return mMaxRequestNum;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(mPositionId);
            dest.writeByte((byte) (mPreloadMaterial4G ? 1 : 0));
            dest.writeInt(mMaxRequestNum);
        }
    }

    /**
     * Region names as strings, any of which may be null; written to and read from a Parcel in the
     * order province, country, city.
     */
    public static class RegionBean implements Parcelable {
        private String province; //省名称
        private String country; //国家名称
        private String city;//城市名称

        public RegionBean() {
        }

        protected RegionBean(Parcel in) {
            province = in.readString();
            country = in.readString();
            city = in.readString();
        }

        public static final Creator<RegionBean> CREATOR = new Creator<RegionBean>() {
            @Override
            public RegionBean createFromParcel(Parcel in) {
                return new RegionBean(in);
            }

            @Override
            public RegionBean[] newArray(int size) {
                return new RegionBean[size];
            }
        };

        public String getProvince() {
            return province;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(province);
            dest.writeString(country);
            dest.writeString(city);
        }
    }
}
