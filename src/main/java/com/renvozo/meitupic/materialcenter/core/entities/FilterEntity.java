/*
 * Represents one filter material and lazily fills its runtime fields from files in its content
 * directory. initExtraFieldsIfNeed drives loading. The first usable call parses filterConfig.plist
 * into mtOnlineConfigList, then derives the inner filter count, vignette settings, default alpha
 * and beauty intensity from its first config. A later call reads filterInfo.plist for the sort
 * weight and thumbnail path. After loading, getCurrentInnerFilterIndex picks which inner effect is
 * active, and the user setters change alpha or beauty intensity and mark the parameters as
 * adjusted. A static factory builds the "original" entry of each subcategory, and compareTo orders
 * entities by weight.
 */
package com.renvozo.meitupic.materialcenter.core.entities;

import android.content.res.AssetManager;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.renvozo.core.parse.MteDict;
import com.renvozo.core.parse.MtePlistParser;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.file.DirectoryUtils;
import com.renvozo.meitupic.bridge.ImageClassifier;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.module.ModuleManager;
import com.renvozo.realtimefilter.parse.FilterConfigEntry;
import com.renvozo.realtimefilter.parse.FilterConfigParser;
import com.renvozo.realtimefilter.parse.FilterOnlineConfig;
import com.renvozo.realtimefilter.parse.FilterVignetteEntry;

import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * FilterEntity
 *
 * caution：在编写pojo类时需要删除所有未用到的字段属性和方法,无参构造方法以及equals等等不要自动生成
 *
 * 对于动态字段，应当尽量使用方法来获取
 */
public class FilterEntity extends MaterialEntity implements Cloneable, Comparable<FilterEntity> {

    private static final String TAG = "FilterEntity";

    public static final int BLUR_DO_FOLLOW_SWITCH = 0;
    public static final int BLUR_ALWAYS_DO = 1;

    public static final int VIGNETTE_DO_FOLLOW_SWITCH = 0;
    public static final int VIGNETTE_ALWAYS_DO = 1;

    public static final String FILTER_CONFIG_NAME = "filterConfig.plist";

    public static final String FILTER_EXTRA_INFO_FILE_NAME = "filterInfo.plist";

    public static final String KEY_THUMBNAIL_FILE_NAME = "image";

    public static final String KEY_PRIORITY = "priority";

    public static final String DEFAULT_THUMB_NAME = "thumbnail";

    public static final int DEFAULT_WEIGHT = 20;

    /**
     * -1 not initialized 0 original; others for any filters
     */
    public int filterIndex = -1;

    /**
     * Sort key for compareTo. -1 means filterInfo.plist has not been read yet, which makes
     * initFilterParamsIfNeed load it.
     */
    public Integer weight = -1;

    public String thumbFilePath;

    public static final int INT_VALUE_NOT_INITIALIZED = -1;

    public static final float DEFAULT_VIGNETTE_ALPHA = 1f;  //边框透明度

    public static final int DEFAULT_VIGNETTE_TYPE = 13;

    public static final boolean DEFAULT_DO_VIGNETTE_AFTER = false;  //是否要对边框进行叠加

    public static final int DEFAULT_BLUR_SWITCH = 0;

    /**
     * Number of effect entries in the first parsed config. Above 1, getCurrentInnerFilterIndex
     * picks inner filters randomly and then cyclically.
     */
    public int maxInnerFilterCount = 1;

    public static final int DEFAULT_INNER_FILTER_COUNT = 1;

    public int vignetteType = DEFAULT_VIGNETTE_TYPE;

    public float vignetteAlpha = DEFAULT_VIGNETTE_ALPHA;

    public boolean doVignetteAfter = DEFAULT_DO_VIGNETTE_AFTER;

    public static final int DEFAULT_VIGNETTE_SWITCH = 0;

    public static final int DEFAULT_ALPHA = 70;

    public static final int FILTER_ORIGINAL = 0;

    /**
     * Alpha percentage captured when the config was parsed. isFilterAlphaDifferentFromDefault
     * compares later values against it.
     */
    public int filterDefaultAlpha = DEFAULT_ALPHA;

    public static final int DEFAULT_BEAUTY_ALPHA = 30;

