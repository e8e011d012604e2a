/*
 * Wraps one page of search results together with the client, query and page token that produced
 * it, so a caller can request the following page straight from the result. The list and tag may be
 * null. Paging is possible only while the server returned a non-empty token.
 */
package com.renvozo.library.maps.search.poi;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.renvozo.library.maps.search.common.Poi;

import java.util.List;

public class PoiResult
{

    private PoiSearchClient client;
    private boolean inChina;
    private final List<Poi> poiList;
    private PoiQuery query;
    private int pageNo;
    private Object tag;
    private String pageToken;

    PoiResult(@NonNull PoiSearchClient client, @NonNull PoiQuery query, int pageNo, @Nullable List<Poi> poiList, @Nullable Object tag, @Nullable String pageToken, boolean inChina)
    {
        this.client = client;
        this.query = query;
        this.pageNo = pageNo;
        this.poiList = poiList;
        this.tag = tag;
        this.pageToken = pageToken;
        this.inChina = inChina;
    }

    public int getPageNo()
    {
        return pageNo;
    }

    @Nullable
    public List<Poi> getPoiList()
    {
        return poiList;
    }

    @Nullable
    public <T> T getTag()
    {
        // The cast is unchecked: T is whatever the caller assigns to. A wrong type fails with
        // ClassCastException at the call site, not here.
        return (T) tag;
    }

    public boolean hasNextPage()
    {
        return !TextUtils.isEmpty(pageToken);
    }

    @Nullable
    public PoiSearchClient.SearchTask nextPage(@Nullable Object tag)
    {
        if (hasNextPage())
        {
            // Reuses this result's query and token and asks for pageNo + 1 through the same
            // client, so the answer reaches that client's listener. For example, after page 0 the
            // next request is page 1.
            return client.searchPage(query, tag, pageToken, pageNo + 1);
        } else
        {
            return null;
        }
    }

    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("PoiResult{");
        builder.append("Query=").append(query);
        builder.append(", PoiList=").append(poiList);
        builder.append(", Tag=").append(tag);
        builder.append(", PageToken='").append(pageToken).append('\'');
        builder.append(", isInChina=").append(inChina);
        builder.append(", PageNo=").append(pageNo);
        builder.append('}');
        return builder.toString();
    }
}
