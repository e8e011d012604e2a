/*
 * Keeps the material center's local database in step with the server and builds the in-memory
 * catalog from it. Server and built-in JSON is turned into batches of SQL that MaterialDbHelper
 * executes; joined queries are then read back row by row into a tree of module, sub-module,
 * category, sub-category and material entities. processMaterials ties both halves together: under
 * a lock keyed on type and id it first calls requestMaterialsWithCache, then fillMaterialData,
 * then reports through MaterialCenterListener. Per-id state lives in the "MaterialCenterTable"
 * preferences under keys such as "<id>Language", "<id>LastFetchDataTime", "<id>LastTestEnv",
 * "<id>LastUpdateTime" and "<id>LastId". Built-in materials are unzipped from an asset archive and
 * imported by ensureBuiltInMaterials, which most read paths call before querying. Other helpers
 * store download, read, used and user-order state, and delete materials that are expired or whose
 * folder has gone missing.
 */
package com.renvozo.meitupic.materialcenter.core;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.renvozo.framework.R;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.app.AppUtils;
import com.renvozo.library.util.file.DirectoryUtils;
import com.renvozo.library.util.storage.SharedPreferencesUtils;
import com.renvozo.library.uxkit.util.thread.TaskExecutor;
import com.renvozo.meitupic.materialcenter.core.common.MaterialRequests;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.HomeCatalog;
import com.renvozo.meitupic.materialcenter.core.baseentities.MaterialCatalog;
import com.renvozo.meitupic.materialcenter.core.baseentities.ModuleEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.SortCategory;
import com.renvozo.meitupic.materialcenter.core.baseentities.SubModule;
import com.renvozo.meitupic.materialcenter.core.baseentities.TouchItem;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.BannerEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.CategoryEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.RecommendEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SpecialTopicEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubModuleEntity;
import com.renvozo.meitupic.materialcenter.core.db.MaterialDbHelper;
import com.renvozo.meitupic.materialcenter.core.download.RequestRegistry;
import com.renvozo.meitupic.materialcenter.core.entities.CameraSticker;
import com.renvozo.meitupic.materialcenter.core.entities.SubCategoryCameraARSticker;
import com.renvozo.meitupic.materialcenter.core.utils.JsonParser;
import com.renvozo.meitupic.materialcenter.core.utils.RegionManager;
import com.renvozo.mtcommunity.common.bean.impl.ResponseBean;
import com.renvozo.mtcommunity.common.network.api.impl.ResponseCallback;
import com.renvozo.mtxx.global.config.AppSettings;
import com.renvozo.mtxx.common.locale.LocaleUtil;
import com.renvozo.http.HttpManager;
import com.renvozo.http.HttpRequest;
import com.renvozo.http.HttpResponse;
import com.renvozo.e.listener.Callback;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static members and keeps one static flag, so callers use it without creating an
 * instance and every call shares the same preference and database state.
 */
public class MaterialCenterDataManager {
    /**
     * Asset archive holding the built-in material files; ensureBuiltInMaterials extracts all of
     * it, while checkPostProcess and unzipMaterial pass it with a list of relative paths to
     * extract.
     */
    private static final String LOCAL_MATERIALS_ZIP_PATH = "MaterialCenter" + File.separator + "localMaterials.zip";
    private static final String LOCAL_MATERIALS_LITE_JSON_PATH = "MaterialCenter" + File.separator + "localMaterials_lite.json";
    /**
     * Asset JSON describing the built-in categories; ensureBuiltInMaterials reads it and imports
     * it through parseCategoryJson after the archive has been extracted.
     */
    private static final String LOCAL_MATERIALS_ALL_JSON_PATH = "MaterialCenter" + File.separator + "localMaterials_all.json";

    /**
     * Cleared only after the reset statement in resetDownloadingStatus reports success, so a
     * failed update is tried again on the next fill; the flag is not guarded by a lock.
     */
    private static boolean isDownloadStatusResetPending = true;//下载中状态的重置只执行一次

    /**
     * Passes a cache window of 0, so the cache check is skipped and the request is always sent
     * (unless the registry lacks it); isForce only chooses the longer region refresh window, and
     * the call is always treated as a module, not a special topic.
     */
    public static int requestMaterials(long categoryId, boolean isForce) {
        return requestMaterialsWithCache(categoryId, false, isForce, 0L);
    }

    /**
     * Returns 0 when the cached data is still valid or the response was stored, 1 when no request
     * was found or the request failed, and the code from parseServerJson or parseMaterialJson
     * otherwise (2 on a storage or parse failure, 4 when the body lacks an "items" object). A
     * typeId of 0 or less means the whole material center list.
     */
    public static int requestMaterialsWithCache(final long typeId, final boolean isSpecialTopic, boolean isAutoRequest, final long cacheExpired) {
        // Compared with the language saved for this id after the last successful fetch, so a
        // locale change makes the cached window void.
        final String language = BaseApplication.getApplication().getResources().getConfiguration().locale.toString();
        // The cache is only consulted when a positive window is given; with 0 or less the request
        // is sent every time.
        if (cacheExpired > 0) {
            if (SharedPreferencesUtils.getString("MaterialCenterTable",
                    String.format(Locale.ENGLISH, "%dLanguage", typeId), "").equals(language)) {//本地语言没有发生变化
                // Milliseconds since the last stored fetch. Example: window 60000 and last fetch
                // 30000 ms ago gives tick 30000, so no request is made; with no stored time the
                // default 0 makes tick equal to the current epoch time, far beyond any window.
                long tick = System.currentTimeMillis() - SharedPreferencesUtils.getLong("MaterialCenterTable",
                        String.format(Locale.ENGLISH, "%dLastFetchDataTime", typeId), 0L);
                // The default is the current environment, so a missing key counts as unchanged;
                // tick > 0 rejects a saved time that lies in the future after a clock change.
                if (SharedPreferencesUtils.getBoolean("MaterialCenterTable",
                        String.format(Locale.ENGLISH, "%dLastTestEnv", typeId),
                        AppSettings.isTestEnv()) == AppSettings.isTestEnv()//接口环境没有发生变化
                        && tick > 0 && tick < cacheExpired) {
                    Debug.d("MaterialCenter","数据有效期,不请求接口["+(typeId<=0L?"素材中心列表":isSpecialTopic?"专区:"+typeId:"模块:"+typeId)+"]");
                    return 0;
                }
            }else{
                Debug.d("MaterialCenter","本地语言发生变化，需要重新请求接口["+(typeId<=0L?"素材中心列表":isSpecialTopic?"专区:"+typeId:"模块:"+typeId)+"]");
            }
        }
        // The request is registered here and read back below rather than used directly, so if the
        // registry no longer holds it the method returns 1 without touching the network.
        RequestRegistry.putRequest(typeId, MaterialRequests.createRequest(typeId));
        String region = RegionManager.getInstance().getCurrentRegion();
        // Region refresh window: 5 minutes (300000 ms) by default, or the configured cache minutes
        // when isAutoRequest is set, e.g. 30 minutes gives 1800000 ms.
        long expired = 5 * 60 * 1000L;
        if (isAutoRequest) {
            expired =  AppSettings.getCacheExpiredMinutes()  * 60 * 1000;
        }
        // When no region is known yet, 0 is passed instead of the window.
        RegionManager.getInstance().getRegion(TextUtils.isEmpty(region) ? 0 : expired);
        HttpRequest request = RequestRegistry.getRequest(typeId);
        if (request == null) {
            return 1;
        }
        Debug.d("MaterialCenter","开始请求接口数据["+(typeId<=0L?"素材中心列表":isSpecialTopic?"专区:"+typeId:"模块:"+typeId)+"]");
        final long startTime = System.currentTimeMillis();
        // A one-element array lets the anonymous callback write the result back; it starts at 1,
        // so an error callback leaves 1 as the return value.
        final int[] resultCode = {1};
        try {
            HttpManager.getInstance().enqueue(request, syncCallback(new ResponseCallback<String>() {
                protected boolean shouldCacheResponse() {
                    return false;
                }

                @Override
                public void onError(ResponseBean error) {
                    super.onError(error);
                    Debug.d("MaterialCenter","接口请求出现错误,错误原因:" + error.getError() + ",请求在线数据花费时间:" + (System.currentTimeMillis() - startTime));
                }

                @Override
                public void onSuccess(String data, boolean isFromCache) {
                    super.onSuccess(data, isFromCache);
                    Debug.d("MaterialCenter","接口请求完毕,请求在线数据花费时间:" + (System.currentTimeMillis() - startTime));
                    // The list request stores banners, recommends, charge packages and
                    // sub-modules; any other id expects a JSON object whose "items" member holds
                    // the module or topic data.
                    if (typeId <= 0L) {//素材中心列表
                        resultCode[0] = parseServerJson(data);
                    } else {
                        JSONObject jsonObject;
                        try {
                            // optJSONObject yields null when "items" is missing or not an object,
                            // which is reported as 4 below.
                            jsonObject = new JSONObject(data).optJSONObject("items");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            jsonObject = null;
                        }
                        if (jsonObject == null) {
                            resultCode[0] = 4;
                        } else {
                            // post is true here, so materials are written as online data and
                            // changed categories are announced through EventBus.
                            resultCode[0] = parseMaterialJson(true,isSpecialTopic, typeId, jsonObject.toString());
                        }
                    }
                    // Timestamps, environment and language are only stored after a successful
                    // parse, so a failed parse leaves the old values and the next call requests
                    // again.
                    if (resultCode[0] == 0) {
                        long currentTime = System.currentTimeMillis();
                        Debug.d("MaterialCenter","最后更新时间:" + SimpleDateFormat.getDateTimeInstance().format(new Date(currentTime)) + "[" + (typeId <= 0L ? "素材中心列表" : isSpecialTopic ? "专区:" + typeId : "模块:" + typeId) + "]");
                        SharedPreferencesUtils.putLong("MaterialCenterTable",
                                String.format(Locale.ENGLISH, "%dLastFetchDataTime", typeId), currentTime);
                        SharedPreferencesUtils.putBoolean("MaterialCenterTable",
                                String.format(Locale.ENGLISH, "%dLastTestEnv", typeId), AppSettings.isTestEnv());
                        SharedPreferencesUtils.putString("MaterialCenterTable",
                                String.format(Locale.ENGLISH, "%dLanguage", typeId), language);
                    }
                }
            }));
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            // The registry entry is removed whether the call succeeded, failed or threw.
            RequestRegistry.removeRequest(typeId);
        }
        // Per the callback comment above, enqueue finishes before this line, so the array holds
        // the value the callback set.
        return resultCode[0];
    }

    /**
     * HttpManager.enqueue runs the request on the calling thread; this hands its answer to the
     * API callback: a 200 answer as success with its body, another status or no answer as an error.
     */
    private static Callback syncCallback(final ResponseCallback<String> callback) {
        return new Callback() {
            @Override
            public void onResponse(HttpResponse response) {
                // Only exactly status 200 counts as success; every other status, body included,
                // goes to the failure handler with that status as its code.
                if (response.getStatusCode() == 200) {
                    callback.handleResponseSuccess(response.getBodyString(), false);
                } else {
                    callback.handleResponseFailure(new ResponseBean(response.getStatusCode(), response.getBodyString(), null));
                }
            }

            @Override
            public void onError(HttpRequest request, Exception e) {
                // Transport errors carry code -1; a null exception message becomes the text "null"
                // through String.valueOf.
                callback.handleFailure(new ResponseBean(-1, String.valueOf(e.getMessage()), null));
            }
        };
    }

    /**
     * Used for the built-in JSON: post is false, so material sorts are shifted and the cleanup
     * statements in parseMaterialJson target offline rows; no topic id and no EventBus posts.
     */
    private static int parseCategoryJson(String jsonData) {
        return parseMaterialJson(false,false, -1L, jsonData);
    }