    /**
     * Starts at 35 but is overwritten when the config is parsed, and again by the user setters.
     */
    private AtomicInteger userAdjustableBeautyIntensity = new AtomicInteger(35);

    private int actuallyUsedBeautyIntensity = INT_VALUE_NOT_INITIALIZED;

    /**
     * -1 means no suggestion. Any value of 0 or more overrides the defaults chosen in
     * updateFilterFieldsByFilterParams.
     */
    private int mSuggestedBeautyIntensityForPassiveBeauty = INT_VALUE_NOT_INITIALIZED;

    /**
     * Null until filterConfig.plist is parsed. Several methods treat null as "not parsed yet" and
     * do nothing.
     */
    public transient List<FilterOnlineConfig> mtOnlineConfigList = null;

    /**
     * Set to the first element of mtOnlineConfigList when parsing succeeds. All effect and
     * vignette lookups read from it.
     */
    public transient FilterOnlineConfig mtOnlineConfig = null;

    public boolean paramAdjustedByUser = false;

    private int currentInnerFilterIndex = 0;

    /**
     * Cleared by the first call to getCurrentInnerFilterIndex, whether or not that call steps.
     */
    private transient boolean mFirstApplied = true;

    public FilterEntity() {
    }

    /**
     * Appends three zeros in decimal, so 1012 becomes 1012000. Ids above 9223372036854775 exceed a
     * long, and Long.valueOf throws NumberFormatException.
     */
    public static long generateOriginalFilterMaterialId(long subCategoryID) {
        //sub Category ID + "000"
        return Long.valueOf(String.valueOf(subCategoryID) + "000");
    }

    public static FilterEntity generateOriginalFilterOfSubCategory(long subCategoryID, String subCategoryName) {
        FilterEntity originalFilter = new FilterEntity();
        originalFilter.filterIndex = FILTER_ORIGINAL;
        originalFilter.setMaterialId(FilterEntity.generateOriginalFilterMaterialId(subCategoryID));
        originalFilter.setCategoryId(Category.FILTER.getCategoryId());
        originalFilter.setSubCategoryId(subCategoryID);
        originalFilter.setMaterialName(subCategoryName);
        originalFilter.setHasUsed(true);
        originalFilter.setTextBackgroundColor(Color.parseColor("#CCCCCC"));

        // Built-in subcategories produce an offline entry. Others are marked online with download
        // status 2, the value initFilterParamsIfNeed requires before it parses an online filter's
        // config.
        final boolean isPreLoadedFilter = SubCategoryFilter.isBuiltInSubCategoryFilter(subCategoryID);
        originalFilter.setOnline(!isPreLoadedFilter);
        if (!isPreLoadedFilter) {
            originalFilter.setDownloadStatus(2);
        }
        return originalFilter;
    }

