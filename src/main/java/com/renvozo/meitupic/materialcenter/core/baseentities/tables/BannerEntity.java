/*
 * Maps a BANNER row to fields through DBColumn annotations. getBannerSql turns a banner's JSON
 * into SQL through MaterialDbHelper, and BannerValueResolver fills the id, order and status
 * columns from its arguments.
 */
package com.renvozo.meitupic.materialcenter.core.baseentities.tables;

import com.renvozo.meitupic.annotation.DBColumn;
import com.renvozo.meitupic.annotation.DBTable;
import com.renvozo.meitupic.materialcenter.core.db.MaterialDbHelper;

import org.json.JSONObject;

import java.util.List;

/**
 * 素材中心首页横幅表。
 */
@DBTable(name = "BANNER", alias = "B")
public class BannerEntity {
    /**
     * Has no jsonKey; its value comes from the resolver's BANNER_ID case, that is, the bannerId
     * passed to getBannerSql.
     */
    @DBColumn(name = "BANNER_ID", primaryKey = true)
    private long id;

    @DBColumn(name = "THUMB_URL", jsonKey = "thumb")
    private String thumbUrl;

    @DBColumn(name = "SCHEME", jsonKey = "scheme")
    private String scheme;

    /**
     * START_TIME and END_TIME are read from the JSON keys start_time and end_time, with a declared
     * default of 0.
     */
    @DBColumn(name = "START_TIME", jsonKey = "start_time", defaultValue = "0")
    private long startTime;

    @DBColumn(name = "END_TIME", jsonKey = "end_time", defaultValue = "0")
    private long endTime;

    /**
     * The resolver always writes "0" here, whatever the JSON holds.
     */
    @DBColumn(name = "STATUS", defaultValue = "0")
    private int status;

    /**
     * Has no jsonKey; it takes the defaultOrder given to getBannerSql.
     */
    @DBColumn(name = "DEFAULT_ORDER", defaultValue = "0")
    private int defaultOrder;

    /**
     * The statements are returned in the order buildJsonSql produced them.
     */
    public static String[] getBannerSql(long bannerId, int defaultOrder, JSONObject json) {
        List<String> sql = MaterialDbHelper.getInstance().buildJsonSql(json, BannerEntity.class,
                new BannerValueResolver(bannerId, defaultOrder));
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

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }
}
