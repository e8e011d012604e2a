/*
 * Describes one material by combining the MATERIAL columns declared here with the download and
 * user-status columns inherited through DownloadEntity and MaterialStatusEntity. getMaterialSql
 * turns a material's JSON into SQL through MaterialDbHelper, and MaterialValueResolver supplies
 * the category, sub-category, order, online flag and tag. The unannotated fields at the end hold
 * runtime state, such as the content directory and the current HttpRequest. The readiness checks
 * combine the online flag with the inherited download status, so both must be set before their
 * answers hold.
 */
package com.renvozo.meitupic.materialcenter.core.baseentities.tables;

import com.renvozo.http.HttpRequest;
import com.renvozo.meitupic.annotation.DBColumn;
import com.renvozo.meitupic.annotation.DBTable;
import com.renvozo.meitupic.materialcenter.core.db.MaterialDbHelper;
import com.renvozo.meitupic.materialcenter.module.callback.ModuleListener;

import org.json.JSONObject;

import java.io.File;
import java.util.List;

/**
 * 素材表。下载状态与用户状态来自父类的两张表,按 MATERIAL_ID 左连接。
 * 素材类型(MATERIAL_TAG): 0 推荐, 1 普通/新, 2 限时。
 */
@DBTable(name = "MATERIAL", alias = "M", prepend = true)
public class MaterialEntity extends DownloadEntity implements Cloneable {
    /**
     * Read from the JSON key id; getMaterialSql drops any JSON whose id is not positive.
     */
    @DBColumn(name = "MATERIAL_ID", primaryKey = true, jsonKey = "id")
    private long materialId;

    @DBColumn(name = "CATEGORY_ID")
    private long categoryId;

    @DBColumn(name = "SUB_CATEGORY_ID")
    private long subCategoryId;

    @DBColumn(name = "STATUS", defaultValue = "0")
    private int status;

    @DBColumn(name = "DEFAULT_ORDER", defaultValue = "0")
    private int defaultOrder;

    /**
     * The field default of 1 matches the column default; the resolver writes a tag only under the
     * conditions in MaterialValueResolver.
     */
    @DBColumn(name = "MATERIAL_TAG", jsonKey = "type", defaultValue = "1")
    private int materialType = 1;

    /**
     * Defaults to true; when it is false, the readiness checks ignore the download status.
     */
    @DBColumn(name = "IS_ONLINE", defaultValue = "1")
    private boolean online = true;

    @DBColumn(name = "MATERIAL_SORT", jsonKey = "sort", defaultValue = "0")
    private int materialSort;

    @DBColumn(name = "MATERIAL_FEATURE", jsonKey = "feature", defaultValue = "0")
    private int materialFeature;

    @DBColumn(name = "START_TIME", jsonKey = "start_time", defaultValue = "0")
    private long startTime;

    @DBColumn(name = "END_TIME", jsonKey = "end_time", defaultValue = "0")
    private long endTime;

    @DBColumn(name = "MIN_VERSION", jsonKey = "min_version", defaultValue = "0")
    private int minVersion;

    @DBColumn(name = "MAX_VERSION", jsonKey = "max_version", defaultValue = "0")
    private int maxVersion;

    @DBColumn(name = "PACKAGE_VERSION", jsonKey = "version", defaultValue = "0")
    private int onlinePackageVersion;

    /**
     * This column and IS_MATERIAL_CENTER_NEW both read the JSON key is_new, so they start out
     * equal; setMaterialCenterNew changes only the latter.
     */
    @DBColumn(name = "MATERIAL_IS_NEW", jsonKey = "is_new", defaultValue = "0")
    private boolean isNew;

    @DBColumn(name = "IS_MATERIAL_CENTER_NEW", jsonKey = "is_new", defaultValue = "0")
    private boolean materialCenterNew;

    @DBColumn(name = "MATERIAL_NAME", jsonKey = "name")
    private String materialName;

    /**
     * Stored as a parsed colour int; the resolver turns the JSON's rgb string into it, and gives 0
     * when the string is empty or unparsable.
     */
    @DBColumn(name = "MATERIAL_RGB", jsonKey = "rgb", defaultValue = "0")
    private int textBackgroundColor;

    /**
     * Kept as an empty string, never null, through the field default, the column default and the
     * resolver.
     */
    @DBColumn(name = "TOPIC_SCHEME", jsonKey = "topic", defaultValue = "''")
    private String topicScheme = "";

    @DBColumn(name = "PREVIEW_URL", jsonKey = "preview")
    private String previewUrl;

    @DBColumn(name = "LARGE_PREVIEW_URL", jsonKey = "large_preview")
    private String largePreviewUrl;

    @DBColumn(name = "PREVIEW_WIDTH", jsonKey = "preview_width", defaultValue = "0")
    private int previewWidth;

    @DBColumn(name = "PREVIEW_HEIGHT", jsonKey = "preview_height", defaultValue = "0")
    private int previewHeight;

    @DBColumn(name = "ZIP_URL", jsonKey = "zip_url")
    private String packageUrl;

    // 以下字段不入库
    private long subModuleId;
    private long specialTopicId;
    private String contentDir;
    private boolean wifi;
    private long downloadSession;
    /**
     * transient keeps the request and the listener out of Java serialization.
     */
    private transient HttpRequest httpRequest;
    private transient ModuleListener moduleDownloadListener;