    /**
     * 此方法用于获取当前应用的FilterConfigEntry
     */
    private FilterConfigEntry getCurrentEffectDict() {
        // A single entry is returned whatever currentInnerFilterIndex holds. With several entries,
        // an out-of-range index is caught and yields null; an empty list also yields null.
        if (mtOnlineConfig != null && mtOnlineConfig.getEffectDicts() != null) {
            List<FilterConfigEntry> list = mtOnlineConfig.getEffectDicts();
            try {
                if (list.size() == 1) {
                    return list.get(0);
                } else if (list.size() > 1) {
                    return list.get(currentInnerFilterIndex);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 初始化滤镜相关参数
     *
     * @return 若是在线滤镜，则判断此滤镜是否下载完毕并解析了相关配置内容，若是是，则返回true以表明此滤镜可用（解锁状态）
     */
    private boolean initFilterParamsIfNeed() throws Exception {

        // Online filters that are not at download status 2 are never parsed.
        if (isOnline() && getDownloadStatus() != 2) {
            return false;
        }
        // The first successful call parses the config and returns right away. filterInfo.plist is
        // only read on a later call, while weight or thumbFilePath is still unset.
        if (mtOnlineConfigList == null) {
            String configFilePath;
            String resPath;
            if (isOnline()) {
                resPath = getContentDir();
                configFilePath = resPath + FILTER_CONFIG_NAME;
            } else {
                try {
                    // Built-in filters pass the content dir without its last character, so
                    // "filters/a/" becomes "filters/a". An empty or null content dir throws here,
                    // and the method returns false.
                    resPath = getContentDir().substring(0, getContentDir().length() - 1);
                    configFilePath = getContentDir() + FILTER_CONFIG_NAME;
                } catch (Exception e) {
                    e.printStackTrace();
                    Debug.error(TAG, e);
                    return false;
                }
            }
            try {
                mtOnlineConfigList = FilterConfigParser.parse(configFilePath, BaseApplication.getApplication().getAssets(), resPath);
                // Only the first config feeds the entity's fields. If parse throws,
                // mtOnlineConfigList stays null and the next call tries again.
                mtOnlineConfig = mtOnlineConfigList.get(0);
                updateFilterFieldsByFilterParams();
                return true;  //滤镜配置已解析完成
            } catch (Exception e) {
                e.printStackTrace();
                Debug.error(TAG, e);
            }
            return false;
        }
        // Reached only after the config has been parsed. Returns true whenever it tries the extra
        // info, even if reading it failed.
        if (weight == -1 || TextUtils.isEmpty(thumbFilePath)) {
            FilterEntity.updateFilterFieldsByFilterExtraInfo(this, getContentDir() + FILTER_EXTRA_INFO_FILE_NAME);
            return true;
        }

        return false;
    }

    public static void updateFilterFieldsByFilterExtraInfo(FilterEntity entity, String filterExtraInfoFilePath) {
        if (entity == null || filterExtraInfoFilePath == null) {
            return;
        }
        MtePlistParser parser = new MtePlistParser();
        AssetManager assetManager = BaseApplication.getApplication().getAssets();
        try {
            // Reads the first object of the plist as a dictionary. Any parse or cast error is
            // logged, and fields not yet assigned keep their previous values.
            MteDict dic = (MteDict) parser.parse(filterExtraInfoFilePath, assetManager).objectForIndex(0);
            String thumbnailFileName = (String) dic.objectForKey(KEY_THUMBNAIL_FILE_NAME);
            String tempWeight = (String) dic.objectForKey(KEY_PRIORITY);
            // An empty or missing priority gives DEFAULT_WEIGHT (20). A non-numeric one throws
            // NumberFormatException into the catch below.
            if (!TextUtils.isEmpty(tempWeight)) {
                entity.weight = Integer.valueOf(tempWeight);
            } else {
                entity.weight = DEFAULT_WEIGHT;
            }
            String thumbName = thumbnailFileName;
            if (thumbName == null) {
                thumbName = DEFAULT_THUMB_NAME;
            }
            entity.thumbFilePath = entity.getContentDir() + thumbName;
        } catch (Exception e) {
            Debug.error(TAG, e);
        }
    }

    /**
     * 更新滤镜实体中相关数据
     */
    private FilterEntity updateFilterFieldsByFilterParams() {
        if (mtOnlineConfigList != null) {
            try {
                // Comes from the first config only; for example, two effect entries make
                // maxInnerFilterCount 2 and hasMultipleInnerFilter true.
                maxInnerFilterCount = mtOnlineConfigList.get(0).getEffectDicts().size();
                String vignetteName = mtOnlineConfigList.get(0).getVignetteConfig().getVignetteImagePath();
                // The type is the two characters before ".jpg", so "vignette_07.jpg" gives 7.
                // Non-digits there, or a name shorter than six characters, throw into the inner
                // catch and leave vignetteType unchanged.
                if (vignetteName != null && vignetteName.endsWith(".jpg")) {
                    try {
                        vignetteType = Integer.parseInt(vignetteName.substring(vignetteName.length() - 6, vignetteName.length() - 4));
                    } catch (Exception e) {
                        Debug.error(TAG, e);
                    }
                }

                vignetteAlpha = mtOnlineConfigList.get(0).getVignetteConfig().getVignetteAlpha();

                doVignetteAfter = mtOnlineConfigList.get(0).getVignetteConfig().getVignetteAfterFlag() == 1;

                // Captures the current entry's alpha as the baseline before any user change.
                filterDefaultAlpha = getFilterAlpha();

                /* Process beauty stuff */
                int _beautyIntensity;
                int currentImageClassification = ImageClassifier.getImageClassification();
                // With no suggestion (a negative value), classification 5 falls back to
                // DEFAULT_BEAUTY_ALPHA (30) and any other classification falls back to 0. A
                // suggestion of 0 or more wins in both cases.
                if (currentImageClassification == 5) {
                    _beautyIntensity = mSuggestedBeautyIntensityForPassiveBeauty >= 0 ?
                        mSuggestedBeautyIntensityForPassiveBeauty : DEFAULT_BEAUTY_ALPHA;
                } else {
                    _beautyIntensity = mSuggestedBeautyIntensityForPassiveBeauty >= 0 ? mSuggestedBeautyIntensityForPassiveBeauty : 0;
                }
                userAdjustableBeautyIntensity.set(_beautyIntensity);
            } catch (Exception e) {
                e.printStackTrace();
                Debug.error(TAG, e);
            }
        }
        return this;
    }

    @Override
    public int compareTo(@NonNull FilterEntity another) {
        // Lower weight sorts first. Equal weights compare as 0, so a sort keeps ties in their
        // given order.
        return weight.compareTo(another.weight);
    }

    public int getActuallyUsedBeautyIntensity() {
        return actuallyUsedBeautyIntensity;
    }

    /**
     * 获取滤镜效果中双重效果的内层和外层效果滤镜的Switch [rgba] 的 [a] 值
     *
     * @return 效果滤镜的Switch [rgba] 的 [a] 值 0：do-follow-swith 1：always-do
     */
    public int getFilterBlurSwitchType(boolean directParamsGet, int index) {
        // directParamsGet selects the entry's "do" switch value; otherwise the "follow" value is
        // used. A missing entry at index gives BLUR_DO_FOLLOW_SWITCH (0).
        FilterConfigEntry entry = getEffectDict(index);
        if (entry != null) {
            return directParamsGet ? entry.getBlurSwitchDo() : entry.getBlurSwitchFollow();
        }
        return BLUR_DO_FOLLOW_SWITCH;
    }

    /**
     * 获取滤镜效果中双重效果的内层和外层效果滤镜的Switch [rgba] 的 [a] 值
     *
     * @return 效果滤镜的Switch [rgba] 的 [a] 值 0：do-follow-swith 1：always-do
     */
    public int getFilterVignetteSwitchType(boolean directParamsGet) {
        FilterVignetteEntry vi = null;
        // Before the config is parsed there is no vignette config, so the result is
        // VIGNETTE_DO_FOLLOW_SWITCH (0).
        if (mtOnlineConfig != null) {
            vi = mtOnlineConfig.getVignetteConfig();
        }
        if (vi != null) {
            return directParamsGet ? vi.getVignetteSwitchDo() : vi.getVignetteSwitchFollow();
        }
        return VIGNETTE_DO_FOLLOW_SWITCH;
    }

    /**
     * 获取当前使用的内置滤镜索引
     *
     * @param sequential 是否切换到下一个内置滤镜，首次应用时随机选取
     */
    public int getCurrentInnerFilterIndex(boolean sequential) {
        // Stepping happens only when sequential is true. With false, the stored index comes back
        // unchanged.
        if (sequential) {
            if (maxInnerFilterCount > 1) {
                if (mFirstApplied) {
                    // The first stepping call picks a random start in [0, maxInnerFilterCount).
                    currentInnerFilterIndex = new Random().nextInt(maxInnerFilterCount);
                    Debug.debug(TAG, "generate random filter index: " + currentInnerFilterIndex);
                } else {
                    // Later calls cycle through the entries; with 3 inner filters, index 2 steps
                    // to 3 and wraps to 0.
                    ++currentInnerFilterIndex;
                    if (currentInnerFilterIndex >= maxInnerFilterCount) {
                        currentInnerFilterIndex -= maxInnerFilterCount;
                    }
                }
            } else {
                currentInnerFilterIndex = 0;
            }
        }
        // Cleared on every call, so a non-sequential first call makes later stepping start from
        // the stored index instead of a random one.
        mFirstApplied = false;
        return currentInnerFilterIndex;
    }

    /**
     * 获取指定内置滤镜的FilterConfigEntry
     */
    public FilterConfigEntry getEffectDict(int index) {
        FilterConfigEntry entry = null;
        if (mtOnlineConfig != null && mtOnlineConfig.getEffectDicts() != null) {
            List<FilterConfigEntry> list = mtOnlineConfig.getEffectDicts();
            if (list != null) {
                try {
                    // A negative or too-large index throws here and yields null.
                    entry = list.get(index);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        return entry;
    }

    /**
     * 用来获取滤镜的alpha
     */
    public int getFilterAlpha() {
        FilterConfigEntry entry = getCurrentEffectDict();
        if (entry != null) {
            // defaultAlpha is a fraction scaled to a percentage and truncated, so 0.755 gives 75.
            // With no current entry, the result is DEFAULT_ALPHA (70).
            return (int) (100 * entry.getDefaultAlpha());
        }
        return DEFAULT_ALPHA;
    }

    public int getUserAdjustedBeautyIntensity() {
        return userAdjustableBeautyIntensity.intValue();
    }

    /**
     * 判断滤镜是否有双重效果，即滤镜是否由多个滤镜组成
     */
    public boolean hasMultipleInnerFilter() {
        return maxInnerFilterCount > 1 ? true : false;
    }

    @Override
    public boolean initExtraFieldsIfNeed() {
        try {
            // The result is ignored; the return value depends only on the checks below.
            initFilterParamsIfNeed();
            // Computed before the branch but only used for online filters that are not the
            // original.
            boolean isUsable = ModuleManager.getInstance().isGroupUsable(getMaterialFeature());
            if (filterIndex == 0 || !isOnline()) { // means original filter or built-in filter
                return true;
            } else {
                // An online filter counts as usable only when its thumbnail file exists and the
                // module group allows it. Any exception gives false.
                boolean thumbExists = DirectoryUtils.fileExists(getThumbnailPath());
                return thumbExists && isUsable;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean isFilterAlphaDifferentFromDefault() {
        // Becomes true after setFilterAlphaByUser changes the entries. For example, with a
        // baseline of 70 and a user value of 50, each entry gets 0.5, so getFilterAlpha returns
        // 50.
        return filterDefaultAlpha != getFilterAlpha() ? true : false;
    }

    public boolean isFirstApply() {
        return mFirstApplied;
    }

    @Override
    public boolean isFullyInitialized() {
        // False only when the extra info is loaded (weight set, thumbFilePath non-empty) but the
        // config list is still unparsed. Every other state returns true.
        return !(mtOnlineConfigList == null && weight != -1 && !TextUtils.isEmpty(thumbFilePath));
    }

    public void setActuallyUsedBeautyIntensity(int actuallyUsedBeautyIntensity) {
        this.actuallyUsedBeautyIntensity = actuallyUsedBeautyIntensity;
    }

    /**
     * 用户调整滤镜透明度后调用此方法
     */
    public void setFilterAlphaByUser(int filterAlpha) {
        // Does nothing before the config is parsed. Otherwise it writes the percentage as a
        // fraction to every entry of the current config, so 50 becomes 0.5.
        if (mtOnlineConfigList != null) {
            if (!paramAdjustedByUser) {
                paramAdjustedByUser = true;
            }
            if (mtOnlineConfig != null) {
                for (FilterConfigEntry filter : mtOnlineConfig.getEffectDicts()) {
                    filter.setAlpha(filterAlpha / (float) 100);
                }
            }
        }
    }

    /**
     * Affects the beauty intensity only if set before updateFilterFieldsByFilterParams runs on
     * config parsing.
     */
    public void setSuggestedBeautyIntensityForPassiveBeauty(int suggestedBeautyIntensityForPassiveBeauty) {
        mSuggestedBeautyIntensityForPassiveBeauty = suggestedBeautyIntensityForPassiveBeauty;
    }

    public void setUserAdjustableBeautyIntensity(int userAdjustableBeautyIntensity) {
        this.userAdjustableBeautyIntensity.set(userAdjustableBeautyIntensity);
    }

    /**
     * Unlike setUserAdjustableBeautyIntensity, this also marks the parameters as adjusted by the
     * user.
     */
    public void userAdjustBeautyIntensity(int intensity) {
        if (!paramAdjustedByUser) {
            paramAdjustedByUser = true;
        }
        userAdjustableBeautyIntensity.set(intensity);
    }
}
