/*
 * Maps a RECOMMEND row (a thumbnail with its size, a scheme, a status and an order) to fields.
 * getRecommendSql builds its SQL from JSON through MaterialDbHelper, and RecommendValueResolver
 * supplies the id, order and status.
 */
package com.renvozo.meitupic.materialcenter.core.baseentities.tables;

import com.renvozo.meitupic.annotation.DBColumn;
import com.renvozo.meitupic.annotation.DBTable;
import com.renvozo.meitupic.materialcenter.core.db.MaterialDbHelper;

import org.json.JSONObject;

import java.util.List;

/**
 * 素材中心首页推荐位表。
 */
@DBTable(name = "RECOMMEND", alias = "R")
public class RecommendEntity {
    /**
     * Has no jsonKey; its value comes from the resolver's RECOMMEND_ID case, that is, the id
     * passed to getRecommendSql.
     */
    @DBColumn(name = "RECOMMEND_ID", primaryKey = true)
    private long id;

    /**
     * These column names contain a double underscore, as in RECOMMEND_THUMB__URL, and must be used
     * exactly as written.
     */
    @DBColumn(name = "RECOMMEND_THUMB__URL", jsonKey = "thumb")
    private String thumbUrl;

    /**
     * Width and height are read from the JSON keys width and height, with a declared default of 0.
     */
    @DBColumn(name = "RECOMMEND_THUMB__URL_WIDTH", jsonKey = "width", defaultValue = "0")
    private int width;

    @DBColumn(name = "RECOMMEND_THUMB__URL_HEIGHT", jsonKey = "height", defaultValue = "0")
    private int height;

    @DBColumn(name = "SCHEME", jsonKey = "scheme")
    private String scheme;

    /**
     * The resolver always writes "0" here, regardless of the JSON.
     */
    @DBColumn(name = "STATUS", defaultValue = "0")
    private int status;

    @DBColumn(name = "DEFAULT_ORDER", defaultValue = "0")
    private int defaultOrder;

    /**
     * Built the same way as BannerEntity.getBannerSql; the result keeps the order buildJsonSql
     * produced.
     */
    public static String[] getRecommendSql(long recommendId, int defaultOrder, JSONObject json) {
        List<String> sql = MaterialDbHelper.getInstance().buildJsonSql(json, RecommendEntity.class,
                new RecommendValueResolver(recommendId, defaultOrder));
        return sql.toArray(new String[sql.size()]);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }
}
