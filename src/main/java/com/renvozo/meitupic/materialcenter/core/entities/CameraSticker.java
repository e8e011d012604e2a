/*
 * Extends a material with checks on its downloaded content directory. Marker files decide couple,
 * music and face-lift support, and the sorted list of sub-directories drives AR rotation.
 * initExtraFieldsIfNeed fills that list and must run before isMultipleARPackage, getInnerARDirs or
 * updateInnerARIndex give useful results. The file checks work at any time once the content
 * directory is set.
 */
package com.renvozo.meitupic.materialcenter.core.entities;

import com.renvozo.meitupic.annotation.DBColumn;
import com.renvozo.meitupic.annotation.DBTable;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 相机 AR 贴纸。素材包中每个子目录是一套 AR 效果,有多套时可以轮换;
 * 包里有 music 文件时带背景音乐,有 facelift 配置时可以调脸型参数,有 couple 标记时是双人贴纸。
 */
@DBTable(name = "CAMERA_STICKER", alias = "CS")
public class CameraSticker extends MaterialEntity {
    @DBColumn(name = "MATERIAL_ID", primaryKey = true, jsonKey = "id")
    private long stickerMaterialId;

    @DBColumn(name = "AR_DISTRICT_PLACE", defaultValue = "0")
    private int arDistrictPlace;

    /**
     * 不来自素材中心、由相机临时生成的贴纸。
     */
    public boolean isWildMaterial;

    /**
     * Holds directory names, not paths, kept sorted so that an index points at the same set across
     * scans.
     */
    private final List<String> innerARDirs = new ArrayList<>();
    /**
     * Stays 0 until updateInnerARIndex moves it.
     */
    private int innerARIndex;

    @Override
    public boolean initExtraFieldsIfNeed() {
        if (!super.initExtraFieldsIfNeed() || getContentDir() == null) {
            return false;
        }
        // Cleared so that a rescan replaces the list instead of appending to it.
        innerARDirs.clear();
        File[] dirs = new File(getContentDir()).listFiles(File::isDirectory);
        // listFiles returns null when the directory is missing or unreadable; the list then stays
        // empty.
        if (dirs != null) {
            for (File dir : dirs) {
                innerARDirs.add(dir.getName());
            }
        }
        java.util.Collections.sort(innerARDirs);
        return true;
    }

    private boolean hasFile(String name) {
        return getContentDir() != null && new File(getContentDir(), name).exists();
    }

    public boolean isCouplePackage() {
        return hasFile("couple");
    }

    public boolean isMultipleARPackage() {
        return innerARDirs.size() > 1;
    }

    public boolean hasMusic() {
        return hasFile("music.mp3");
    }

    public boolean isFaceLiftParamAdjustable() {
        return hasFile("facelift.plist");
    }

    public List<String> getInnerARDirs() {
        return innerARDirs;
    }

    public int getInnerARIndex() {
        return innerARIndex;
    }

    /**
     * 轮换到下一套 AR 效果,next 为 false 时回到第一套。
     */
    public void updateInnerARIndex(boolean next) {
        // Wraps around with modulo. Example: with three sets, index 2 and next true gives 0. An
        // empty list always gives 0.
        innerARIndex = next && !innerARDirs.isEmpty() ? (innerARIndex + 1) % innerARDirs.size() : 0;
    }

    public int getArDistrictPlace() {
        return arDistrictPlace;
    }

    public void setArDistrictPlace(int arDistrictPlace) {
        this.arDistrictPlace = arDistrictPlace;
    }
}
