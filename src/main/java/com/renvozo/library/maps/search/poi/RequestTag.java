/*
 * Bundles a query, a page number and an opaque caller tag into one holder whose fields are set
 * once by the constructor.
 */
package com.renvozo.library.maps.search.poi;

/**
 * Tag of one search request, so its callback knows the query, page and caller's tag.
 */
class RequestTag {

    final PoiQuery query;
    final Object tag;
    final Integer pageNo;

    RequestTag(PoiQuery query, Object tag, Integer pageNo) {
        this.query = query;
        this.tag = tag;
        this.pageNo = pageNo;
    }
}
