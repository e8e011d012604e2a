/*
 * Describes one beautify request: the source image (a path or a NativeBitmap), the effect config,
 * face point groups, optional image info and several flags. Its cache key, derived lazily from the
 * source, names the cache files. CloudBeautifierImpl also uses that key to identify the running
 * task so duplicates can be refused. The nested Builder only accepts a path source and hands back
 * the same instance it filled.
 */
package com.renvozo.library.cloudbeautify;

import android.graphics.RectF;
import android.support.annotation.NonNull;

import com.renvozo.core.types.NativeBitmap;
import com.renvozo.library.cloudbeautify.bean.EffectBean;
import com.renvozo.library.cloudbeautify.bean.ImageParams;
import com.renvozo.library.cloudbeautify.bean.PointGroup;
import com.renvozo.library.cloudbeautify.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 用来记录和管理美化逻辑的任务类
 *
 * @param <T> 原始图片类型，String or NativeBitmap.
 */
public class BeautifyTask<T> {

    private int picSource = 0;
    private ImageInfo2 imageInfo;
    private EffectBean config;
    /**
     * Groups keep their call order; RequestJsonBuilder takes the point type from the first
     * non-null group.
     */
    private List<PointGroup> points = new ArrayList<>();
    private boolean keepCache = true;
    private T source;
    private String cacheKey;
    /**
     * enableOrientation, enableSave and enableCache start true, and no method in this class
     * changes them.
     */
    private boolean enableOrientation = true;
    private boolean enableBeautify = true;
    private boolean enableSave = true;
    private RectF faceRect;
    private boolean enableCache = true;

    public BeautifyTask(T source) {
        this.source = source;
    }

    /**
     * 获取缓存文件，文件名由缓存key、图片参数和isCps标志生成；不保留缓存时删除已有文件
     *
     * @param dir        缓存图片的目录
     * @param imageParam 图片的参数
     * @param isCps      文件名后缀的标志
     * @return 缓存文件
     */
    public File getCacheFile(String dir, ImageParams imageParam, boolean isCps) {
        File cacheDir = new File(dir);
        if (!cacheDir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            cacheDir.mkdirs();
        }
        String path = imageParam == null ? getCacheKey() + "_no" : getCacheKey() + "_" + imageParam.toString();
        File file = new File(dir, FileUtils.md5(path + (isCps ? "_cps" : "_uncps")));
        if (!keepCache && file.exists()) {
            FileUtils.deleteFile(file);
        }
        return file;
    }

    /**
     * Computed once and memoised. A String source is used as is; anything else is cast to
     * NativeBitmap (other types throw ClassCastException) and keyed by its toString plus width and
     * height, e.g. "<toString>_1080_1920". A null source gives a null key.
     */
    public String getCacheKey() {
        if (source == null) {
            return null;
        }
        if (cacheKey == null) {
            if (source instanceof String) {
                cacheKey = String.valueOf(source);
            } else {
                NativeBitmap input = (NativeBitmap) source;
                cacheKey = input.toString() + "_" + input.getWidth() + "_" + input.getHeight();
            }
        }
        return cacheKey;
    }

    public void setPicSource(int picSource) {
        this.picSource = picSource;
    }

    public void setImageInfo(ImageInfo2 info) {
        this.imageInfo = info;
    }

    public void setConfig(EffectBean config) {
        this.config = config;
    }

    public void addPoint(PointGroup points) {
        this.points.add(points);
    }

    public void setKeepCache(boolean keep) {
        this.keepCache = keep;
    }

    public T getSource() {
        return source;
    }

    public void setEnableBeautify(boolean enableBeautify) {
        this.enableBeautify = enableBeautify;
    }

    public EffectBean getConfig() {
        return config;
    }

    public List<PointGroup> getPoints() {
        return points;
    }

    public ImageInfo2 getImageInfo() {
        return imageInfo;
    }

    public boolean isKeepCache() {
        return keepCache;
    }

    public boolean isEnableOrientation() {
        return enableOrientation;
    }

    public boolean isEnableBeautify() {
        return enableBeautify;
    }

    public boolean isEnableSave() {
        return enableSave;
    }

    public RectF getFaceRect() {
        return faceRect;
    }

    public boolean isEnableCache() {
        return enableCache;
    }

    public int getPicSource() {
        return picSource;
    }

    /**
     * 建造者
     */
    public static class Builder {

        /**
         * Raw type; the task it builds always has a String source.
         */
        private BeautifyTask task;

        public Builder(@NonNull String path, @NonNull EffectBean bean) {
            task = new BeautifyTask<>(path);
            task.setConfig(bean);
        }

        public Builder setPicSource(int source) {
            task.setPicSource(source);
            return this;
        }

        public Builder setImageInfo(ImageInfo2 bean) {
            task.setImageInfo(bean);
            return this;
        }

        public Builder addPoint(PointGroup points) {
            task.addPoint(points);
            return this;
        }

        public Builder setKeepCache(boolean keepCache) {
            task.setKeepCache(keepCache);
            return this;
        }

        /**
         * Returns the same instance each time, so Builder calls made after build still change that
         * task.
         */
        public BeautifyTask build() {
            return task;
        }

        public Builder setEnableBeautify(boolean enable) {
            task.setEnableBeautify(enable);
            return this;
        }
    }
}