    public MaterialEntity() {
    }

    /**
     * 只用于保存下载状态:进度和时间不大于 0 时不写入。
     */
    public MaterialEntity(long materialId, long subCategoryId, int downloadStatus, int downloadProgress,
                          long downloadedTime) {
        // The other fields keep their defaults, so online stays true and categoryId is 0.
        this.materialId = materialId;
        this.subCategoryId = subCategoryId;
        setDownloadStatus(downloadStatus);
        setDownloadProgress(downloadProgress);
        setDownloadedTime(downloadedTime);
    }

    /**
     * 一个素材的入库语句;没有正数 id 的素材返回 null。
     */
    public static String[] getMaterialSql(Class<? extends MaterialEntity> materialClass, boolean post, long categoryId,
                                          long subCategoryId, int defaultOrder, JSONObject json, int materialTag) {
        // optLong gives 0 for a missing or non-numeric id, so such JSON also returns null, and
        // callers must handle that null.
        if (json.optLong("id") <= 0) {
            return null;
        }
        // post becomes the resolver's online flag, which is written to IS_ONLINE as "1" or "0".
        List<String> sql = MaterialDbHelper.getInstance().buildJsonSql(json, materialClass,
                new MaterialValueResolver(categoryId, subCategoryId, defaultOrder, post, materialTag));
        return sql.toArray(new String[sql.size()]);
    }

    /**
     * 素材文件相对素材根目录的位置,如 "1010/5/"。
     */
    public String getRelativeFilePath() {
        // The trailing separator lets callers append a file name directly.
        return categoryId + File.separator + materialId + File.separator;
    }

    public String getThumbnailPath() {
        // Plain concatenation, so contentDir is expected to end with a separator; a null
        // contentDir gives the text "nullthumbnail.png".
        return contentDir + "thumbnail.png";
    }

    /**
     * 解析素材目录中的配置;子类按需覆盖,返回素材是否可用。
     */
    public boolean initExtraFieldsIfNeed() {
        // The base version parses nothing and applies the same test as isFullyInitialized: the
        // material is built in, or its download status is 2.
        return !online || getDownloadStatus() == 2;
    }

    /**
     * 素材文件是否已就绪:内置素材总是就绪,在线素材下载完成后就绪。
     */
    public boolean isFullyInitialized() {
        return !online || getDownloadStatus() == 2;
    }

    public boolean hasFeature(int feature) {
        // Tests bits of the mask; materialFeature 5 (bits 1 and 4) gives true for 4 and false for
        // 2.
        return (materialFeature & feature) != 0;
    }

    @Override
    public Object clone() {
        try {
            // Shallow copy: primitive fields are copied, while reference fields such as
            // httpRequest and moduleDownloadListener are shared with the original.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot occur because the class implements Cloneable, so it is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    public long getMaterialId() {
        return materialId;
    }

    public void setMaterialId(long materialId) {
        this.materialId = materialId;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public long getSubCategoryId() {
        return subCategoryId;
    }

    public void setSubCategoryId(long subCategoryId) {
        this.subCategoryId = subCategoryId;
    }

    public int getMaterialType() {
        return materialType;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public int getMaterialFeature() {
        return materialFeature;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getMinVersion() {
        return minVersion;
    }

    public int getMaxVersion() {
        return maxVersion;
    }

    public int getOnlinePackageVersion() {
        return onlinePackageVersion;
    }

    public boolean isNew() {
        return isNew;
    }

    public boolean isMaterialCenterNew() {
        return materialCenterNew;
    }

    public void setMaterialCenterNew(boolean materialCenterNew) {
        this.materialCenterNew = materialCenterNew;
    }

    public String getMaterialName() {
        return materialName;
    }

    public void setMaterialName(String materialName) {
        this.materialName = materialName;
    }

    public int getTextBackgroundColor() {
        return textBackgroundColor;
    }

    public void setTextBackgroundColor(int textBackgroundColor) {
        this.textBackgroundColor = textBackgroundColor;
    }

    public String getTopicScheme() {
        return topicScheme;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public String getLargePreviewUrl() {
        return largePreviewUrl;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    public String getPackageUrl() {
        return packageUrl;
    }

    public long getSubModuleId() {
        return subModuleId;
    }

    public void setSubModuleId(long subModuleId) {
        this.subModuleId = subModuleId;
    }

    public long getSpecialTopicId() {
        return specialTopicId;
    }

    public void setSpecialTopicId(long specialTopicId) {
        this.specialTopicId = specialTopicId;
    }

    public String getContentDir() {
        return contentDir;
    }

    public void setContentDir(String contentDir) {
        this.contentDir = contentDir;
    }

    public boolean isWifi() {
        return wifi;
    }

    public void setWifi(boolean wifi) {
        this.wifi = wifi;
    }

    public long getDownloadSession() {
        return downloadSession;
    }

    public void setDownloadSession(long downloadSession) {
        this.downloadSession = downloadSession;
    }

    public HttpRequest getHttpRequest() {
        return httpRequest;
    }

    public void setHttpRequest(HttpRequest httpRequest) {
        this.httpRequest = httpRequest;
    }

    public ModuleListener getModuleDownloadListener() {
        return moduleDownloadListener;
    }

    public void setModuleDownloadListener(ModuleListener moduleDownloadListener) {
        this.moduleDownloadListener = moduleDownloadListener;
    }
}