    // 按加载类型从数据库填充素材数据,返回0表示成功
    static int fillMaterialData(@NonNull MaterialCatalog catalog, int type, long typeId) {
        // Returns 0 on success, 2 when storage, built-in extraction, query building or
        // post-processing fails, and 4 when the catalog ends up with no modules and no special
        // topics.
        final long startTime = System.currentTimeMillis();
        String contentDir = getMaterialRootDir(BaseApplication.getApplication());
        if (contentDir == null) {
            return 2;
        }
        // Type 64 reads built-in materials, so they must be extracted and imported before its
        // query runs.
        if (type == 64 && !ensureBuiltInMaterials(BaseApplication.getApplication())) {
            return 2;
        }
        resetDownloadingStatus();

        getLanguageType(LocaleUtil.getLocale());

        // Lets a home or VIP catalog that only has special topics still count as filled in the
        // final emptiness check.
        boolean hasSpecialTopics = false;
        //横幅、推荐及专区数据
        if (type == 1 && catalog instanceof HomeCatalog) {
            loadBanners(((HomeCatalog) catalog).getBanners());
            loadRecommends(((HomeCatalog) catalog).getRecommends());
            loadSpecialTopics(((HomeCatalog) catalog).getSpecialTopics(), type, typeId, contentDir,false);
            hasSpecialTopics = ((HomeCatalog) catalog).getSpecialTopics().size() > 0;
        }

        //VIP专区数据
        if (type == 16 && catalog instanceof HomeCatalog) {
            loadSpecialTopics(((HomeCatalog) catalog).getSpecialTopics(), type, typeId, contentDir,true);
            hasSpecialTopics = ((HomeCatalog) catalog).getSpecialTopics().size() > 0;
        }

        //指定专区数据
        if (type == 4 && catalog instanceof SpecialTopicEntity) {
            loadSpecialTopic((SpecialTopicEntity) catalog, typeId);
        }

        // null or empty means an unknown type or an id that resolves to no category, reported as 2
        // before any query runs.
        String materialQueryStatement = buildMaterialQuery(type, typeId);
        if (TextUtils.isEmpty(materialQueryStatement)) {
            return 2;
        }

        Cursor cursor = null;
        try {
            cursor = MaterialDbHelper.getInstance().query(materialQueryStatement);
            if (cursor != null && cursor.getCount() > 0) {
                // Slot 0 collects a comma list of online material ids whose folder is gone, slot 1
                // a File.pathSeparator list of built-in relative paths to extract again;
                // bindMaterialToSubCategories fills them while rows are read.
                final String[] postProcessFiles = new String[2];// Format:downloadIds,unzipPaths
                // Column indexes are resolved once for all four entity classes so each row can be
                // read by prefixed name.
                Map<String, Integer> columnCache = MaterialDbHelper.getInstance()
                        .getColumnIndexMap(cursor, SubModuleEntity.class, CategoryEntity.class,
                                SubCategoryEntity.class, MaterialEntity.class);
                while (cursor.moveToNext()) {
                    // readMaterialRow returns 0 on every path shown, so in practice every row is
                    // visited.
                    int result = readMaterialRow(catalog, type, typeId, contentDir, cursor, columnCache, postProcessFiles);
                    if (result != 0) {
                        return result;
                    }
                }
                // Sorting and display data need the full set of sub-categories, so this runs only
                // after the last row has been bound.
                reprocessCategoryMaterials(catalog,type);
                // Repairs are applied after the cursor is consumed, in one batch for all rows.
                if (!checkPostProcess(postProcessFiles)) {//后处理失败
                    return 2;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        final long endTime = System.currentTimeMillis();
        Debug.d("MaterialCenter",
                "填充相关数据花费时间:"+(endTime-startTime));
        // Checks the whole catalog, including modules that were added before this call.
        if (!hasSpecialTopics && catalog.getModuleEntities().size() <= 0) {//分类数据为空
            return 4;
        }
        return 0;
    }

    /**
     * Slot 0 is handled before slot 1 and either failure stops with false; when both slots are
     * null nothing is done and true is returned.
     */
    private static boolean checkPostProcess(@NonNull String[] postProcessFiles) {
        if (postProcessFiles[0] != null) {//update
            if (!updateDownloadStatus(postProcessFiles[0], false)) {
                return false;
            }
        }
        if (postProcessFiles[1] != null) {//unzip
            if (!unzipMaterials(BaseApplication.getApplication(), null, true,
                    LOCAL_MATERIALS_ZIP_PATH, postProcessFiles[1])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds special topic entities and their sub-categories in the given list; the list is not
     * cleared, so existing topics are reused by id and new ones appended.
     */
    private static void loadSpecialTopics(@NonNull List<SpecialTopicEntity> specialTopics, final int type, long typeId, String contentDir,boolean isVipData) {
        Cursor cursor = null;
        try {
            // Times in the table are compared in epoch seconds; a start or end of 0 or less means
            // no bound. Example: start 0, end 1000 and now 900 passes, now 1001 does not.
            long currentTime = System.currentTimeMillis() / 1000;
            String timeSpanFilter = "(SC.START_TIME<=0 OR " + currentTime + ">=SC.START_TIME) AND (SC.END_TIME<=0 OR "
                    + currentTime + "<=SC.END_TIME)";
            String projection = MaterialDbHelper.getInstance()
                    .getProjection(SpecialTopicEntity.class, SubModuleEntity.class, CategoryEntity.class,SubCategoryEntity.class);
            String queryStatement;
            // The VIP branch counts downloaded materials per sub-category into SC_DATA_COUNT and
            // only keeps rows whose download status is 2.
            if(isVipData){
                String tables = MaterialDbHelper.getInstance()
                        .buildJoinClause(SpecialTopicEntity.class, SubModuleEntity.class, CategoryEntity.class,SubCategoryEntity.class,MaterialEntity.class);
                queryStatement = "SELECT " + projection + ",COUNT(*) SC_DATA_COUNT FROM "
                        + tables + " WHERE " + timeSpanFilter
                        + " AND T.TOPIC_ID=SC.TOPIC_ID AND SM.SUB_MODULE_ID=C.SUB_MODULE_ID AND C.CATEGORY_ID=SC.CATEGORY_ID"
                        + " AND SC.SUB_CATEGORY_ID=M.SUB_CATEGORY_ID AND T.IS_VIP=1 AND D.DOWNLOAD_STATUS=2"
                        + " GROUP BY SC.SUB_CATEGORY_ID ORDER BY T.DEFAULT_ORDER,SC.SUB_CATEGORY_SORT DESC";
            }else {
                String tables = MaterialDbHelper.getInstance()
                        .buildJoinClause(SpecialTopicEntity.class, SubModuleEntity.class, CategoryEntity.class,SubCategoryEntity.class);
                // SC_DOWNLOAD_STATUS is 2 when every joined row is downloaded and 0 otherwise.
                // Example: 3 materials with 2 downloaded gives 0; a sub-category without materials
                // joins one null row, so COUNT is 1, SUM is 0, and the status is 0.
                queryStatement = "SELECT " + projection + ","
                        + "(CASE WHEN COUNT(*)=SUM(CASE WHEN D.DOWNLOAD_STATUS=2 THEN 1 ELSE 0 END) THEN 2 ELSE 0 END) SC_DOWNLOAD_STATUS"
                        + " FROM " + tables
                        + " LEFT JOIN MATERIAL M ON SC.SUB_CATEGORY_ID=M.SUB_CATEGORY_ID"
                        + " LEFT JOIN MATERIAL_STATUS MS ON M.MATERIAL_ID=MS.MATERIAL_ID"
                        + " LEFT JOIN DOWNLOAD_STATUS D ON M.MATERIAL_ID=D.MATERIAL_ID"
                        + " WHERE " + timeSpanFilter
                        + " AND SC.STATUS=0"
                        + " AND T.TOPIC_ID=SC.TOPIC_ID AND SM.SUB_MODULE_ID=C.SUB_MODULE_ID AND C.CATEGORY_ID=SC.CATEGORY_ID"
                        + " AND T.IS_VIP=1 GROUP BY SC.SUB_CATEGORY_ID ORDER BY T.DEFAULT_ORDER,SC.SUB_CATEGORY_SORT DESC";
            }
            cursor = MaterialDbHelper.getInstance().query(queryStatement);
            if (cursor != null && cursor.getCount() > 0) {
                Map<String, Integer> columnCache = MaterialDbHelper.getInstance()
                        .getColumnIndexMap(cursor, SpecialTopicEntity.class, SubModuleEntity.class, CategoryEntity.class,SubCategoryEntity.class);
                while (cursor.moveToNext()) {
                    // The topic id picks or creates the topic entity that this row's sub-category
                    // is bound into.
                    final Integer topicIdIndex = columnCache.get("T_TOPIC_ID");
                    long topicId = topicIdIndex != null && topicIdIndex >= 0 ? cursor.getLong(topicIdIndex) : 0L;
                    // No post-process array is passed, so missing folders found here are not reset
                    // or re-extracted; these queries carry no material id, so only sub-categories
                    // are created.
                    readMaterialRow(findOrCreateSpecialTopic(topicId, specialTopics, cursor, columnCache), type, typeId,
                            contentDir, cursor, columnCache, null);
                }

                // Runs once after all rows so each topic sees its complete sub-category list.
                for (SpecialTopicEntity entity : specialTopics) {
                    entity.updateSubCategoryListInfo();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * The id may be either a topic id or one of its sub-category ids; every matching row is copied
     * into the same entity, so the last row's values remain.
     */
    private static void loadSpecialTopic(@NonNull SpecialTopicEntity topic, long topicId) {
        Cursor cursor = null;
        try {
            String projection = MaterialDbHelper.getInstance().getProjection(SpecialTopicEntity.class);
            String tables = MaterialDbHelper.getInstance()
                    .buildJoinClause(SpecialTopicEntity.class, SubCategoryEntity.class);
            String builder = "SELECT " + projection + " FROM " + tables
                    + " WHERE T.TOPIC_ID=SC.TOPIC_ID AND (T.TOPIC_ID=%d OR SC.SUB_CATEGORY_ID=%d)";
            // The same id fills both placeholders.
            String queryStatement = String.format(Locale.ENGLISH, builder, topicId, topicId);
            cursor = MaterialDbHelper.getInstance().query(queryStatement);
            if (cursor != null && cursor.getCount() > 0) {
                Map<String, Integer> columnCache = MaterialDbHelper.getInstance()
                        .getColumnIndexMap(cursor, SpecialTopicEntity.class);
                while (cursor.moveToNext()) {
                    MaterialDbHelper.getInstance().fillObject(topic, columnCache, cursor);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }


    /**
     * Clearing first keeps repeated loads from duplicating entries; only rows with STATUS 0 are
     * read, in DEFAULT_ORDER.
     */
    private static void loadRecommends(@NonNull List<RecommendEntity> baseEntities) {
        if (baseEntities.size() > 0) {
            baseEntities.clear();
        }
        Cursor cursor = null;
        try {
            String queryStatement = "SELECT * FROM RECOMMEND R WHERE STATUS=0 ORDER BY DEFAULT_ORDER";
            cursor = MaterialDbHelper.getInstance().query(queryStatement);
            if (cursor != null && cursor.getCount() > 0) {
                // Indexes are looked up once; a missing column gives -1, and the entity then gets
                // 0 or null for that field.
                int columnIndexId = cursor.getColumnIndex("RECOMMEND_ID");
                int columnIndexThumbUrl = cursor.getColumnIndex("RECOMMEND_THUMB__URL");
                int columnIndexThumbUrlWidth = cursor.getColumnIndex("RECOMMEND_THUMB__URL_WIDTH");
                int columnIndexThumbUrlHeight = cursor.getColumnIndex("RECOMMEND_THUMB__URL_HEIGHT");
                int columnIndexScheme = cursor.getColumnIndex("SCHEME");
                while (cursor.moveToNext()) {
                    String scheme = columnIndexScheme >= 0 ? cursor.getString(columnIndexScheme) : null;
                    RecommendEntity entity = new RecommendEntity();
                    entity.setId(columnIndexId >= 0 ? cursor.getLong(columnIndexId) : 0);
                    entity.setThumbUrl(columnIndexThumbUrl >= 0 ? cursor.getString(columnIndexThumbUrl) : null);
                    entity.setWidth(columnIndexThumbUrlWidth >= 0 ? cursor.getInt(columnIndexThumbUrlWidth) : 0);
                    entity.setHeight(columnIndexThumbUrlHeight >= 0 ? cursor.getInt(columnIndexThumbUrlHeight) : 0);
                    entity.setScheme(scheme);
                    baseEntities.add(entity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Same pattern as loadRecommends, with the start and end time window also applied in epoch
     * seconds.
     */
    private static void loadBanners(@NonNull List<BannerEntity> baseEntities) {
        if (baseEntities.size() > 0) {
            baseEntities.clear();
        }
        Cursor cursor = null;
        try {
            long currentTime = System.currentTimeMillis() / 1000;
            String queryStatement = String.format(Locale.ENGLISH,
                    "SELECT * FROM BANNER B WHERE (B.START_TIME<=0 OR %d>=B.START_TIME) AND (B.END_TIME<=0 OR %d<=B.END_TIME) AND STATUS=0 ORDER BY DEFAULT_ORDER",
                    currentTime, currentTime);
            cursor = MaterialDbHelper.getInstance().query(queryStatement);
            if (cursor != null && cursor.getCount() > 0) {
                int columnIndexId = cursor.getColumnIndex("BANNER_ID");
                int columnIndexThumbUrl = cursor.getColumnIndex("THUMB_URL");
                int columnIndexScheme = cursor.getColumnIndex("SCHEME");
                while (cursor.moveToNext()) {
                    String scheme = columnIndexScheme >= 0 ? cursor.getString(columnIndexScheme) : null;
                    BannerEntity entity = new BannerEntity();
                    entity.setId(columnIndexId >= 0 ? cursor.getLong(columnIndexId) : 0);
                    entity.setThumbUrl(columnIndexThumbUrl >= 0 ? cursor.getString(columnIndexThumbUrl) : null);
                    entity.setScheme(scheme);
                    baseEntities.add(entity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    // 1:简体中文 2:繁体中文 4:其他
    private static int getLanguageType(Locale locale) {
        int languageType = 4;
        if (locale != null) {
            if (Locale.SIMPLIFIED_CHINESE.equals(locale)) {
                languageType = 1;
            } else if (Locale.TRADITIONAL_CHINESE.equals(locale)) {
                return 2;
            }
        }
        return languageType;
    }

    // 置顶的排在前面,同类按在线排序值从大到小
    static int compareSubCategories(SubCategoryEntity first, SubCategoryEntity second) {
        if (first.isTop() && second.isTop() || !first.isTop() && !second.isTop()) {
            if (first.getOnlineSort() < second.getOnlineSort()) {
                return 1;
            }
        } else if (!first.isTop()) {
            return 1;
        }
        return -1;
    }

    /**
     * Binds one cursor row into the catalog, skipping it with 0 when its sub-module is unknown or
     * hidden, its category does not exist, or its sub-category id is 0 or less; rows without a
     * material id only create the sub-category.
     */
    private static int readMaterialRow(final MaterialCatalog catalog,final int type, final long typeId, String contentDir, Cursor cursor, Map<String, Integer> columnCache, String[] postProcessFiles) {
        final Integer smModuleIndex = columnCache.get("SM_MODULE_ID");
        long smModuleId = smModuleIndex != null && smModuleIndex >= 0 ? cursor.getLong(smModuleIndex) : 0L;
        final Integer smSubModuleIndex = columnCache.get("SM_SUB_MODULE_ID");
        long smSubModuleId = smSubModuleIndex != null && smSubModuleIndex >= 0 ? cursor.getLong(smSubModuleIndex) : 0L;
        SubModuleEntity originalSubModuleEntity = findOrCreateSubModule(catalog, type, smModuleId,
                smSubModuleId, cursor, columnCache);
        if (originalSubModuleEntity == null) {
            return 0;
        }
        long scCategoryId = 0;
        {
            final Integer scCategoryIdIndex = columnCache.get("SC_CATEGORY_ID");
            if (scCategoryIdIndex != null && scCategoryIdIndex >= 0) {
                scCategoryId = cursor.getLong(scCategoryIdIndex);
            }
        }
        Category category;
        // For these two ids the category comes from the requested id instead of the row's category
        // column, matching how buildMaterialQuery resolves them.
        if (typeId == 9113L || typeId == 9502L) {//拼图及视频导入的内置滤镜
            SubModule subModule = SubModule.getSubModule(typeId);
            if (subModule == null) {
                category = Category.getCategory(typeId);
            } else {
                category = subModule.getSubCategoryTypes()[0];
            }
        }else {
            category = Category.getCategory(scCategoryId);
        }
        if (category == Category.NON_EXIST) {
            return 0;
        }
        long scSubCategoryId = 0;
        {
            final Integer scSubCategoryIdIndex = columnCache.get("SC_SUB_CATEGORY_ID");
            if (scSubCategoryIdIndex != null && scSubCategoryIdIndex >= 0) {
                scSubCategoryId = cursor.getLong(scSubCategoryIdIndex);
            }
        }
        if (scSubCategoryId <= 0) {
            return 0;
        }
        long scTopicId = 0;
        {
            final Integer scTopicIdIndex = columnCache.get("SC_TOPIC_ID");
            if (scTopicIdIndex != null && scTopicIdIndex >= 0) {
                scTopicId = cursor.getLong(scTopicIdIndex);
            }
        }
        long mMaterialId = 0;
        {
            final Integer mMaterialIdIndex = columnCache.get("M_MATERIAL_ID");
            if (mMaterialIdIndex != null && mMaterialIdIndex >= 0) {
                mMaterialId = cursor.getLong(mMaterialIdIndex);
            }
        }
        // Only type 8 passes the topic id on, so only then is the sub-category also bound under
        // the special topic category.
        long specialTopicId = type == 8 ? scTopicId : 0L;
        SubCategoryEntity[] subCategoryEntities = bindSubCategories(specialTopicId, originalSubModuleEntity,
                category, scSubCategoryId, mMaterialId, cursor, columnCache);
        MaterialEntity materialEntity;
        if (mMaterialId > 0) {
            materialEntity = bindMaterialToSubCategories(subCategoryEntities, cursor, category, scTopicId,
                    contentDir, columnCache, postProcessFiles);
            // With a single binding the material is attached to its normal category only, so its
            // topic id is cleared.
            if (type == 8 && subCategoryEntities.length == 1) {
                materialEntity.setSpecialTopicId(0L);
            }

            // The AR placement column is copied onto the sticker when any bound sub-category is
            // the AR sticker kind; with several such bindings the same value is written again.
            if (materialEntity instanceof CameraSticker) {
                for (SubCategoryEntity subCategoryEntity : subCategoryEntities) {
                    if (subCategoryEntity instanceof SubCategoryCameraARSticker) {
                        final Integer arDistrictPlaceIndex = columnCache.get("ASC_AR_DISTRICT_PLACE");
                        int arDistrictPlace = arDistrictPlaceIndex != null && arDistrictPlaceIndex >= 0 ? cursor.getInt(arDistrictPlaceIndex) : 0;
                        ((CameraSticker) materialEntity).setArDistrictPlace(arDistrictPlace);
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Linear search by id; a new topic is filled from the current row and appended, so the list
     * keeps the order in which the query first returns each topic.
     */
    private static SpecialTopicEntity findOrCreateSpecialTopic(long id, List<SpecialTopicEntity> list, Cursor cursor,
                                                               Map<String, Integer> columnCache) {
        SpecialTopicEntity result = null;
        Iterator<SpecialTopicEntity> iterator = list.iterator();
        while (iterator.hasNext()) {
            SpecialTopicEntity next = iterator.next();
            if (next.getId() == id) {
                result = next;
                break;
            }
        }
        if (result == null) {
            result = new SpecialTopicEntity();
            MaterialDbHelper.getInstance().fillObject(result, columnCache, cursor);
            list.add(result);

        }
        return result;
    }
    
    /**
     * Creates the entity through its no-argument constructor and fills it from the row; if that
     * throws, the exception is printed and null or a partly filled entity is returned.
     */
    private static MaterialEntity createMaterialEntity(Class<? extends MaterialEntity> clazz, long
            subModuleId, long topicId, String contentDir, Cursor cursor, Map<String, Integer> columnCache) {
        MaterialEntity entity = null;
        try {
            entity = clazz.newInstance();
            MaterialDbHelper.getInstance().fillObject(entity, columnCache, cursor);
            entity.setSubModuleId(subModuleId);
            entity.setSpecialTopicId(topicId);
            // Online materials and built-in materials that are extracted get an absolute folder
            // under the storage root (root followed by the relative path); all other built-in
            // materials get a path under the "MaterialCenter" asset folder.
            if (entity.isOnline() || (!entity.isOnline()
                                && Category.isInnerMaterialNeedUncompressedToSD(entity.getCategoryId()))) {//在线素材及需要解压到SD卡中的内置素材
                entity.setContentDir(contentDir + entity.getRelativeFilePath());
            } else if (!Category.isInnerMaterialNeedUncompressedToSD(entity.getCategoryId())) {//其余内置素材
                entity.setContentDir("MaterialCenter" + File.separator + entity.getRelativeFilePath());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * Creates the material for the row, adds it to every non-null sub-category given, and, when a
     * two-slot array is given, queues repairs for materials whose folder is missing.
     */
    private static MaterialEntity bindMaterialToSubCategories(SubCategoryEntity[] subCategoryEntities, Cursor cursor,
            Category category, long scTopicId, String contentDir, Map<String, Integer> columnCache,
            String[] postProcessFiles) {
        MaterialEntity materialEntity = createMaterialEntity(category.getMaterialClass(),category.getSubModuleId(),scTopicId, contentDir, cursor, columnCache);
        if (subCategoryEntities != null) {
            for (SubCategoryEntity subCategoryEntity : subCategoryEntities) {
                if(subCategoryEntity!=null)
                    subCategoryEntity.addSourceMaterial(materialEntity);
            }
        }
        if (postProcessFiles != null && postProcessFiles.length == 2) {
            // Only downloaded online materials and extracted built-in materials are expected to
            // have a folder on storage.
            if ((materialEntity.isOnline()
                    && materialEntity.getDownloadStatus() == 2)
                    || (!materialEntity.isOnline()
                    && Category.isInnerMaterialNeedUncompressedToSD(materialEntity.getCategoryId()))) {
                File downloadedDir = new File(materialEntity.getContentDir());
                if (!downloadedDir.exists()) {
                    // A built-in material is queued by relative path for extraction again, joined
                    // with File.pathSeparator.
                    if (!materialEntity.isOnline()) {//内置素材需要重新解压
                        if (postProcessFiles[1] == null) {
                            postProcessFiles[1] = materialEntity.getRelativeFilePath();
                        } else {
                            postProcessFiles[1] += File.pathSeparator + materialEntity.getRelativeFilePath();
                        }
                    } else {
                        // An online material is marked not downloaded in memory and its id queued,
                        // e.g. ids 5 then 9 give "5,9", so checkPostProcess can reset the stored
                        // status as well.
                        materialEntity.setDownloadProgress(0);
                        materialEntity.setDownloadStatus(0);
                        if (postProcessFiles[0] != null) {
                            postProcessFiles[0] += "," + materialEntity.getMaterialId();
                        } else {
                            postProcessFiles[0] = materialEntity.getMaterialId() + "";
                        }
                    }
                }
            }
        }
        return materialEntity;
    }

    /**
     * Returns one entry for the category binding, plus a second for the special topic binding when
     * topicId is positive.
     */
    @SuppressWarnings("unchecked")
    private static SubCategoryEntity[] bindSubCategories(long topicId, @NonNull SubModuleEntity originalSubModuleEntity,
            @NonNull Category category, long scSubCategoryId, long materialId, Cursor cursor,
            Map<String, Integer> columnCache) {
        SubCategoryEntity[] subCategoryEntities = new SubCategoryEntity[topicId > 0 ? 2 : 1];
        CategoryEntity sameCategory = null;
        CategoryEntity specialTopicCategory = null;
        // Finds the category entity for this row and any existing special topic category; with
        // duplicates the last match wins.
        for (CategoryEntity categoryEntity : (List<CategoryEntity>) (List) originalSubModuleEntity.getCategories()) {
            if (categoryEntity.getCategoryId() == category.getCategoryId()) {
                sameCategory = categoryEntity;
            }
            if (categoryEntity.getCategoryId() == Category.SPECIAL_TOPIC.getCategoryId()) {
                specialTopicCategory = categoryEntity;
            }
        }
        // A new category is inserted one place before the end when a special topic category
        // exists, so an entry that was last stays last.
        if (sameCategory == null) {
            sameCategory = new CategoryEntity(category);
            MaterialDbHelper.getInstance().fillObject(sameCategory, columnCache, cursor);
            if (specialTopicCategory == null) {
                originalSubModuleEntity.getCategories().add(sameCategory);
            } else {
                originalSubModuleEntity.getCategories().add(originalSubModuleEntity.getCategories().size() - 1,
                        sameCategory);
            }
        }
        // The special topic category is created only when a topic binding is needed.
        if (subCategoryEntities.length > 1 && specialTopicCategory == null) {
            specialTopicCategory = new CategoryEntity(Category.SPECIAL_TOPIC);
            originalSubModuleEntity.getCategories().add(specialTopicCategory);
        }
        // Categories with several sub-categories, and rows without a material, get one entry per
        // sub-category id.
        if (category.hasMultiSubCategory() || materialId <= 0) {
            SubCategoryEntity compareSubCategory = null;
            for (SubCategoryEntity subCategoryEntity : (List<SubCategoryEntity>) (List) sameCategory.getAllCategoryMaterials()) {
                if (subCategoryEntity.getSubCategoryId() == scSubCategoryId) {
                    compareSubCategory = subCategoryEntity;
                }
            }
            if (compareSubCategory == null) {
                compareSubCategory = createSubCategoryEntity(category.getSubCategoryClass(),category.getCategoryId(),scSubCategoryId,-1L,cursor,columnCache);
                sameCategory.getAllCategoryMaterials().add(compareSubCategory);
            }
            subCategoryEntities[0] = compareSubCategory;
        }else {//只生成唯一默认的SubCategory
            // Other categories share one default sub-category: the first existing entry is reused,
            // so rows with sub-category ids 11 and 12 both land in the same entry, whose id is the
            // category's default.
            SubCategoryEntity defaultMSCategory = null;
            if (sameCategory.getAllCategoryMaterials().size() > 0) {
                defaultMSCategory = sameCategory.getAllCategoryMaterials().get(0);
            }else {
                try {
                    defaultMSCategory = createSubCategoryEntity(category.getSubCategoryClass(),category.getCategoryId(),scSubCategoryId,-1L,cursor,columnCache);
                    defaultMSCategory.setCategoryId(category.getCategoryId());
                    defaultMSCategory.setSubCategoryId(category.getDefaultSubCategoryId());
                    sameCategory.getAllCategoryMaterials().add(defaultMSCategory);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            subCategoryEntities[0] =  defaultMSCategory;
        }
        // Topic bindings are matched by topic id, so all sub-categories of one topic share one
        // entry under the special topic category.
        if (topicId > 0 && specialTopicCategory != null) {
            SubCategoryEntity compareSubCategory = null;
            for (SubCategoryEntity subCategoryEntity : (List<SubCategoryEntity>) (List) specialTopicCategory.getAllCategoryMaterials()) {
                if (subCategoryEntity.getSpecialTopicId() == topicId) {
                    compareSubCategory = subCategoryEntity;
                }
            }
            if (compareSubCategory == null) {
                compareSubCategory = createSubCategoryEntity(SubCategoryEntity.class,Category.SPECIAL_TOPIC.getCategoryId(),scSubCategoryId,topicId,cursor,columnCache);
                specialTopicCategory.getAllCategoryMaterials().add(compareSubCategory);
            }
            subCategoryEntities[1] = compareSubCategory;
        }
        return subCategoryEntities;
    }

    /**
     * Returns null when the sub-module is unknown, hidden from the material center for types other
     * than 64 and 32, or has an id of 0 or less; the module entity is still added in that last
     * case.
     */
    private static SubModuleEntity findOrCreateSubModule(@NonNull MaterialCatalog catalog, int type, long smModuleId, long smSubModuleId, Cursor cursor, Map<String, Integer> columnCache) {
        SubModuleEntity originalSubModuleEntity = null;
        SubModule subModule = SubModule.getSubModule(smSubModuleId);
        if (subModule != null
                && (type == 64
                || type == 32
                || subModule.isNeedShowInMaterialCenter())) {
            ModuleEntity moduleEntity = null;
            for (ModuleEntity entity : catalog.getModuleEntities()) {
                if (entity.getModuleId() == smModuleId) {
                    moduleEntity = entity;
                    break;
                }
            }
            if (moduleEntity == null) {
                moduleEntity = new ModuleEntity();
                moduleEntity.setModuleId(smModuleId);
                catalog.getModuleEntities().add(moduleEntity);
            }
            if (smSubModuleId <= 0) {
                return null;
            }
            for (SubModuleEntity subModuleEntity : moduleEntity.getSubModules()) {
                if (subModuleEntity.getSubModuleId() == smSubModuleId) {
                    originalSubModuleEntity = subModuleEntity;
                    break;
                }
            }
            if (originalSubModuleEntity == null) {
                originalSubModuleEntity = new SubModuleEntity();
                // Row values fill the entity first, then module and sub-module ids from the
                // SubModule definition override them; a blank name falls back to the string
                // resource.
                MaterialDbHelper.getInstance().fillObject(originalSubModuleEntity, columnCache, cursor);
                originalSubModuleEntity.setModuleId(subModule.getModuleId());
                originalSubModuleEntity.setSubModuleId(subModule.getSubModuleId());
                if (TextUtils.isEmpty(originalSubModuleEntity.getName())) {
                    originalSubModuleEntity
                            .setName(BaseApplication.getApplication().getString(subModule.getSubModuleNameId()));
                }
                moduleEntity.getSubModules().add(originalSubModuleEntity);
            }
        }
        return originalSubModuleEntity;
    }

    /**
     * Row values are copied first and the explicit ids are set afterwards, so they win over any
     * columns of the same name; an exception is printed and leaves null or a partial entity.
     */
    private static SubCategoryEntity createSubCategoryEntity(Class<? extends SubCategoryEntity> clazz,long categoryId,long subCategoryId,long topicId,Cursor cursor, Map<String, Integer> columnCache){
        SubCategoryEntity entity = null;
        try {
            entity = clazz.newInstance();
            MaterialDbHelper.getInstance().fillObject(entity, columnCache, cursor);
            entity.setCategoryId(categoryId);
            entity.setSubCategoryId(subCategoryId);
            entity.setSpecialTopicId(topicId);
        }catch (Exception e){
            e.printStackTrace();
        }
        return entity;
    }

    // 按加载类型生成素材查询语句
    private static String buildMaterialQuery(int type, long typeId) {
        SubModule subModule = SubModule.getSubModule(typeId);
        Category category;
        if (subModule == null) {
            category = Category.getCategory(typeId);
        } else {
            category = subModule.getSubCategoryTypes()[0];
        }
        // Both the sub-category and the material must be inside their start and end window,
        // compared in epoch seconds.
        long currentTime = System.currentTimeMillis() / 1000;
        String timeSpanFilter = "(SC.START_TIME<=0 OR " + currentTime + ">=SC.START_TIME) AND (SC.END_TIME<=0 OR "
                + currentTime + "<=SC.END_TIME) AND (M.START_TIME<=0 OR " + currentTime
                + ">=M.START_TIME) AND (M.END_TIME<=0 OR " + currentTime + "<=M.END_TIME)";
        switch (type) {
            // Type 1 lists only sub-modules with a positive LATEST_ID, without categories or
            // materials.
            case 1: {
                String projection = MaterialDbHelper.getInstance().getProjection(SubModuleEntity.class);
                String tables = MaterialDbHelper.getInstance().buildJoinClause(SubModuleEntity.class);
                return "SELECT " + projection + " FROM " + tables + " WHERE LATEST_ID>0 ORDER BY DEFAULT_ORDER";
            }
            case 2:
            case 8:
                if (category != null && category != Category.NON_EXIST) {
                    String orderBy;
                    // Several sub-categories are ordered by their default orders; otherwise
                    // materials rank by MATERIAL_TAG (0 first, then 2, then the rest) and then by
                    // MATERIAL_SORT descending.
                    if (category.hasMultiSubCategory()) {
                        orderBy = "C.DEFAULT_ORDER,SC.DEFAULT_ORDER DESC,M.DEFAULT_ORDER";
                    } else {
                        orderBy = "(CASE WHEN M.MATERIAL_TAG=0 THEN 1 WHEN M.MATERIAL_TAG=2 THEN 2 ELSE 3 END),M.MATERIAL_SORT DESC";
                    }
                    String projection = MaterialDbHelper.getInstance()
                            .getProjection(SubModuleEntity.class, CategoryEntity.class, category.getSubCategoryClass(),
                                    category.getMaterialClass());
                    String tables = MaterialDbHelper.getInstance()
                            .buildJoinClause(SubModuleEntity.class, CategoryEntity.class, category.getSubCategoryClass(),
                                    category.getMaterialClass());
                    // The requested id may be a sub-module id or a category id; only active online
                    // materials are listed and CATEGORY_TAG 128 is left out.
                    return "SELECT " + projection + " FROM " + tables
                            + " WHERE SC.STATUS=0 AND M.STATUS=0 AND M.IS_ONLINE=1 AND (SM.SUB_MODULE_ID=" + typeId
                            + " OR C.CATEGORY_ID=" + typeId + ") AND " + timeSpanFilter + " AND SC.CATEGORY_TAG!=128"
                            + " AND SM.SUB_MODULE_ID=C.SUB_MODULE_ID AND C.CATEGORY_ID=SC.CATEGORY_ID AND SC.SUB_CATEGORY_ID=M.SUB_CATEGORY_ID ORDER BY "
                            + orderBy;
                }
                return null;
            case 4: {
                String projection = MaterialDbHelper.getInstance()
                        .getProjection(SubModuleEntity.class, CategoryEntity.class, SubCategoryEntity.class,
                                MaterialEntity.class);
                String tables = MaterialDbHelper.getInstance()
                        .buildJoinClause(SubModuleEntity.class, CategoryEntity.class, SubCategoryEntity.class,
                                MaterialEntity.class);
                // Matches the id as a topic id or as a sub-category id, as loadSpecialTopic does.
                return "SELECT " + projection + " FROM TOPIC T," + tables
                        + " WHERE (SC.STATUS=0 AND M.STATUS=0) AND (T.TOPIC_ID=" + typeId
                        + " OR SC.SUB_CATEGORY_ID=" + typeId + ") AND " + timeSpanFilter
                        + " AND T.TOPIC_ID=SC.TOPIC_ID AND SM.SUB_MODULE_ID=C.SUB_MODULE_ID AND C.CATEGORY_ID=SC.CATEGORY_ID AND SC.SUB_CATEGORY_ID=M.SUB_CATEGORY_ID ORDER BY "
                        + "SM.DEFAULT_ORDER,(CASE WHEN M.MATERIAL_TAG=0 THEN 1 WHEN M.MATERIAL_TAG=2 THEN 2 ELSE 3 END),M.MATERIAL_SORT DESC";
            }
            case 16: {
                String projection = MaterialDbHelper.getInstance()
                        .getProjection(SubModuleEntity.class, CategoryEntity.class);
                String tables = MaterialDbHelper.getInstance()
                        .buildJoinClause(SubModuleEntity.class, CategoryEntity.class, SubCategoryEntity.class,
                                MaterialEntity.class);
                // Groups per sub-module and counts downloaded online materials into SM_DATA_COUNT;
                // the projection carries no sub-category or material columns.
                return "SELECT " + projection + ",COUNT(*) SM_DATA_COUNT FROM " + tables
                        + " WHERE SM.SUB_MODULE_ID=C.SUB_MODULE_ID AND C.CATEGORY_ID=SC.CATEGORY_ID AND SC.SUB_CATEGORY_ID=M.SUB_CATEGORY_ID AND M.IS_ONLINE=1 AND "
                        + "SC.CATEGORY_TAG!=128" + " AND" + timeSpanFilter + " AND D.DOWNLOAD_STATUS=2"
                        + " GROUP BY SM.SUB_MODULE_ID ORDER BY SM.DEFAULT_ORDER";
            }
            case 32:
                if (category != null && category != Category.NON_EXIST) {
                    String orderBy;
                    if (category.hasMultiSubCategory()) {
                        orderBy = "SC.SUB_CATEGORY_ID,MS_USER_ORDER,D.DOWNLOAD_TIME DESC";
                    } else {
                        orderBy = "D.DOWNLOAD_TIME DESC";
                    }
                    String projection = MaterialDbHelper.getInstance()
                            .getProjection(SubModuleEntity.class, CategoryEntity.class, category.getSubCategoryClass(),
                                    category.getMaterialClass());
                    String tables = MaterialDbHelper.getInstance()
                            .buildJoinClause(SubModuleEntity.class, CategoryEntity.class, category.getSubCategoryClass(),
                                    category.getMaterialClass());
                    // Lists the downloaded materials of one sub-module, newest download first,
                    // grouped per sub-category and by user order when the category has several.
                    return "SELECT " + projection + " FROM " + tables + " WHERE " + timeSpanFilter
                            + " AND M.MATERIAL_ID=D.MATERIAL_ID AND SM.SUB_MODULE_ID=C.SUB_MODULE_ID AND C.CATEGORY_ID=SC.CATEGORY_ID AND SC.SUB_CATEGORY_ID=M.SUB_CATEGORY_ID AND SM.SUB_MODULE_ID="
                            + typeId + " AND D.DOWNLOAD_STATUS=2 AND SC.CATEGORY_TAG!=128 ORDER BY " + orderBy;
                }
                return null;
            case 64:
                if (category != null && category != Category.NON_EXIST) {
                    String projection = MaterialDbHelper.getInstance()
                            .getProjection(SubModuleEntity.class, CategoryEntity.class, category.getSubCategoryClass(),
                                    category.getMaterialClass());
                    String tables = MaterialDbHelper.getInstance()
                            .buildJoinClause(SubModuleEntity.class, CategoryEntity.class, category.getSubCategoryClass(),
                                    category.getMaterialClass());
                    // Type 64 shows active or downloaded materials; several sub-categories use
                    // their stored orders plus the user order.
                    if (typeId != 9113L && typeId != 9502L) {
                        if (category.hasMultiSubCategory()) {
                            return "SELECT " + projection + " FROM " + tables
                                    + " WHERE ((SC.STATUS=0 AND M.STATUS=0) OR D.DOWNLOAD_STATUS=2)  AND (SM.SUB_MODULE_ID="
                                    + typeId + " OR C.CATEGORY_ID=" + typeId + ") AND " + timeSpanFilter
                                    + " AND SM.SUB_MODULE_ID=C.SUB_MODULE_ID AND C.CATEGORY_ID=SC.CATEGORY_ID AND SC.SUB_CATEGORY_ID=M.SUB_CATEGORY_ID ORDER BY C.DEFAULT_ORDER,SC.SUB_CATEGORY_SORT DESC,SC.DEFAULT_ORDER DESC,MS_USER_ORDER,M.DEFAULT_ORDER";
                        }
                        long subModuleId = category.getSubModuleId();
                        String downloadFilter;
                        String orderBy;
                        // Outside these two sub-modules, online materials with a MATERIAL_TAG
                        // other than 0 are shown only once downloaded; inside them, CATEGORY_TAG
                        // 128 sub-categories appear only once downloaded.
                        if (subModuleId != SubModule.CAMERA_STICKER.getSubModuleId()
                                && subModuleId != SubModule.MAKEUP.getSubModuleId()) {
                            downloadFilter = "(M.IS_ONLINE=0 OR M.MATERIAL_TAG=0 OR D.DOWNLOAD_STATUS=2) AND";
                            orderBy = "(CASE WHEN M.IS_ONLINE=0 THEN M.DEFAULT_ORDER END),(CASE WHEN M.MATERIAL_TAG=0 THEN M.MATERIAL_SORT END) DESC,(CASE WHEN M.IS_ONLINE!=0 AND M.MATERIAL_TAG!=0 THEN  D.DOWNLOAD_TIME END) DESC";
                        } else {
                            downloadFilter = "(SC.CATEGORY_TAG!=128 OR (SC.CATEGORY_TAG=128 AND D.DOWNLOAD_STATUS=2)) AND";
                            orderBy = "M.MATERIAL_SORT DESC,M.DEFAULT_ORDER";
                        }
                        // Rank inside a category: CATEGORY_TAG 128 is 4, MATERIAL_TAG 0 is 1,
                        // MATERIAL_TAG 2 is 3, offline is 2, everything else 5, then the branch's
                        // own order.
                        return "SELECT " + projection + " FROM " + tables
                                + " WHERE ((SC.STATUS=0 AND M.STATUS=0) OR D.DOWNLOAD_STATUS=2) AND " + downloadFilter
                                + " (SM.SUB_MODULE_ID=" + typeId + " OR C.CATEGORY_ID=" + typeId + ") AND " + timeSpanFilter
                                + " AND SM.SUB_MODULE_ID=C.SUB_MODULE_ID AND C.CATEGORY_ID=SC.CATEGORY_ID AND SC.SUB_CATEGORY_ID=M.SUB_CATEGORY_ID ORDER BY C.DEFAULT_ORDER,(CASE WHEN SC.CATEGORY_TAG="
                                + "128 THEN 4 WHEN M.MATERIAL_TAG=0 THEN 1 WHEN M.MATERIAL_TAG=2 THEN 3 WHEN M.IS_ONLINE=0 THEN 2 ELSE 5 END),"
                                + orderBy;
                    }
                    //拼图及视频导入的内置滤镜按资源中的顺序排列
                    String[] materialIds;
                    if (typeId == 9113L) {
                        materialIds = BaseApplication.getApplication().getResources()
                                .getStringArray(R.array.build_puzzle_filter);
                    } else {
                        materialIds = BaseApplication.getApplication().getResources()
                                .getStringArray(R.array.buildin_video_import_filters);
                    }
                    StringBuilder idList = null;
                    StringBuilder orderCase = new StringBuilder("CASE M.MATERIAL_ID");
                    // Builds the id list and a CASE that orders by array position. Example:
                    // ["30","10","20"] gives "IN (30,10,20)" and "CASE M.MATERIAL_ID WHEN 30 THEN
                    // 0 WHEN 10 THEN 1 WHEN 20 THEN 2 END".
                    for (int i = 0; i < materialIds.length; i++) {
                        String materialId = materialIds[i];
                        if (idList == null) {
                            idList = new StringBuilder(materialId + "");
                        } else {
                            idList.append(",").append(materialId);
                        }
                        orderCase.append(" WHEN ").append(materialId).append(" THEN ").append(i);
                    }
                    orderCase.append(" END");
                    return "SELECT " + projection + " FROM " + tables + " WHERE M.MATERIAL_ID IN (" + idList
                            + ") AND SM.SUB_MODULE_ID=C.SUB_MODULE_ID AND C.CATEGORY_ID=SC.CATEGORY_ID AND SC.SUB_CATEGORY_ID=M.SUB_CATEGORY_ID ORDER BY "
                            + orderCase;
                }
                return null;
            default:
                return null;
        }
    }

    /**
     * Turns one category JSON into SQL and executes it as one batch. post is true for server data
     * and false for built-in data; contextId is the requested sub-module or topic id. Returns 0
     * when the batch runs, 2 on empty input, an invalid category id, or an empty or failed batch.
     */
    private static int parseMaterialJson(boolean post,boolean fromSpecialTopic,long contextId,String jsonData) {
        if (TextUtils.isEmpty(jsonData)) {
            return 2;
        }
        List<String> sqlCollection = new ArrayList<>();
        List<Long> categoryChangedList = null;
        LongSparseArray<String> changedCategoryUpdateTimes = new LongSparseArray<>();
        long startTime = System.currentTimeMillis();
        try {
            JSONArray itemsJson;
            long specialTopicId = 0L;
            // An object carries sub-module or topic fields plus a "categories" array; a bare array
            // is the list of categories itself.
            if (JsonParser.isJsonObject(jsonData)) {
                JSONObject originalObject = new JSONObject(jsonData);
                if (fromSpecialTopic) {//专区
                    long topicId = originalObject.optLong("id");
                    // The topic id from the JSON wins when positive; otherwise the requested id is
                    // used. All sub-categories of that topic are hidden first, so only those the
                    // JSON lists come back.
                    specialTopicId = topicId > 0L ? topicId : contextId;
                    sqlCollection.add("UPDATE SUBCATEGORY SET STATUS=1 WHERE TOPIC_ID=" + contextId
                            + " OR SUB_CATEGORY_ID=" + contextId);
                    Collections.addAll(sqlCollection, SpecialTopicEntity.getSpecialTopicSql(specialTopicId,
                            -1L, originalObject));
                } else {
                    long subModuleId = originalObject.optLong("id");
                    if (subModuleId > 0L) {
                        Collections.addAll(sqlCollection, SubModuleEntity.getSubModuleSql(subModuleId,
                                -1, originalObject));
                    }
                }
                itemsJson = originalObject.optJSONArray("categories");
            } else {
                itemsJson = new JSONArray(jsonData);
            }
            if (itemsJson != null) {
                for (int i = 0; i < itemsJson.length(); i++) {
                    JSONObject categoryObject = itemsJson.optJSONObject(i);
                    if (categoryObject == null) {
                        continue;
                    }
                    boolean isUpdated = false;
                    long categoryId = categoryObject.optLong("category_id");
                    // A category id of 0 or less aborts the whole parse and returns 2 before any
                    // statement is executed.
                    if (categoryId <= 0) {
                        return 2;
                    }
                    Category category = Category.getCategory(categoryId);
                    if (category == Category.NON_EXIST) {
                        continue;
                    }
                    JSONArray subCategoriesJson = categoryObject.optJSONArray("sub_categories");
                    if (subCategoriesJson == null) {
                        continue;
                    }
                    String categoryUpdatedTime = categoryObject.optString("updated_at");
                    // Changed categories and sub-categories keep their new times, which are stored
                    // only after a successful server batch.
                    if (isLanguageOrUpdateChanged(categoryId, categoryUpdatedTime)) {
                        isUpdated = true;
                        changedCategoryUpdateTimes.put(categoryId, categoryUpdatedTime);
                    }
                    Debug.d("MaterialCenter", "更新分类:" + categoryId + ",共包含" + subCategoriesJson.length() + "个子分类");
                    StringBuilder subCategoryIds = null;
                    int length = subCategoriesJson.length();
                    for (int j = 0; j < length; j++) {
                        JSONObject subCategoryObject = subCategoriesJson.optJSONObject(j);
                        long subCategoryId = subCategoryObject.optLong("sub_category_id");
                        JSONArray materialsJson = subCategoryObject.optJSONArray("items");
                        String subCategoryUpdateTime = subCategoryObject.optString("updated_at");
                        if (isLanguageOrUpdateChanged(subCategoryId, subCategoryUpdateTime)) {
                            changedCategoryUpdateTimes.put(subCategoryId, subCategoryUpdateTime);
                            isUpdated = true;
                        }
                        // A sub-category type of 3 is passed to getMaterialSql as -1, the same as
                        // a missing type.
                        int originalCategoryType = subCategoryObject.optInt("type", -1);
                        if (originalCategoryType == 3) {
                            originalCategoryType = -1;
                        }
                        // The sort passed is length - j, so the first sub-category gets the
                        // highest value: 4 sub-categories give 4, 3, 2, 1.
                        Collections.addAll(sqlCollection, SubCategoryEntity.getSubCategorySql(category.getSubCategoryClass(),
                                post, specialTopicId, categoryId, subCategoryId, length - j, subCategoryObject));
                        if (subCategoryIds == null) {
                            subCategoryIds = new StringBuilder(subCategoryId + "");
                        } else {
                            subCategoryIds.append(",").append(subCategoryId);
                        }
                        if (materialsJson == null || materialsJson.length() <= 0) {
                            continue;
                        }
                        // Before this sub-category's materials are written, every material of it
                        // with the same IS_ONLINE value (1 for server data, 0 for built-in) is
                        // hidden and pushed to the end; the getMaterialSql statements that follow
                        // in the batch write the listed ones.
                        sqlCollection.add("UPDATE MATERIAL SET STATUS=1,DEFAULT_ORDER=2147483647,MATERIAL_TAG=(CASE WHEN MATERIAL_TAG!=2 THEN 1 ELSE MATERIAL_TAG END),IS_ONLINE=1 WHERE IS_ONLINE="
                                + (post ? 1 : 0) + " AND SUB_CATEGORY_ID=" + subCategoryId);
                        for (int k = 0; k < materialsJson.length(); k++) {
                            JSONObject materialObject = materialsJson.optJSONObject(k);
                            if (materialObject == null) {
                                continue;
                            }
                            // Category 1010 gets its own offsets. Server data: type 0 gives k -
                            // 9997, others k. Built-in data: the first three give k - 10000, the
                            // rest k - 9000, e.g. k = 4 gives -8996. Other categories use k for
                            // server data and k + 10000 for built-in data.
                            int materialSort;
                            if (categoryId == 1010L) {
                                int materialType = materialObject.optInt("type", 1);
                                if (post) {
                                    materialSort = materialType == 0 ? k - 9997 : k;
                                } else {
                                    materialSort = k < 3 ? k - 10000 : k - 9000;
                                }
                            } else {
                                materialSort = post ? k : k + 10000;
                            }
                            String[] materialSql = MaterialEntity.getMaterialSql(category.getMaterialClass(),post, categoryId, subCategoryId,
                                    materialSort, materialObject, originalCategoryType);
                            if (materialSql != null) {
                                Collections.addAll(sqlCollection, materialSql);
                            }
                        }
                    }
                    // Sub-categories of this category missing from the JSON are hidden and reset;
                    // server data touches CATEGORY_TAG other than 3, built-in data only tag 3, and
                    // tag 128 is never touched. With an empty sub-category array the id list stays
                    // null, so every such sub-category of the category is swept.
                    if (!fromSpecialTopic) {
                        sqlCollection.add("UPDATE SUBCATEGORY SET STATUS=1,SUB_CATEGORY_SORT=0,DEFAULT_ORDER=0,TOPIC_ID=0,CATEGORY_TAG=(CASE WHEN CATEGORY_TAG!=3 AND CATEGORY_TAG!=2 THEN 1 ELSE CATEGORY_TAG END) WHERE CATEGORY_TAG"
                                + (post ? "!=" : "=") + "3 AND CATEGORY_TAG!=128 AND CATEGORY_ID=" + categoryId
                                + (subCategoryIds == null ? "" : " AND SUB_CATEGORY_ID NOT IN(" + subCategoryIds + ")"));
                    }

                    if (isUpdated) {
                        if (categoryChangedList == null) {
                            categoryChangedList = new ArrayList<>();
                        }
                        categoryChangedList.add(categoryId);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Debug.d("MaterialCenter","准备插入数据库的数据花费时间:"+(System.currentTimeMillis() - startTime));
        startTime = System.currentTimeMillis();
        // An empty batch counts as failure, e.g. a JSON array whose categories are all unknown.
        boolean isSuccess = sqlCollection.size() > 0 && MaterialDbHelper.getInstance()
                .executeSql(sqlCollection.toArray(new String[sqlCollection.size()]));

        Debug.d("MaterialCenter","插入数据库花费时间:"+(System.currentTimeMillis() - startTime));
        // Runs whether or not the batch succeeded.
        deleteExpiredMaterials();
        // Only successful server batches with a changed category store the new times (categories
        // and sub-categories alike) and post each changed Category on EventBus.
        if (isSuccess && post && categoryChangedList != null) {
            for(int i=0;i<changedCategoryUpdateTimes.size();i++){
                deleteMaterialsByCategoryTimestamp(changedCategoryUpdateTimes.keyAt(i),changedCategoryUpdateTimes.valueAt(i));
            }
            for (int i = 0; i < categoryChangedList.size(); i++) {
                Category category = Category.getCategory(categoryChangedList.get(i));
                if (category != null) {
                    Debug.d("MaterialCenter",
                            "发送EventBus通知" + category.name() + "分类数据刷新");
                    EventBus.getDefault().post(category);
                }
            }
        }
        return isSuccess ? 0 : 2;
    }

    /**
     * Each section first marks every row hidden and then writes the listed ones with their array
     * index as order, so entries missing from the response stay hidden. Returns 0 when the batch
     * runs, 2 on empty input or an empty or failed batch.
     */
    private static int parseServerJson(String jsonData) {
        if (TextUtils.isEmpty(jsonData)) {
            return 2;
        }
        List<String> sqlCollection = new ArrayList<>();
        try {
            // A parse error ends reading, but the statements collected before it are still
            // executed.
            JSONObject originalObject = new JSONObject(jsonData);
            sqlCollection.add("UPDATE BANNER SET STATUS=1");
            JSONArray bannersJson = originalObject.optJSONArray("banner");
            if (bannersJson != null) {
                for (int i = 0; i < bannersJson.length(); i++) {
                    JSONObject bannerObject = bannersJson.optJSONObject(i);
                    if (bannerObject != null) {
                        long bannerId = bannerObject.optLong("id");
                        if (bannerId > 0L) {
                            Collections.addAll(sqlCollection, BannerEntity.getBannerSql(bannerId, i, bannerObject));
                        }
                    }
                }
            }
            sqlCollection.add("UPDATE RECOMMEND SET STATUS=1");
            JSONArray recommendsJson = originalObject.optJSONArray("recommend");
            if (recommendsJson != null) {
                for (int i = 0; i < recommendsJson.length(); i++) {
                    JSONObject recommendObject = recommendsJson.optJSONObject(i);
                    if (recommendObject != null) {
                        long recommendId = recommendObject.optLong("id");
                        if (recommendId > 0L) {
                            Collections.addAll(sqlCollection, RecommendEntity.getRecommendSql(recommendId, i, recommendObject));
                        }
                    }
                }
            }
            // Hidden whether or not charge packages are enabled, so with the setting off every
            // CATEGORY_TAG 128 sub-category stays hidden.
            sqlCollection.add("UPDATE SUBCATEGORY SET STATUS=1 WHERE CATEGORY_TAG=128");
            if (AppSettings.isChargePackageEnabled()) {
                JSONArray packagesJson = originalObject.optJSONArray("charge_packages");
                if (packagesJson != null) {
                    for (int i = 0; i < packagesJson.length(); i++) {
                        JSONObject packageObject = packagesJson.optJSONObject(i);
                        if (packageObject != null) {
                            long topicId = packageObject.optLong("id");
                            Collections.addAll(sqlCollection, SpecialTopicEntity.getSpecialTopicSql(topicId, i, packageObject));
                            JSONArray categoriesJson = packageObject.optJSONArray("categories");
                            if (categoriesJson != null) {
                                for (int j = 0; j < categoriesJson.length(); j++) {
                                    JSONObject categoryObject = categoriesJson.optJSONObject(j);
                                    long categoryId = categoryObject.optLong("category_id");
                                    Category category = Category.getCategory(categoryId);
                                    if (category != Category.NON_EXIST) {
                                        JSONArray subCategoriesJson = categoryObject.optJSONArray("sub_categories");
                                        if (subCategoriesJson != null) {
                                            for (int k = 0; k < subCategoriesJson.length(); k++) {
                                                JSONObject subCategoryObject = subCategoriesJson.optJSONObject(k);
                                                if (subCategoryObject != null) {
                                                    long subCategoryId = subCategoryObject.optLong("sub_category_id");
                                                    if (subCategoryId > 0L) {
                                                        Collections.addAll(sqlCollection,
                                                                SubCategoryEntity.getSubCategorySql(category.getSubCategoryClass(),
                                                                        true, topicId, categoryId, subCategoryId, k, subCategoryObject));
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            JSONArray subModulesJson = originalObject.optJSONArray("all");
            if (subModulesJson != null) {
                for (int i = 0; i < subModulesJson.length(); i++) {
                    JSONObject subModuleObject = subModulesJson.optJSONObject(i);
                    if (subModuleObject != null) {
                        long subModuleId = subModuleObject.optLong("id");
                        if (subModuleId > 0L) {
                            Collections.addAll(sqlCollection, SubModuleEntity.getSubModuleSql(subModuleId, i, subModuleObject));
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        int result;
        if (sqlCollection.size() > 0
                && MaterialDbHelper.getInstance().executeSql(sqlCollection.toArray(new String[sqlCollection.size()]))) {
            result = 0;
        } else {
            result = 2;
        }
        deleteExpiredMaterials();
        return result;
    }

    /**
     * Returns null when external storage is not available; the path ends with a separator so
     * relative paths can be appended directly.
     */
    public static String getMaterialRootDir(Context context) {
        File externalDir = context.getExternalFilesDir(null);
        if (externalDir == null) {
            Debug.d("MaterialCenter", "获取分类素材列表失败:" + "IO错误");
            return null;
        } else {
            return externalDir.getAbsolutePath() + File.separator + "material" + File.separator;
        }
    }

    /**
     * Layout is root, then category id, then material id, each followed by a separator.
     */
    public static String getMaterialDir(long categoryId, long materialId) {
        String contentDir = getMaterialRootDir(BaseApplication.getApplication());
        if (contentDir == null) {
            return null;
        }
        return contentDir + categoryId + File.separator + materialId + File.separator;
    }

    /**
     * An empty update time always gives false. Otherwise it is true when the language stored for
     * this id differs from the current locale, or the stored update time for this id is missing or
     * different from the given one.
     */
    public static boolean isLanguageOrUpdateChanged(long typeId, String updateTime) {
        if (!TextUtils.isEmpty(updateTime)) {
            String language = BaseApplication.getApplication().getResources().getConfiguration().locale.toString();
            if (!SharedPreferencesUtils.getString("MaterialCenterTable",
                    String.format(Locale.ENGLISH, "%dLanguage", typeId), "").equals(language)) {
                return true;
            }
            String lastUpdateTime = SharedPreferencesUtils.getString("MaterialCenterTable",
                                    String.format(Locale.ENGLISH, "%dLastUpdateTime", typeId), null);
            if (TextUtils.isEmpty(lastUpdateTime) || !lastUpdateTime.equals(updateTime)) {
                return true;
            }
        }
        return false;
    }

    // 内置素材版本过低或丢失时重新解压并入库,失败时返回false
    public static boolean ensureBuiltInMaterials(Context context) {
        boolean isSuccess = true;
        synchronized (MaterialCenterDataManager.class) {
            int lastInnerMaterialsVersionCode = SharedPreferencesUtils.getInt("MaterialCenterTable",
                    "PREFERENCES_PARAM_LAST_INNER_MATERIALS_VERSION");
            boolean isResetRequired = false;
            // The version check comes first; the row count query only runs when the stored version
            // is current.
            if (lastInnerMaterialsVersionCode < 28) {
                Debug.d("MaterialCenter",
                        "内置素材中心版本号:" + lastInnerMaterialsVersionCode + ",低于预装版本:" + 28 + "，升级素材中心");
                isResetRequired = true;
            } else if (!hasBuiltInMaterials()) {
                Debug.d("MaterialCenter", "内置素材丢失，重新解压内置素材");
                isResetRequired = true;
            }
            if (isResetRequired) {
                long startTime = System.currentTimeMillis();
                // Expired downloads are removed before the archive is extracted and the JSON
                // imported.
                deleteExpiredMaterials();//先删除过期素材
                Debug.d("MaterialCenter", "素材中心升级:删除过期素材完成,耗时:"+(System.currentTimeMillis()-startTime));
                startTime = System.currentTimeMillis();
                if (unzipMaterials(context, null, true, LOCAL_MATERIALS_ZIP_PATH, null)) {
                    Debug.d("MaterialCenter", "素材中心升级:解压素材完成,耗时:"+(System.currentTimeMillis()-startTime));
                    startTime = System.currentTimeMillis();
                    if (parseCategoryJson(ArchiveUtils.readAssetText(context, LOCAL_MATERIALS_ALL_JSON_PATH)) == 0) {
                        Debug.d("MaterialCenter", "素材中心升级:存储数据库数据完成,耗时:"+(System.currentTimeMillis()-startTime));
                        SharedPreferencesUtils.putInt("MaterialCenterTable",
                                        "PREFERENCES_PARAM_LAST_INNER_MATERIALS_VERSION", 28);
                    } else {
                        Debug.d("MaterialCenter", "素材中心升级:存储数据库数据失败");
                        isSuccess = false;
                    }
                } else {
                    Debug.d("MaterialCenter", "素材中心升级:解压素材失败");
                    isSuccess = false;
                }
            }else {
                Debug.d("MaterialCenter", "内置素材中心没有变动,不需要升级");
            }
        }
        return isSuccess;
    }

    /**
     * Counts offline material rows; a query failure leaves false, which makes
     * ensureBuiltInMaterials extract again.
     */
    private static boolean hasBuiltInMaterials() {
        boolean hasBuiltInMaterials = false;
        long startTime = System.currentTimeMillis();
        Cursor cursor = null;
        try {
            cursor = MaterialDbHelper.getInstance()
                    .query("SELECT COUNT(*) FROM MATERIAL WHERE IS_ONLINE=0");
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToNext()) {
                    hasBuiltInMaterials = cursor.getInt(0) > 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            Debug.d("MaterialCenter", "素材中心升级:读取内置素材数量结束,耗时:"+(System.currentTimeMillis()-startTime));
        }
        return hasBuiltInMaterials;
    }

    /**
     * Extracts into the storage root, or a sub-folder of it when subDir is given; returns false
     * when storage is unavailable.
     */
    private static boolean unzipMaterials(Context context, String subDir, boolean directToSdCard, String zipAssetPath, String decompressDir) {
        String contentDir = getMaterialRootDir(context);
        if (contentDir == null) {
            return false;
        }
        String targetDir = contentDir;
        if (!TextUtils.isEmpty(subDir)) {
            targetDir += subDir;
        }
        Debug.d("MaterialCenter", "素材中心升级:解压至:" + targetDir);
        return ArchiveUtils.unzipArchive(context, directToSdCard, zipAssetPath, targetDir, decompressDir);
    }

    /**
     * The folder given here is used as the sub-folder under the root, with directToSdCard false
     * and no list of paths; an empty folder returns false without extracting.
     */
    public static boolean unzipMaterialsTo(String decompressDir, String zipAssetPath) {
        boolean unzipSuccess = false;
        if (!TextUtils.isEmpty(decompressDir)) {
            unzipSuccess = unzipMaterials(BaseApplication.getApplication(), decompressDir, false, zipAssetPath, null);
        }
        return unzipSuccess;
    }

    /**
     * Extracts only this material's relative path from the built-in archive.
     */
    public static void unzipMaterial(@NonNull MaterialEntity materialEntity) {
        unzipMaterials(BaseApplication.getApplication(), null, true, LOCAL_MATERIALS_ZIP_PATH,
                materialEntity.getRelativeFilePath());
    }

    /**
     * Keys are material ids; each matching row replaces the value with a new entity. A positive
     * typeId also restricts rows to that category or sub-category id. Returns true only when the
     * query returned as many rows as there are keys, e.g. 3 keys and 2 rows give false.
     */
    public static boolean fillMaterialsById(long typeId, @NonNull LongSparseArray<MaterialEntity> materialEntities) {
        boolean isFilled = false;
        if (materialEntities.size() <= 0) {
            return false;
        }
        if (!ensureBuiltInMaterials(BaseApplication.getApplication())) {
            return false;
        }
        StringBuilder materialIds = null;
        for (int i = 0; i < materialEntities.size(); i++) {
            if (materialIds == null) {
                materialIds = new StringBuilder(materialEntities.keyAt(i) +"");
            }else {
                materialIds.append(",").append(materialEntities.keyAt(i));
            }
        }
        String projection = MaterialDbHelper.getInstance()
                .getProjection(MaterialEntity.class);
        String tables = MaterialDbHelper.getInstance()
                .buildJoinClause(MaterialEntity.class);
        String typeClause = typeId > 0 ? " (M.CATEGORY_ID=" + typeId + " OR M.SUB_CATEGORY_ID=" + typeId + ") AND" : "";
        String queryStatement = "SELECT " + projection + " FROM " + tables + " WHERE" + typeClause
                + " M.MATERIAL_ID IN(" + materialIds + ") AND M.STATUS=0";
        Cursor cursor = null;
        try {
            cursor = MaterialDbHelper.getInstance().query(queryStatement);
            if (cursor != null && cursor.getCount() > 0) {
                Map<String, Integer> columnCache = MaterialDbHelper.getInstance()
                        .getColumnIndexMap(cursor, MaterialEntity.class);
                final String contentDir = getMaterialRootDir(BaseApplication.getApplication());
                // The cursor is still closed by the finally block on this early return.
                if(contentDir == null){
                    return false;
                }
                while (cursor.moveToNext()) {
                    final Integer mCategoryIdIndex = columnCache.get("M_CATEGORY_ID");
                    long categoryId = mCategoryIdIndex != null && mCategoryIdIndex >= 0 ? cursor.getLong(mCategoryIdIndex) : 0L;
                    final Integer mMaterialIdIndex = columnCache.get("M_MATERIAL_ID");
                    long materialId = mMaterialIdIndex != null && mMaterialIdIndex >= 0 ? cursor.getLong(mMaterialIdIndex) : 0L;
                    final Integer mSubCategoryIdIndex = columnCache.get("M_SUB_CATEGORY_ID");
                    long subCategoryId = mSubCategoryIdIndex != null && mSubCategoryIdIndex >= 0 ? cursor.getLong(mSubCategoryIdIndex) : 0L;
                    final Integer mTopicIdIndex = columnCache.get("M_TOPIC_ID");
                    long topicId = mTopicIdIndex != null && mTopicIdIndex >= 0 ? cursor.getLong(mTopicIdIndex) : 0L;
                    if (categoryId > 0 && materialId > 0 && subCategoryId > 0) {
                        Category category = Category.getCategory(categoryId);
                        if (category == null || category == Category.NON_EXIST) {
                            continue;
                        }
                        // The entity class and sub-module id come from the row's category, so each
                        // material gets its specific type.
                        MaterialEntity entity = createMaterialEntity(category.getMaterialClass(),category.getSubModuleId(),topicId, contentDir, cursor, columnCache);
                        materialEntities.put(materialId,entity);
                    }
                }
            }
            if (cursor != null) {
                isFilled = cursor.getCount() == materialEntities.size();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return isFilled;
    }

    /**
     * Keys are sub-category ids. Each value becomes 2 when every active online material in it is
     * downloaded, and 0 otherwise. Returns true only when the number of sub-categories returned
     * equals the number of keys.
     */
    public static boolean refreshDownloadStatus(@NonNull LongSparseArray<Integer> downloadStatus) {
        boolean isRefreshed = false;
        if (downloadStatus.size() <= 0) {
            return false;
        }
        if (!ensureBuiltInMaterials(BaseApplication.getApplication())) {
            return false;
        }
        StringBuilder subCategoryIds = null;
        for (int i = 0; i < downloadStatus.size(); i++) {
            if (subCategoryIds == null) {
                subCategoryIds = new StringBuilder(downloadStatus.keyAt(i) + "");
            } else {
                subCategoryIds.append(",").append(downloadStatus.keyAt(i));
            }
        }
        long currentTime = System.currentTimeMillis() / 1000;
        String timeSpanFilter = "(SC.START_TIME<=0 OR " + currentTime + ">=SC.START_TIME) AND (SC.END_TIME<=0 OR "
                + currentTime + "<=SC.END_TIME) AND (M.START_TIME<=0 OR " + currentTime
                + ">=M.START_TIME) AND (M.END_TIME<=0 OR " + currentTime + "<=M.END_TIME)";
        // Rows are ordered by sub-category id so each sub-category's rows are contiguous and can
        // be grouped in one pass.
        String queryStatement = "SELECT SC.SUB_CATEGORY_ID,IFNULL(DOWNLOAD_STATUS,0) FROM SUBCATEGORY SC,MATERIAL M"
                + " LEFT JOIN DOWNLOAD_STATUS D ON M.MATERIAL_ID=D.MATERIAL_ID WHERE M.IS_ONLINE=1"
                + " AND SC.SUB_CATEGORY_ID=M.SUB_CATEGORY_ID AND SC.STATUS=0 AND M.STATUS=0 AND " + timeSpanFilter
                + " AND SC.SUB_CATEGORY_ID IN (" + subCategoryIds + ") ORDER BY SC.SUB_CATEGORY_ID";
        int refreshedCount = 0;
        Cursor cursor = null;
        try {
            cursor = MaterialDbHelper.getInstance().query(queryStatement);
            if (cursor != null && cursor.getCount() > 0) {
                // Example: rows (5,2), (5,0), (7,2) give 5 → 0 and 7 → 2 with a count of 2.
                long lastSubCategoryId = 0;
                boolean isAllDownloaded = true;
                while (cursor.moveToNext()) {
                    long subCategoryId = cursor.getLong(0);
                    if (subCategoryId <= 0) {
                        continue;
                    }
                    if (subCategoryId != lastSubCategoryId) {
                        if (lastSubCategoryId > 0) {
                            downloadStatus.put(lastSubCategoryId, isAllDownloaded ? 2 : 0);
                            refreshedCount++;
                        }
                        lastSubCategoryId = subCategoryId;
                        isAllDownloaded = true;
                    } else if (!isAllDownloaded) {
                        continue;
                    }
                    isAllDownloaded = cursor.getInt(1) == 2;
                }
                if (lastSubCategoryId > 0) {
                    downloadStatus.put(lastSubCategoryId, isAllDownloaded ? 2 : 0);
                    refreshedCount++;
                }
            }
            if (cursor != null) {
                // Sub-categories with no matching rows keep their old value and make the result
                // false.
                isRefreshed = refreshedCount == downloadStatus.size();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return isRefreshed;
    }

    @SuppressWarnings("unchecked")
    private static void reprocessCategoryMaterials(MaterialCatalog catalog, int type) {
        for (ModuleEntity moduleEntity : catalog.getModuleEntities()) {
            for (SubModuleEntity subModuleEntity : moduleEntity.getSubModules()) {
                for (CategoryEntity categoryEntity : (List<CategoryEntity>) (List) subModuleEntity.getCategories()) {
                    if (categoryEntity.getCategory() == Category.SPECIAL_TOPIC) {
                        Collections.sort((List<SubCategoryEntity>) (List) categoryEntity.getAllCategoryMaterials(),
                                MaterialCenterDataManager::compareSubCategories);
                    }
                    for (SubCategoryEntity subCategoryEntity : (List<SubCategoryEntity>) (List) categoryEntity.getAllCategoryMaterials()) {
                        subCategoryEntity.reprocessMaterialData(type);
                    }
                    categoryEntity.generateShowData();
                }
            }
        }
    }

    /**
     * Cancels any pending request for this id and for the fixed id 100100001.
     */
    public static void clearModuleCache(long typeId) {
        RequestRegistry.cancelRequests(new long[]{typeId, 100100001L});
    }

    /**
     * The whole load runs on a TaskExecutor thread, so listener callbacks arrive on that worker
     * thread.
     */
    public static void runInBackground(MaterialCatalog catalog, int type, long typeId,
                                       MaterialCenterListener listener) {
        TaskExecutor.getInstance().execute(() -> processMaterials(listener, type, typeId, catalog));
    }

    // 同一类型和id的加载串行执行:先请求接口,再从数据库填充数据
    static void processMaterials(MaterialCenterListener listener, int type, long typeId, MaterialCatalog catalog) {
        if (listener != null) {
            listener.onNewStatusChanged(true);
        }
        boolean needRequest;
        switch (type) {
            case 1:
            case 2:
            case 4:
            case 8:
                needRequest = true;
                break;
            default:
                needRequest = false;
                break;
        }
        Debug.d("MaterialCenter",
                "[" + Thread.currentThread().getId() + ":" + type + ":" + typeId + "]处理准备中...");
        if (needRequest) {
            // Cancelling happens before the lock is taken, so a request already waiting for the
            // same key can be cancelled.
            clearModuleCache(typeId);
        }
        // int plus long is added as numbers before becoming text, e.g. type 2 with id 100 gives
        // "102"; interning makes equal keys share one lock object, so calls whose sums match are
        // run one after another.
        synchronized ((type + typeId + "").intern()) {
            Debug.d("MaterialCenter",
                    "[" + Thread.currentThread().getId() + ":" + type + ":" + typeId + "]处理开始...");
            // With no catalog, home loads only post the new-status flag, once before and once
            // after the request.
            if (type == 1 && catalog == null) {
                boolean isNew = hasNewMaterials();
                MaterialCatalog newCatalog = new MaterialCatalog();
                newCatalog.setNew(isNew);
                EventBus.getDefault().post(newCatalog);
            }
            int requestResult;
            if (needRequest) {
                boolean isTestEnv = AppSettings.isTestEnv();
                int expiredMinutes;
                // In the test environment the configured minutes are used, otherwise 1 minute
                // (60000 ms); the environment flag is also passed as isAutoRequest.
                if (isTestEnv) {
                    expiredMinutes = AppSettings.getCacheExpiredMinutes();
                } else {
                    expiredMinutes = 1;
                }
                requestResult = requestMaterialsWithCache(typeId, type == 4, isTestEnv, expiredMinutes * 60 * 1000);
            } else {
                requestResult = 0;
            }
            int fillResult;
            if (catalog != null) {
                fillResult = fillMaterialData(catalog, type, typeId);
            } else {
                fillResult = 0;
            }
            // A home load with a catalog marks the current ids as read; a topic load clears the
            // material center new flag of the sub-category with that id.
            if (type == 1) {
                if (catalog == null) {
                    boolean isNew = hasNewMaterials();
                    MaterialCatalog newCatalog = new MaterialCatalog();
                    newCatalog.setNew(isNew);
                    EventBus.getDefault().post(newCatalog);
                } else {
                    saveLatestIds();
                }
            } else if (type == 4) {
                resetSubModuleNew(typeId);
            }
            // onModuleUpdated only follows a successful fill; onResult only follows a failure,
            // preferring the request code. Example: request 1, fill 0 gives onModuleUpdated then
            // onResult(1); request 0, fill 4 gives onResult(4).
            if (fillResult == 0 && catalog != null && listener != null) {
                listener.onModuleUpdated(catalog);
            }
            if ((requestResult != 0 || fillResult != 0) && listener != null) {
                if (requestResult == 0) {
                    requestResult = fillResult;
                }
                listener.onResult(requestResult);
            }
            if (listener != null) {
                listener.onNewStatusChanged(false);
            }
        }
        Debug.d("MaterialCenter",
                "[" + Thread.currentThread().getId() + ":" + type + ":" + typeId + "]处理结束");
    }

    // 是否存在未读的子模块或子分类更新
    private static boolean hasNewMaterials() {
        Cursor cursor = null;
        try {
            cursor = MaterialDbHelper.getInstance().query("SELECT SUB_MODULE_ID,LATEST_ID,IS_NEW FROM SUB_MODULE");
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    if (cursor.getInt(2) > 0) {
                        long subModuleId = cursor.getLong(0);
                        long latestId = cursor.getLong(1);
                        if (subModuleId > 0L && latestId > 0L && SharedPreferencesUtils.getLong("MaterialCenterTable",
                                String.format(Locale.ENGLISH, "%dLastId", subModuleId), 0L) < latestId) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        cursor = null;
        try {
            cursor = MaterialDbHelper.getInstance()
                    .query("SELECT SUB_CATEGORY_ID,UPDATED_AT,IS_MATERIAL_CENTER_NEW FROM SUBCATEGORY");
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    if (cursor.getInt(2) > 0) {
                        long subCategoryId = cursor.getLong(0);
                        long updatedAt = cursor.getLong(1);
                        if (subCategoryId > 0L && updatedAt > 0L && SharedPreferencesUtils.getLong("MaterialCenterTable",
                                String.format(Locale.ENGLISH, "%dLastId", subCategoryId), 0L) < updatedAt) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return false;
    }

    // 记录子模块和子分类已读到的最新id
    static void saveLatestIds() {
        Cursor cursor = null;
        try {
            cursor = MaterialDbHelper.getInstance().query("SELECT SUB_MODULE_ID,LATEST_ID FROM SUB_MODULE");
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    long subModuleId = cursor.getLong(0);
                    long latestId = cursor.getLong(1);
                    if (subModuleId > 0L && latestId > 0L && latestId > SharedPreferencesUtils.getLong("MaterialCenterTable",
                            String.format(Locale.ENGLISH, "%dLastId", subModuleId), 0L)) {
                        SharedPreferencesUtils.putLong("MaterialCenterTable",
                                String.format(Locale.ENGLISH, "%dLastId", subModuleId), latestId);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        cursor = null;
        try {
            cursor = MaterialDbHelper.getInstance().query("SELECT SUB_CATEGORY_ID,UPDATED_AT FROM SUBCATEGORY");
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    long subCategoryId = cursor.getLong(0);
                    long updatedAt = cursor.getLong(1);
                    if (subCategoryId > 0L && updatedAt > 0L && updatedAt > SharedPreferencesUtils.getLong("MaterialCenterTable",
                            String.format(Locale.ENGLISH, "%dLastId", subCategoryId), 0L)) {
                        SharedPreferencesUtils.putLong("MaterialCenterTable",
                                String.format(Locale.ENGLISH, "%dLastId", subCategoryId), updatedAt);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Writes one download row per material; a material id of 0 or less returns at once, before any
     * statement of the call has been executed.
     */
    public static void saveDownloadStatus(MaterialEntity... materialEntities) {
        List<String> downloadSqlStatements = new ArrayList<>();
        for (MaterialEntity materialEntity : materialEntities) {
            if (materialEntity.getMaterialId() <= 0) {
                return;
            }
            String keyClause = "MATERIAL_ID";
            String valueClause = materialEntity.getMaterialId() + "";
            // A finished download also clears IS_NEW of its sub-category when CATEGORY_TAG is 3,
            // and stores the package version it was downloaded with.
            if (materialEntity.getDownloadStatus() == 2) {
                downloadSqlStatements.add(buildSubCategoryUpdateSql(materialEntity.getSubCategoryId(),false,true,
                        "CATEGORY_TAG=3"));
                keyClause += ",PACKAGE_VERSION";
                valueClause += "," + materialEntity.getOnlinePackageVersion();
            }
            keyClause += ",DOWNLOAD_STATUS";
            valueClause += "," + materialEntity.getDownloadStatus();
            if (materialEntity.getDownloadProgress() > 0) {
                keyClause += ",DOWNLOAD_PROGRESS";
                valueClause += "," + materialEntity.getDownloadProgress();
            }
            if (materialEntity.getDownloadedTime() > 0L) {
                keyClause += ",DOWNLOAD_TIME";
                valueClause += "," + materialEntity.getDownloadedTime();
            }
            // INSERT OR REPLACE deletes and reinserts the row, so columns left out here fall back
            // to their defaults. Example: id 15, version 7, status 2, time t gives
            // (MATERIAL_ID,PACKAGE_VERSION,DOWNLOAD_STATUS,DOWNLOAD_TIME) VALUES (15,7,2,t).
            String downloadSqlStatement = "INSERT OR REPLACE INTO DOWNLOAD_STATUS (" + keyClause + ") VALUES ("
                    + valueClause + ")";
            downloadSqlStatements.add(downloadSqlStatement);
        }
        MaterialDbHelper.getInstance()
                .executeSql(downloadSqlStatements.toArray(new String[downloadSqlStatements.size()]));
    }

    /**
     * User deletions store -1, other deletions 0, progress is reset, and the MATERIAL_STATUS rows
     * (user order, used and dismiss values) are removed, both in one batch.
     */
    private static boolean updateDownloadStatus(String materialIds, boolean isUser) {
        if (TextUtils.isEmpty(materialIds)) {
            return false;
        }
        String updateSql = "UPDATE DOWNLOAD_STATUS SET DOWNLOAD_STATUS=" + (isUser ? -1 : 0)
                + ",DOWNLOAD_PROGRESS=0 WHERE ";
        String deleteSql = "DELETE FROM MATERIAL_STATUS WHERE ";
        if (!TextUtils.isEmpty(materialIds)) {
            updateSql += "MATERIAL_ID IN(" + materialIds + ")";
            deleteSql += "MATERIAL_ID IN(" + materialIds + ")";
        }
        return MaterialDbHelper.getInstance().executeSql(updateSql, deleteSql);
    }

    /**
     * Ids are joined with commas; with no ids nothing is executed.
     */
    public static void markMaterialsRead(@NonNull long... categoryId) {
        StringBuilder sb = null;
        for (long sId : categoryId) {
            if (sb == null) {
                sb = new StringBuilder(sId + "");
            } else {
                sb.append(",").append(sId);
            }
        }
        if (sb != null) {
            updateMaterialNewFlags(sb.toString());
        }
    }

    public static void markMaterialsReadList(List<Long> categoryIdList) {
        StringBuilder sb = null;
        for (Long sId : categoryIdList) {
            if (sb == null) {
                sb = new StringBuilder(sId + "");
            } else {
                sb.append(",").append(sId);
            }
        }
        if (sb != null) {
            updateMaterialNewFlags(sb.toString());
        }
    }

    /**
     * The same id list is matched as category, sub-category and material ids, and as topic ids
     * through SUBCATEGORY, so an id at any of these levels clears the flag.
     */
    private static void updateMaterialNewFlags(String ids) {
        String sql = "UPDATE MATERIAL SET MATERIAL_IS_NEW=0 WHERE CATEGORY_ID IN (" + ids
                + ") OR SUB_CATEGORY_ID IN (" + ids + ") OR MATERIAL_ID IN (" + ids
                + ") OR SUB_CATEGORY_ID IN (SELECT SUB_CATEGORY_ID FROM SUBCATEGORY WHERE TOPIC_ID IN (" + ids + "))";
        MaterialDbHelper.getInstance().executeSql(new String[]{sql});
    }

    /**
     * Writes isNew into IS_NEW of the given sub-category; ids of 0 or less return false without a
     * statement.
     */
    public static boolean clearSubCategoryNew(long subCategoryId, boolean isNew) {
        if (subCategoryId <= 0) {
            return false;
        }
        return MaterialDbHelper.getInstance()
                .executeSql(new String[]{buildSubCategoryUpdateSql(subCategoryId, false, isNew, null)});
    }

    /**
     * The id is used as a sub-category id, and its IS_MATERIAL_CENTER_NEW value is set to 0.
     */
    public static void resetSubModuleNew(long subCategoryId) {
        if (subCategoryId > 0) {
            MaterialDbHelper.getInstance()
                    .executeSql(new String[]{buildSubCategoryUpdateSql(subCategoryId, true, false, null)});
        }
    }

    public static void resetCategoryNewCount(long categoryId) {
        if (categoryId <= 0) {
            return;
        }
        String sql = "UPDATE CATEGORY SET NEW_COUNT=0 WHERE CATEGORY_ID=" + categoryId;
        MaterialDbHelper.getInstance().executeSql(new String[]{sql});
    }

    /**
     * Example: (12, true, false, null) gives "UPDATE SUBCATEGORY SET IS_MATERIAL_CENTER_NEW=0
     * WHERE SUB_CATEGORY_ID=12"; a condition is appended with AND.
     */
    private static String buildSubCategoryUpdateSql(long subCategoryId, boolean isMaterialCenterNew, boolean isNew,
            String condition) {
        String setClause = (isMaterialCenterNew ? "IS_MATERIAL_CENTER_NEW" : "IS_NEW") + "=" + (isNew ? 1 : 0);
        String sql = "UPDATE SUBCATEGORY SET " + setClause + " WHERE SUB_CATEGORY_ID=" + subCategoryId;
        if (!TextUtils.isEmpty(condition)) {
            sql += " AND " + condition;
        }
        return sql;
    }

    /**
     * Returns null only when storage is unavailable, otherwise a list that may be empty; entities
     * use the base class, and rows missing a material, category or sub-category id are skipped.
     */
    private static List<MaterialEntity> queryMaterials(String queryStatement) {
        String contentDir = getMaterialRootDir(BaseApplication.getApplication());
        if (contentDir == null) {
            return null;
        }
        List<MaterialEntity> materialEntities = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = MaterialDbHelper.getInstance().query(queryStatement);
            if (cursor != null && cursor.getCount() > 0) {
                Map<String, Integer> columnCache = MaterialDbHelper.getInstance()
                        .getColumnIndexMap(cursor, MaterialEntity.class);
                while (cursor.moveToNext()) {
                    final Integer mMaterialIdIndex = columnCache.get("M_MATERIAL_ID");
                    long materialId = mMaterialIdIndex != null && mMaterialIdIndex >= 0 ? cursor.getLong(mMaterialIdIndex) : 0L;
                    final Integer mCategoryIdIndex = columnCache.get("M_CATEGORY_ID");
                    long categoryId = mCategoryIdIndex != null && mCategoryIdIndex >= 0 ? cursor.getLong(mCategoryIdIndex) : 0L;
                    final Integer mSubCategoryIdIndex = columnCache.get("M_SUB_CATEGORY_ID");
                    long subCategoryId = mSubCategoryIdIndex != null && mSubCategoryIdIndex >= 0 ? cursor.getLong(mSubCategoryIdIndex) : 0L;
                    if (materialId <= 0 || categoryId <= 0 || subCategoryId <= 0) {
                        continue;
                    }
                    MaterialEntity entity = createMaterialEntity(MaterialEntity.class, -1L, -1L, contentDir, cursor, columnCache);
                    materialEntities.add(entity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return materialEntities;
    }

    public static List<MaterialEntity> queryMaterialsByCategory(long categoryId) {
        String projection = MaterialDbHelper.getInstance().getProjection(MaterialEntity.class);
        String tables = MaterialDbHelper.getInstance()
                .buildJoinClause(SubCategoryEntity.class, MaterialEntity.class);
        // The id is matched as category, sub-category or material id, and only downloaded
        // materials are returned.
        return queryMaterials("SELECT " + projection + " FROM " + tables
                + " WHERE SC.SUB_CATEGORY_ID=M.SUB_CATEGORY_ID AND (M.CATEGORY_ID=" + categoryId
                + " OR M.SUB_CATEGORY_ID=" + categoryId + " OR M.MATERIAL_ID=" + categoryId
                + ") AND D.DOWNLOAD_STATUS=2");
    }

    /**
     * The given category chooses the entity class; only the first row is read and its missing
     * folder repaired. Returns null when storage or built-in setup fails, when the repair fails,
     * or when no row exists.
     */
    public static MaterialEntity queryMaterial(Category category, long materialId) {
        long startTime = System.currentTimeMillis();
        String contentDir = getMaterialRootDir(BaseApplication.getApplication());
        if (contentDir == null || !ensureBuiltInMaterials(BaseApplication.getApplication())) {
            return null;
        }
        MaterialEntity materialEntity = null;
        final String[] postProcessFiles = new String[2];// Format:downloadIds,unzipPaths
        String projection = MaterialDbHelper.getInstance().getProjection(MaterialEntity.class);
        String tables = MaterialDbHelper.getInstance().buildJoinClause(MaterialEntity.class);
        String queryStatement = "SELECT " + projection + " FROM "
                + tables + " WHERE M.MATERIAL_ID=" + materialId;
        Cursor cursor = null;
        try {
            cursor = MaterialDbHelper.getInstance().query(queryStatement);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                materialEntity = bindMaterialToSubCategories(null, cursor, category, -1L, contentDir,
                        MaterialDbHelper.getInstance().getColumnIndexMap(cursor, MaterialEntity.class), postProcessFiles);
                boolean isSuccess = checkPostProcess(postProcessFiles);
                if (!isSuccess) {
                    return null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        Debug.d("MaterialCenter",
                "填充相关数据花费时间:"+(System.currentTimeMillis()-startTime));
        return materialEntity;
    }

    public static boolean updateSubModuleNew(long subModuleId, boolean isNew) {
        if (subModuleId <= 0) {
            return false;
        }
        // Ids of 0 or less return false without touching the database.
        String sql = "UPDATE SUB_MODULE SET IS_NEW=" + (isNew ? 1 : 0) + " WHERE SUB_MODULE_ID=" + subModuleId;
        return MaterialDbHelper.getInstance().executeSql(new String[]{sql});
    }

    public static boolean markMaterialUsed(long materialId) {
        if (materialId <= 0) {
            return false;
        }
        String keyClause = "MATERIAL_ID";
        String valueClause = materialId + "";
        keyClause += ",USED_STATUS";
        valueClause += ",1";
        String whereClause = "USED_STATUS=1";
        // A new row gets USER_ORDER Integer.MAX_VALUE so it sorts after ordered ones; the update
        // then sets the used value on both new and existing rows.
        String insetSql = "INSERT OR IGNORE INTO MATERIAL_STATUS (" + keyClause + ",USER_ORDER) VALUES ("
                + valueClause + "," + Integer.MAX_VALUE + ")";
        String updateSql = "UPDATE MATERIAL_STATUS SET " + whereClause + " WHERE MATERIAL_ID=" + materialId;
        return MaterialDbHelper.getInstance().executeSql(insetSql, updateSql);
    }

    /**
     * Each item's list position becomes its USER_ORDER and an unselected item gets USER_DISMISS 1;
     * insert-or-ignore followed by update leaves both new and existing rows with the same values,
     * e.g. the second item, unselected, ends with USER_DISMISS=1, USER_ORDER=1.
     */
    public static void saveSortOrder(ArrayList<SortCategory> sortCategoryList) {
        List<String> sqlCollection = new ArrayList<>();
        for (SortCategory sortCategory : sortCategoryList) {
            for (int i = 0; i < sortCategory.touchItems.size(); i++) {
                TouchItem materialEntity = sortCategory.touchItems.get(i);
                String keyClause = "MATERIAL_ID";
                String valueClause = materialEntity.id + "";
                keyClause += ",USER_DISMISS";
                valueClause += "," + (materialEntity.isSelected ? 0 : 1);
                String whereClause = "USER_DISMISS=" + (materialEntity.isSelected ? 0 : 1) + ",";
                keyClause += ",USER_ORDER";
                valueClause += "," + i;
                whereClause += "USER_ORDER=" + i;
                String insetSql = "INSERT OR IGNORE INTO MATERIAL_STATUS (" + keyClause + ")"
                        + " VALUES (" + valueClause + ")";
                sqlCollection.add(insetSql);
                String updateSql = "UPDATE MATERIAL_STATUS SET " + whereClause + " WHERE MATERIAL_ID="
                        + materialEntity.id;
                sqlCollection.add(updateSql);
            }
        }
        if (sqlCollection.size() > 0) {
            MaterialDbHelper.getInstance().executeSql(sqlCollection.toArray(new String[sqlCollection.size()]));
        }
    }

    // 记录分类的最后更新时间
    private static void deleteMaterialsByCategoryTimestamp(long id, String updateTime) {
        if(id<=0 || TextUtils.isEmpty(updateTime)){
            return;
        }
        SharedPreferencesUtils.putString("MaterialCenterTable",
                String.format(Locale.ENGLISH, "%dLastUpdateTime", id),updateTime);
    }

    /**
     * Selects downloaded materials that are tagged 2 or 128 and either hidden or outside the app
     * version range, or outside their time window, or downloaded with another package version, or
     * in the listed sub-categories; they are then deleted as non-user deletions.
     */
    private static void deleteExpiredMaterials() {
        String projection = MaterialDbHelper.getInstance().getProjection(SubCategoryEntity.class, MaterialEntity.class);
        String tables = MaterialDbHelper.getInstance().buildJoinClause(SubCategoryEntity.class, MaterialEntity.class);
        String downloadedFilter = String.format(Locale.ENGLISH, "D.DOWNLOAD_STATUS=%d", 2);
        String tagFilter = String.format(Locale.ENGLISH, "SC.CATEGORY_TAG=%d OR SC.CATEGORY_TAG=%d OR MATERIAL_TAG=%d",
                2, 128, 2);
        int versionCode = AppUtils.getAppVersionCode();
        // Example: version code 500 with MIN_VERSION 600 matches because 500 <= 600; MAX_VERSION
        // 400 matches because 500 >= 400.
        String versionFilter = String.format(Locale.ENGLISH, "%d<=M.MIN_VERSION OR (M.MAX_VERSION>0 AND %d>=M.MAX_VERSION)",
                versionCode, versionCode);
        long currentTime = System.currentTimeMillis() / 1000;
        // The reverse of the visibility window: a positive start still ahead or a positive end
        // already passed, in epoch seconds.
        String expiredFilter = String.format(Locale.ENGLISH,
                "(SC.START_TIME>0 AND %d<SC.START_TIME) OR (SC.END_TIME>0 AND %d>SC.END_TIME) OR (M.START_TIME>0 AND %d<M.START_TIME) OR (M.END_TIME>0 AND %d>M.END_TIME)",
                currentTime, currentTime, currentTime, currentTime);
        List<MaterialEntity> materialEntities = queryMaterials("SELECT " + projection + " FROM " + tables
                + " WHERE SC.SUB_CATEGORY_ID=M.SUB_CATEGORY_ID AND " + downloadedFilter + " AND ((" + tagFilter
                + ") AND (" + "SC.STATUS=1 OR M.STATUS=1" + " OR " + versionFilter + ") OR " + expiredFilter
                + " OR " + "M.PACKAGE_VERSION!=D.PACKAGE_VERSION" + " OR "
                + "SC.SUB_CATEGORY_ID IN (1010100,1010101,1010102,1010103,1010104)"
                + ") ORDER BY SC.SUB_CATEGORY_ID");
        if (materialEntities != null && materialEntities.size() > 0) {
            Debug.d("MaterialCenter", "经过判断，共有" + materialEntities.size() + "需要被删除");
        }
        if (materialEntities != null) {
            deleteMaterials(materialEntities, false, null);
        }
    }

    /**
     * Rows with download status 1 become 3, once per process, on the first fill whose update
     * succeeds.
     */
    private static void resetDownloadingStatus() {
        if (isDownloadStatusResetPending && MaterialDbHelper.getInstance()
                .executeSql(new String[]{"UPDATE DOWNLOAD_STATUS SET DOWNLOAD_STATUS=3 WHERE DOWNLOAD_STATUS=1"})) {
            isDownloadStatusResetPending = false;
        }
    }

    /**
     * User deletion of every downloaded material matched by the id; false when storage is missing,
     * nothing matched, or the status update fails.
     */
    public static boolean deleteMaterialsByCategory(long categoryId, MaterialDeleteListener listener) {
        List<MaterialEntity> materialEntities = queryMaterialsByCategory(categoryId);
        if (materialEntities != null && deleteMaterials(materialEntities, true, listener)) {
            return true;
        }
        return false;
    }

    /**
     * The database is updated first; only after that succeeds does each material get its new
     * status, lose its folder, get posted on EventBus and reach the listener. An empty list
     * returns false.
     */
    public static boolean deleteMaterials(@NonNull List<MaterialEntity> materialEntities, boolean isUser,
            MaterialDeleteListener listener) {
        if (materialEntities.size() > 0) {
            StringBuilder deleteDownloadSqlStatement = null;
            for (MaterialEntity materialEntity : materialEntities) {
                if (deleteDownloadSqlStatement == null) {
                    deleteDownloadSqlStatement = new StringBuilder(materialEntity.getMaterialId() + "");
                } else {
                    deleteDownloadSqlStatement.append(",").append(materialEntity.getMaterialId());
                }
            }
            if (deleteDownloadSqlStatement != null) {
                boolean isSuccess = updateDownloadStatus(deleteDownloadSqlStatement.toString(), isUser);
                if (isSuccess) {
                    for (MaterialEntity materialEntity : materialEntities) {
                        materialEntity.setDownloadStatus(isUser ? -1 : 0);
                        DirectoryUtils.delete(new File(materialEntity.getContentDir()), true);
                        EventBus.getDefault().post(materialEntity);
                        if (listener != null) {
                            listener.onMaterialDeleted(String.valueOf(materialEntity.getCategoryId()),
                                    String.valueOf(materialEntity.getMaterialId()));
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * processMaterials calls onNewStatusChanged(true) first and (false) last, onModuleUpdated
     * after a successful fill, and onResult with the failing code, all while holding the load
     * lock.
     */
    public static interface MaterialCenterListener {
        void onResult(int code);

        void onModuleUpdated(MaterialCatalog catalog);

        void onNewStatusChanged(boolean isNew);
    }

    /**
     * Called once per material after its status was stored and its folder deleted, with ids passed
     * as decimal text.
     */
    public interface MaterialDeleteListener {
        void onMaterialDeleted(String categoryId, String materialId);
    }
}
