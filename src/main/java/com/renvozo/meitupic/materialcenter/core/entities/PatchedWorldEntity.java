/*
 * Lazily loads a material's layout configuration into patchedWorld. initExtraFieldsIfNeed opens
 * the config file named by getConfigFileName, from disk or from app assets, and hands the stream
 * to parsePatchedWorld. This base class returns no file name and parses nothing, so only
 * subclasses or setPatchedWorld ever make patchedWorld non-null.
 */
package com.renvozo.meitupic.materialcenter.core.entities;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.PatchedWorld;

import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 以贴片世界描述的素材(海报、边框、拼图)。配置文件在素材目录中,解析结果放在 patchedWorld。
 */
public class PatchedWorldEntity extends MaterialEntity {
    public PatchedWorld patchedWorld;

    public PatchedWorld getPatchedWorld() {
        return patchedWorld;
    }

    public void setPatchedWorld(PatchedWorld patchedWorld) {
        this.patchedWorld = patchedWorld;
    }

    /**
     * 配置文件名;没有配置的素材为 null。
     */
    protected String getConfigFileName() {
        return null;
    }

    protected void parsePatchedWorld(InputStream stream) throws IOException, XmlPullParserException {
    }

    /**
     * 在线素材下载完成后才解析;素材目录是绝对路径时读文件,否则读 assets 中的内置素材。
     */
    @Override
    public boolean initExtraFieldsIfNeed() {
        // Online materials are skipped until their download status is 2.
        if (isOnline() && getDownloadStatus() != 2) {
            return false;
        }
        // Parsing happens once; later calls reuse the existing patchedWorld.
        if (patchedWorld == null && getConfigFileName() != null && getContentDir() != null) {
            String path = getContentDir() + getConfigFileName();
            try (InputStream stream = path.startsWith(File.separator) ? new FileInputStream(path)
                    : BaseApplication.getApplication().getAssets().open(path)) {
                parsePatchedWorld(stream);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return patchedWorld != null;
    }

    @Override
    public boolean isFullyInitialized() {
        return patchedWorld != null;
    }
}
