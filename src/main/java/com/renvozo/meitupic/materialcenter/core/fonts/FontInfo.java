/*
 * Holds one font entry from the material list: identity and URLs, thumbnail paths, and the
 * download state code and percent that FontDownloadManager rewrites in place as a download moves
 * on. Several string getters return "" for a null field, so callers can compare strings and build
 * paths without null checks. Some setters have names unlike the fields they write, so check the
 * body before assuming which field a setter changes.
 */
package com.renvozo.meitupic.materialcenter.core.fonts;

public class FontInfo {
    private String fontId;
    private String fontName;
    private String fontPath;
    private String fontUrl;
    private String previewPath;
    private boolean online;
    /**
     * Uses the int codes listed above downloadFontInternal, starting at 0 for not downloaded;
     * FontDownloadState ordinals are a different scale.
     */
    private int downloadState = 0;
    /**
     * Percent from 0 to 100. The manager only raises it during progress and sets it back to 0 on a
     * timeout or when the unzip returns -2.
     */
    private int downloadProgress = 0;
    private int thumbnailId;
    private String thumbnailPath;
    private String fontSize;
    private String downloadStatsId;
    private String useStatsId;
    private int order;
    private String thumbnailBlue;
    private String thumbnailGray;
    /**
     * Holds the downloaded blue thumbnail path, not an unzip location. It must stay non-null
     * because downloadThumbnail calls equals on it, and "" means no thumbnail yet.
     */
    private String unzipDir = "";
    private String downloadUrl;
    private String displayName = "";
    private String fileName;
    private String lang;

    /**
     * 字体文件名(不含目录和扩展名),也是下载包和解压目录的名字。
     */
    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    /**
     * Never returns null, since findFontByName lowercases the result.
     */
    public String getDisplayName() {
        if (displayName == null) {
            return "";
        }
        return displayName;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setUnzipDir(String unzipDir) {
        this.unzipDir = unzipDir;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public String getUnzipDir() {
        return unzipDir;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    /**
     * Writes thumbnailId, which only toString reads.
     */
    public void setThumbResId(int id) {
        this.thumbnailId = id;
    }

    /**
     * Writes the thumbnailPath field that getThumbnailPath returns.
     */
    public void setWhiteThumb(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    /**
     * Falls back to "" because the manager builds file names from this value, e.g. "abc" becomes
     * abc_temp.zip and abc_blue.png.
     */
    public String getDownloadUrl() {
        if (downloadUrl != null) {
            return downloadUrl;
        }
        return "";
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getThumbnailBlue() {
        return thumbnailBlue;
    }

    /**
     * Writes thumbnailBlue, the value downloadThumbnail requests as its URL.
     */
    public void setSelectedThumb(String thumbnailBlue) {
        this.thumbnailBlue = thumbnailBlue;
    }

    public String getThumbnailGray() {
        return thumbnailGray;
    }

    public void setDarkThumb(String thumbnailGray) {
        this.thumbnailGray = thumbnailGray;
    }

    /**
     * Returns "" instead of null because the name lookups call toLowerCase on it.
     */
    public String getPreviewPath() {
        if (previewPath == null) {
            return "";
        }
        return previewPath;
    }

    public void setPreviewPath(String previewPath) {
        this.previewPath = previewPath;
    }

    public String getFontId() {
        return fontId;
    }

    public void setFontId(String fontId) {
        this.fontId = fontId;
    }

    public String getFontName() {
        if (fontName != null) {
            return fontName;
        }
        return "";
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public String getFontPath() {
        if (fontPath == null) {
            return "";
        }
        return fontPath;
    }

    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }

    public String getFontUrl() {
        return fontUrl;
    }

    /**
     * Writes fontUrl, the address the manager downloads the zip from.
     */
    public void setUrl(String fontUrl) {
        this.fontUrl = fontUrl;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setSize(String fontSize) {
        this.fontSize = fontSize;
    }

    public boolean isOnline() {
        return online;
    }

    public void setDownloadStatisticsId(String downloadStatsId) {
        this.downloadStatsId = downloadStatsId;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public void setUseStatisticsId(String useStatsId) {
        this.useStatsId = useStatsId;
    }

    public String getFontSize() {
        return fontSize;
    }

    /**
     * Two entries are equal when their names match. The field is read directly, so this throws if
     * fontName was never set, and any argument that is not a FontInfo throws ClassCastException.
     */
    @Override
    public boolean equals(Object obj) {
        return fontName.equals(((FontInfo) obj).getFontName());
    }

    @Override
    public String toString() {
        // Leaves out previewPath, thumbnailPath, unzipDir, downloadUrl, displayName, fileName and
        // lang.
        final StringBuilder sb = new StringBuilder("FontInfo{");
        sb.append("fontId='").append(fontId).append('\'');
        sb.append(", fontName='").append(fontName).append('\'');
        sb.append(", fontPath='").append(fontPath).append('\'');
        sb.append(", fontUrl='").append(fontUrl).append('\'');
        sb.append(", isOnline=").append(online);
        sb.append(", fontDownloadState=").append(downloadState);
        sb.append(", fontDownloadProgress=").append(downloadProgress);
        sb.append(", fontThumbnailId=").append(thumbnailId);
        sb.append(", fontSize='").append(fontSize).append('\'');
        sb.append(", downloadStatisticsId='").append(downloadStatsId).append('\'');
        sb.append(", useStatisticsId='").append(useStatsId).append('\'');
        sb.append(", order=").append(order);
        sb.append(", fontThumbnailBlue='").append(thumbnailBlue).append('\'');
        sb.append(", fontThumbnailGray='").append(thumbnailGray).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
