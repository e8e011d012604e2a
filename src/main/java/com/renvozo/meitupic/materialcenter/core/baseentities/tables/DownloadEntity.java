/*
 * Carries one material's row of the DOWNLOAD_STATUS table, keyed by MATERIAL_ID, on top of the
 * user-status columns inherited from MaterialStatusEntity. Status, progress and time are plain
 * fields with accessors.
 */
package com.renvozo.meitupic.materialcenter.core.baseentities.tables;

import com.renvozo.meitupic.annotation.DBColumn;
import com.renvozo.meitupic.annotation.DBTable;

/**
 * 素材的下载状态表。状态: 0 未下载, 1 下载中, 2 已下载, 3 失败或已取消, -1 用户删除。
 * 行由 saveDownloadStatus 写入; PACKAGE_VERSION 是下载时的素材包版本。
 */
@DBTable(name = "DOWNLOAD_STATUS", alias = "D")
public class DownloadEntity extends MaterialStatusEntity {
    @DBColumn(name = "MATERIAL_ID", primaryKey = true)
    private long downloadMaterialId;

    @DBColumn(name = "DOWNLOAD_STATUS", defaultValue = "0")
    private int downloadStatus;

    @DBColumn(name = "DOWNLOAD_PROGRESS", defaultValue = "0")
    private int downloadProgress;

    @DBColumn(name = "DOWNLOAD_TIME", defaultValue = "0")
    private long downloadedTime;

    /**
     * MaterialEntity maps the same column name to onlinePackageVersion in MATERIAL; this field is
     * the version stored with the download.
     */
    @DBColumn(name = "PACKAGE_VERSION", defaultValue = "0")
    private int downloadedPackageVersion;

    /**
     * Values follow the class comment; for online materials, MaterialEntity treats only 2 as
     * ready.
     */
    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public long getDownloadedTime() {
        return downloadedTime;
    }

    public void setDownloadedTime(long downloadedTime) {
        this.downloadedTime = downloadedTime;
    }
}
